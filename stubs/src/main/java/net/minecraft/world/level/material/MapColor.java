// Stand-in host: plays the part of Minecraft's MapColor for GlobalShop; not Minecraft's code.
package net.minecraft.world.level.material;

/** The colour a block shows on maps: an index and an RGB value. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    /** COLOR_CYAN. */
    public static final MapColor f_283772_ = new MapColor(23, 0x4C7F99);
    /** COLOR_BLACK. */
    public static final MapColor f_283927_ = new MapColor(29, 0x191919);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
