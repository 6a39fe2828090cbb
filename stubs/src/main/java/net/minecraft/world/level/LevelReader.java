// Stand-in host: plays the part of Minecraft's LevelReader for GlobalShop; not Mojang's code.
package net.minecraft.world.level;

import net.minecraft.world.level.levelgen.Heightmap;

/** Reads a level's terrain. */
public interface LevelReader extends BlockGetter {
    /** getHeight: the lowest y above the column's surface at (x, z). */
    int m_6924_(Heightmap.Types type, int x, int z);
}
