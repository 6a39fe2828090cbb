package com.example.globalshop.feature.checkin;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Per-{@link MinecraftServer} registry of {@link CheckinService}s.
 */
public final class CheckinServices {

    /**
     * Services are keyed by server; release drops a server's entry and the next get builds a new
     * service.
     */
    private static final Map<MinecraftServer, CheckinService> SERVICES = new WeakHashMap<>();

    private CheckinServices() {}

    /** Returns the check-in service for {@code server}, creating it on first use. */
    public static synchronized CheckinService get(MinecraftServer server) {
        // Synchronized so concurrent first calls for one server create only a single service.
        return SERVICES.computeIfAbsent(server, CheckinService::new);
    }

    public static CheckinService get(ServerPlayer player) {
        return get(player.m_20194_());
    }

    public static synchronized void release(MinecraftServer server) {
        SERVICES.remove(server);
    }
}
