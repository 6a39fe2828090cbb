// Stand-in host: plays the part of Minecraft's Items for GlobalShop; not Minecraft's code.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the mod names, registered under their ids when this class initialises. */
public final class Items {
    /** AIR. */
    public static final Item f_41852_ = block("air", Blocks.AIR);
    /** STONE. */
    public static final Item f_41905_ = block("stone", Blocks.STONE);
    /** DIRT. */
    public static final Item f_42329_ = block("dirt", Blocks.DIRT);
    /** COBBLESTONE. */
    public static final Item f_42594_ = block("cobblestone", Blocks.COBBLESTONE);
    /** OAK_LOG. */
    public static final Item f_41837_ = block("oak_log", Blocks.OAK_LOG);
    /** SAND. */
    public static final Item f_41830_ = block("sand", Blocks.SAND);
    /** GRAVEL. */
    public static final Item f_41832_ = block("gravel", Blocks.GRAVEL);
    /** DIAMOND. */
    public static final Item f_42415_ = item("diamond", new Item.Properties());
    /** EMERALD. */
    public static final Item f_42616_ = item("emerald", new Item.Properties());
    /** IRON_INGOT. */
    public static final Item f_42416_ = item("iron_ingot", new Item.Properties());
    /** GOLD_INGOT. */
    public static final Item f_42417_ = item("gold_ingot", new Item.Properties());
    /** DIAMOND_SWORD: 1561 uses. */
    public static final Item f_42388_ = item("diamond_sword", new Item.Properties().durability(1561));
    /** DIAMOND_CHESTPLATE: durability 528. */
    public static final Item f_42473_ = item("diamond_chestplate", new Item.Properties().durability(528));

    private Items() {
    }

    /** Makes sure the vanilla items are registered (initialises this class). */
    public static void bootstrap() {
    }

    private static Item block(String path, Block block) {
        return item(path, new BlockItem(block, new Item.Properties()));
    }

    private static Item item(String path, Item.Properties properties) {
        return item(path, new Item(properties));
    }

    private static Item item(String path, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(path), item);
        return item;
    }
}
