// Stand-in host: plays the part of Minecraft's Heightmap for GlobalShop; not Mojang's code.
package net.minecraft.world.level.levelgen;

/** Height maps of a level. */
public final class Heightmap {
    private Heightmap() {
    }

    /** Which blocks count as the surface. On the flat terrain every kind answers alike. */
    public enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES,
        OCEAN_FLOOR
    }
}
