// Stand-in host: plays the part of Forge's ModLoadingContext for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** Which mod is being loaded or is handling a mod-bus event right now. */
public final class ModLoadingContext {

    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private volatile ModContainer activeContainer;

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** The active mod, or null outside mod loading and mod-bus events. */
    public ModContainer getActiveContainer() {
        return activeContainer;
    }

    /** Sets the active mod (the loader does this around construction and mod-bus events). */
    public void setActiveContainer(ModContainer container) {
        this.activeContainer = container;
    }

    /** Registers a config of the active mod; the file is {@code <modid>-<type>.toml}. */
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        ModContainer container = activeContainer;
        if (container == null) {
            throw new IllegalStateException("registerConfig called with no active mod (only during mod loading)");
        }
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, container));
    }
}
