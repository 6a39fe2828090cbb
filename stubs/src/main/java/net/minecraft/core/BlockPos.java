// Stand-in host: plays the part of Minecraft's BlockPos for GlobalShop; not Minecraft's code.
package net.minecraft.core;

/** The position of a block: integer x, y, z. */
public class BlockPos extends Vec3i {

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** The block that holds the point (each coordinate floored). */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** above: pos + (0, 1, 0). */
    @Override
    public BlockPos m_7494_() {
        return new BlockPos(getX(), getY() + 1, getZ());
    }

    /** below: pos - (0, 1, 0). */
    @Override
    public BlockPos m_7495_() {
        return new BlockPos(getX(), getY() - 1, getZ());
    }
}
