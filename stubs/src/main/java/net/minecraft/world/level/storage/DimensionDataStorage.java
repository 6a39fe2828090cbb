// Stand-in host: plays the part of Minecraft's DimensionDataStorage for GlobalShop; not Mojang's code.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** One live SavedData per name, kept in {@code <world>/data/<name>.dat}. */
public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** computeIfAbsent: the live data of that name, loaded from disk on first use or created. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create,
                                                         String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dataFolder.resolve(name + ".dat");
            if (Files.isRegularFile(file)) {
                try {
                    data = load.apply(NbtIo.readCompressed(file).m_128469_("data"));
                } catch (IOException e) {
                    // A file that cannot be read throws here, unlike the game, which logs the
                    // error and goes on to create fresh data.
                    throw new UncheckedIOException("could not read " + file, e);
                }
            } else {
                data = create.get();
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty data to its file. */
    public synchronized void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!data.isDirty()) {
                continue;
            }
            CompoundTag root = new CompoundTag();
            // Only the data tag is written, with no DataVersion entry beside it as the game adds.
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                Files.createDirectories(dataFolder);
                Path file = dataFolder.resolve(entry.getKey() + ".dat");
                Path tmp = dataFolder.resolve(entry.getKey() + ".dat.tmp");
                NbtIo.writeCompressed(root, tmp);
                Files.move(tmp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException("could not save " + entry.getKey(), e);
            }
            data.setDirty(false);
        }
    }
}
