// Stand-in host: plays the part of Forge's FMLPaths for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The game folder and the config folder inside it. */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private static volatile Path gameDir = Path.of("run").toAbsolutePath().normalize();

    /** Sets the game folder (the host calls this; default {@code run/}). */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }

    /** The absolute path; CONFIGDIR is created when it does not exist yet. */
    public Path get() {
        if (this == GAMEDIR) {
            return gameDir;
        }
        Path config = gameDir.resolve("config");
        try {
            // Creates the folder on every call, unlike Forge, whose get() only returns the path.
            Files.createDirectories(config);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the config folder " + config, e);
        }
        return config;
    }
}
