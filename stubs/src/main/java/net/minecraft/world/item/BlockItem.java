// Stand-in host: plays the part of Minecraft's BlockItem for GlobalShop; not Minecraft's code.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.Block;

/** An item that places a block; named after the block. */
public class BlockItem extends Item {
    private static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.putIfAbsent(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /** The item that places the block, or air. */
    public static Item byBlock(Block block) {
        Items.bootstrap(); // the vanilla block items exist once Items has initialised
        Item item = BY_BLOCK.get(block);
        return item != null ? item : Items.f_41852_;
    }

    /** "block.&lt;namespace&gt;.&lt;path&gt;", the block's own name. */
    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
