// Stand-in host: plays the part of Forge's ModConfig for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml.config;

import java.util.Locale;

import net.minecraftforge.fml.ModContainer;

/** One registered config: its type, spec, owning mod and file name. */
public class ModConfig {

    /** When a config is loaded: COMMON and CLIENT at start-up, SERVER with a world. */
    public enum Type {
        COMMON,
        CLIENT,
        SERVER;

        /** "common", "client" or "server". */
        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final ModContainer container;
    private final String fileName;

    /** A config stored as {@code <modid>-<type>.toml}. */
    public ModConfig(Type type, IConfigSpec<?> spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = container.getModId() + "-" + type.extension() + ".toml";
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public IConfigSpec<?> getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    ModContainer container() {
        return container;
    }
}
