// Stand-in host: plays the part of Forge's ModList for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/** The mods the loader has found, in load order. */
public final class ModList {

    private static final ModList INSTANCE = new ModList();

    private final List<ModContainer> containers = new CopyOnWriteArrayList<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return containers.stream().filter(c -> c.getModId().equals(modId)).findFirst();
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    void add(ModContainer container) {
        containers.add(container);
    }

    List<ModContainer> containers() {
        return containers;
    }
}
