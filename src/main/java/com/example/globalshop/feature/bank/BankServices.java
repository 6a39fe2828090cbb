package com.example.globalshop.feature.bank;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shared registry for the per-server {@link BankService}. {@link #get} is {@code synchronized} so only one
 * instance is ever created for a world (two racing would insert different objects and the later put would
 * orphan the first). Entries are weak-keyed and dropped via {@link #release}.
 */
public final class BankServices {
    private static final Map<MinecraftServer, BankService> SERVICES = new WeakHashMap<>();

    private BankServices() {
    }

    /** The one shared bank service for {@code server}, created on first use. */
    public static synchronized BankService get(MinecraftServer server) {
        return SERVICES.computeIfAbsent(server, BankService::new);
    }

    public static BankService get(ServerPlayer player) {
        // The player's server maps to the same shared instance as get(server).
        return get(player.m_20194_());
    }

    /** Drop the service for a stopping server so a reopened world gets a fresh one. */
    public static synchronized void release(MinecraftServer server) {
        // After removal, the next get builds a new service, so the one-time timestamp repair and
        // the account log run again.
        SERVICES.remove(server);
    }
}
