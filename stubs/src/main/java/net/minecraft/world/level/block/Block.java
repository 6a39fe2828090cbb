// Stand-in host: plays the part of Minecraft's Block for GlobalShop; not Minecraft's code.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of block. */
public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        // One state per block; the game's blocks may have many.
        this.defaultState = new BlockState(this);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** The item that places this block, or air. */
    @Override
    public Item asItem() {
        return BlockItem.byBlock(this);
    }

    /** "block.&lt;namespace&gt;.&lt;path&gt;" from the block's registry id. */
    public String getDescriptionId() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    @Override
    public String toString() {
        return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}";
    }
}
