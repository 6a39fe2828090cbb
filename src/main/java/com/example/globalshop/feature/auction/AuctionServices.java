package com.example.globalshop.feature.auction;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The access point for auctions: one {@link AuctionService} per server, kept in an
 * {@link IdentityHashMap} keyed by {@link MinecraftServer}. {@link #release(MinecraftServer)} drops
 * a server's instance.
 */
public final class AuctionServices {
    /**
     * Keyed by object identity, so each server object gets its own service. Access goes through
     * the synchronized methods.
     */
    private static final Map<MinecraftServer, AuctionService> INSTANCES = new IdentityHashMap<>();

    private AuctionServices() { }

    public static synchronized AuctionService get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(Objects.requireNonNull(server, "server"), AuctionService::new);
    }

    public static AuctionService get(ServerPlayer player) {
        // A player with no server fails fast with a NullPointerException instead of creating a
        // service for null.
        return get(Objects.requireNonNull(player.m_20194_(), "player has no server"));
    }

    public static synchronized void release(MinecraftServer server) {
        if (server != null) INSTANCES.remove(server);
    }
}
