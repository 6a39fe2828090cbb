package com.example.globalshop.api;

import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.feature.FeaturePlaces;

import java.util.Objects;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModList;

/**
 * Facade class for addons: entry points into GlobalShop's economy and feature places.
 */
public final class GlobalShopApi {

    /** The mod id this API belongs to. */
    public static final String MOD_ID = "globalshop";

    /** The version of this API. */
    public static final int API_VERSION = 1;

    private GlobalShopApi() {} // static facade, not instantiable

    /**
     * The economy service of a server — the bundled wallet, or whatever implementation was installed via
     * {@link EconomyServices#install}. Returns null when {@code server} is null.
     */
    public static EconomyService economy(MinecraftServer server) {
        // A null server gives null here, whereas EconomyServices.get would throw.
        return server == null ? null : EconomyServices.get(server);
    }

    /** The shared {@link FeaturePlaces} instance. */
    public static FeaturePlaces places() {
        return FeaturePlaces.get();
    }

    // Installation checks and the key scheme for addon-owned registrations.

    /** Whether GlobalShop is installed in the running instance. */
    public static boolean isLoaded() {
        // A null mod list counts as "not loaded" and does not throw.
        return ModList.get() != null && ModList.get().getModContainerById(MOD_ID).isPresent();
    }

    /** The running GlobalShop's version string, or {@code "unknown"} when the mod list or the mod is missing. */
    public static String modVersion() {
        // The mod list is checked for null before it is used, so this method never throws; the
        // fallback is the string "unknown".
        if (ModList.get() == null)
            return "unknown";
        return ModList.get().getModContainerById(MOD_ID)
                .map(c -> c.getModInfo().getVersion().toString())
                .orElse("unknown");
    }

    /**
     * The canonical textual key form ({@code <addonId>.<path>}), so keys of different addons can't collide.
     */
    public static String key(String addonId, String path) {
        // For example, key("myaddon", "sell_tax") gives "myaddon.sell_tax". A null argument throws
        // NullPointerException naming that parameter.
        return Objects.requireNonNull(addonId, "addonId") + "." + Objects.requireNonNull(path, "path");
    }
}
