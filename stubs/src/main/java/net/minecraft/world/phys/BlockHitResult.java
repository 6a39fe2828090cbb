// Stand-in host: plays the part of Minecraft's BlockHitResult for GlobalShop; not Minecraft's code.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** Where a player's click met a block. */
public class BlockHitResult {
    /**
     * Lacks the game's hit location and face.
     */
    private final BlockPos blockPos;
    private final boolean inside;

    /** A hit on the block at {@code blockPos}; {@code inside} when the player stands in it. */
    public BlockHitResult(BlockPos blockPos, boolean inside) {
        this.blockPos = blockPos;
        this.inside = inside;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public boolean isInside() {
        return inside;
    }
}
