package com.example.globalshop.feature.auction;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

/**
 * Tracks which players currently have the auction screen open, per server. {@link AuctionService}
 * uses {@link #watching} to decide who gets an auction toast.
 */
public final class AuctionViewers {
    private static final Map<MinecraftServer, Set<UUID>> VIEWERS = new IdentityHashMap<>();

    private AuctionViewers() { }

    private static synchronized Set<UUID> setFor(MinecraftServer server) {
        // The map is guarded by the class lock. Each per-server set is concurrent, so open, close
        // and copying work without that lock.
        return VIEWERS.computeIfAbsent(server, s -> ConcurrentHashMap.newKeySet());
    }

    public static void open(MinecraftServer server, UUID player) { setFor(server).add(player); }

    public static void close(MinecraftServer server, UUID player) { setFor(server).remove(player); }

    /** Snapshot of viewers, safe to iterate while players come and go. */
    public static List<UUID> watching(MinecraftServer server) { return new ArrayList<>(setFor(server)); }

    public static synchronized void release(MinecraftServer server) {
        // This drops the server's viewer set. A later open or watching call creates a fresh empty
        // one.
        if (server != null) VIEWERS.remove(server);
    }
}
