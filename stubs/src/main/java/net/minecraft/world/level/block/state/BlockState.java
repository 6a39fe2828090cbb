// Stand-in host: plays the part of Minecraft's BlockState for GlobalShop; not Minecraft's code.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** A block as placed in the world (the stand-in's blocks have one state each). */
public class BlockState extends BlockBehaviour.BlockStateBase {

    public BlockState(Block owner) {
        super(owner);
    }

    @Override
    protected BlockState asState() {
        return this;
    }
}
