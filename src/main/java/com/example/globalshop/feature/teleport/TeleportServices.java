package com.example.globalshop.feature.teleport;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Keeps one {@link TeleportService} per running server, created on demand. */
public final class TeleportServices {

    /**
     * Keyed per server instance, so each running server gets its own invites and cooldowns.
     */
    private static final Map<MinecraftServer, TeleportService> SERVICES = new WeakHashMap<>();

    private TeleportServices() {
    }

    /**
     * Synchronized because a WeakHashMap is not thread-safe; computeIfAbsent builds at most one
     * service per server.
     */
    public static synchronized TeleportService get(MinecraftServer server) {
        return SERVICES.computeIfAbsent(server, TeleportService::new);
    }

    public static TeleportService get(ServerPlayer player) {
        return get(player.m_20194_());
    }

    /** Drop the service, and with it any pending invites, for this server. */
    public static synchronized void release(MinecraftServer server) {
        // The next get() builds a fresh, empty service.
        SERVICES.remove(server);
    }
}
