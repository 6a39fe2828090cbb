// Stand-in host: plays the part of Minecraft's LevelChunk for GlobalShop; not Mojang's code.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** A 16x16 column of a level; the flat terrain needs no stored blocks. */
public class LevelChunk {
    private final Level level;
    private final int x;
    private final int z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    public Level getLevel() {
        return level;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }
}
