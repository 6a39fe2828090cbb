// Stand-in host: plays the part of Minecraft's Shapes for GlobalShop; not Minecraft's code.
package net.minecraft.world.phys.shapes;

/** Common shapes. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(0, 0, 0, 0, 0, 0);
    private static final VoxelShape BLOCK = new VoxelShape(0, 0, 0, 1, 1, 1);

    private Shapes() {
    }

    /** No shape at all. */
    public static VoxelShape empty() {
        return EMPTY;
    }

    /** The full block. */
    public static VoxelShape block() {
        return BLOCK;
    }

    /** A box in block units (0..1). */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new VoxelShape(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
