/*
 * Keeps one PvpService per server in a weak map, created on first get; release drops it, and the
 * player overload delegates through the player's server.
 */
package com.example.globalshop.feature.pvp;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** One service per server, weakly keyed. */
public final class PvpServices {

    /**
     * Weak keys let an entry go once its server is no longer referenced anywhere else.
     */
    private static final Map<MinecraftServer, PvpService> SERVICES = new WeakHashMap<>();

    private PvpServices() {
    }

    /**
     * Synchronized so that two threads cannot create two services for the same server.
     */
    public static synchronized PvpService get(MinecraftServer server) {
        return SERVICES.computeIfAbsent(server, PvpService::new);
    }

    public static PvpService get(ServerPlayer player) {
        return get(player.m_20194_());
    }

    public static synchronized void release(MinecraftServer server) {
        SERVICES.remove(server);
    }
}
