// Stand-in host: plays the part of Minecraft's LevelResource for GlobalShop; not Mojang's code.
package net.minecraft.world.level.storage;

/** A named place inside the world folder. */
public final class LevelResource {
    /** ROOT: the world folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");
    public static final LevelResource DATA = new LevelResource("data");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
