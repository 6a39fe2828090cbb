// Stand-in host: plays the part of Minecraft's VoxelShape for GlobalShop; not Minecraft's code.
package net.minecraft.world.phys.shapes;

/** The solid part of a block: one box in block units (0..1), or nothing. */
public final class VoxelShape {
    private final double minX, minY, minZ, maxX, maxY, maxZ;

    VoxelShape(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /** isEmpty: the shape has no volume. */
    public boolean m_83281_() {
        return maxX <= minX || maxY <= minY || maxZ <= minZ;
    }

    @Override
    public String toString() {
        return m_83281_() ? "VoxelShape[empty]"
                : "VoxelShape[" + minX + "," + minY + "," + minZ + " -> " + maxX + "," + maxY + "," + maxZ + "]";
    }
}
