/*
 * Keeps one SocialService per running server, keyed by object identity rather than equals, created
 * on first request and dropped by release. get(MinecraftServer) and release lock on the class, so
 * concurrent first calls for one server share a single instance.
 */
package com.example.globalshop.core.social;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class SocialServices {

    private static final Map<MinecraftServer, SocialService> INSTANCES = new IdentityHashMap<>();

    private SocialServices() {
    }

    public static synchronized SocialService get(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        return INSTANCES.computeIfAbsent(server, SocialService::new);
    }

    public static SocialService get(ServerPlayer player) {
        return get(Objects.requireNonNull(player.m_20194_(), "player has no server"));
    }

    public static synchronized void release(MinecraftServer server) {
        if (server != null) {
            INSTANCES.remove(server);
        }
    }
}
