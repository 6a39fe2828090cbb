// Stand-in host: plays the part of Forge's ConfigTracker for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.fml.event.config.ModConfigEvent;

/** Keeps the registered configs and loads their files. */
public final class ConfigTracker {

    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    private ConfigTracker() {
    }

    /** Adds a config (ModLoadingContext.registerConfig calls this). */
    public void trackConfig(ModConfig config) {
        configs.add(config);
    }

    /**
     * Loads every config of this type from {@code configDir}: a missing file is written with the
     * defaults and comments, missing or invalid values are corrected, then ModConfigEvent.Loading
     * is posted on the owning mod's bus.
     */
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : configs) {
            if (config.getType() != type) {
                continue;
            }
            Path file = configDir.resolve(config.getFileName());
            try {
                Files.createDirectories(file.getParent());
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot create " + file.getParent(), e);
            }
            boolean existed = Files.exists(file);
            CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance())
                    .preserveInsertionOrder()
                    .sync()
                    .build();
            data.load();
            config.getSpec().acceptConfig(data);
            if (!existed) {
                data.save();
            }
            config.container().acceptEvent(new ModConfigEvent.Loading(config));
        }
    }
}
