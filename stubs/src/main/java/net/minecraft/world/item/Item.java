// Stand-in host: plays the part of Minecraft's Item for GlobalShop; not Minecraft's code.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of item: stack size, durability and rarity, named after its registry id. */
public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** How many fit in one stack (64; 1 for tools and armour). */
    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Durability; 0 for items that do not wear out. */
    public int getMaxDamage() {
        return maxDamage;
    }

    /** True when the item wears out with use. */
    public boolean canBeDepleted() {
        return maxDamage > 0;
    }

    /** The rarity, raised one step for an enchanted stack as in the game. */
    public Rarity getRarity(ItemStack stack) {
        if (!stack.m_41793_()) {
            return rarity;
        }
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> rarity;
        };
    }

    /** "item.&lt;namespace&gt;.&lt;path&gt;" from the registry id. */
    public String getDescriptionId() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** The translatable name. */
    public Component getDescription() {
        return Component.m_237115_(getDescriptionId());
    }

    /** The name of a stack of this item (without a custom name). */
    public Component getName(ItemStack stack) {
        return getDescription();
    }

    @Override
    public String toString() {
        return ForgeRegistries.ITEMS.getKey(this).m_135815_();
    }

    /** How an item is made: stack size, durability, rarity. */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;

        /** rarity. */
        public Item.Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        /** At most {@code size} per stack; not for items with durability. */
        public Item.Properties stacksTo(int size) {
            if (maxDamage > 0) {
                throw new RuntimeException("Unable to have damage AND stack.");
            }
            this.maxStackSize = size;
            return this;
        }

        /** Wears out after {@code maxDamage} uses; such items stack to 1. */
        public Item.Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }
    }
}
