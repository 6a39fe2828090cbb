// Stand-in host: plays the part of Minecraft's LevelHeightAccessor for GlobalShop; not Mojang's code.
package net.minecraft.world.level;

/** The vertical extent of a level. */
public interface LevelHeightAccessor {
    /** getMinBuildHeight */
    int m_141937_();

    /** The number of buildable layers. */
    int getHeight();

    /** getMaxBuildHeight: one above the highest buildable y. */
    default int m_151558_() {
        return m_141937_() + getHeight();
    }
}
