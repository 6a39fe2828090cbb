/*
 * Holds one TitleService per MinecraftServer in a weak-keyed map, so entries for a server no
 * longer referenced elsewhere can be collected. get and release are synchronized on the class.
 */
package com.example.globalshop.feature.title;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** One title service per running server. */
public final class TitleServices {

    private static final Map<MinecraftServer, TitleService> SERVICES = new WeakHashMap<>();

    private TitleServices() {}

    public static synchronized TitleService get(MinecraftServer server) {
        // A null server falls back to the one ServerLifecycleHooks reports as current.
        MinecraftServer key = server != null ? server : ServerLifecycleHooks.getCurrentServer();
        // Created on first use; later calls for the same server return that instance.
        return SERVICES.computeIfAbsent(key, TitleService::new);
    }

    public static TitleService get(ServerPlayer player) {
        return get(player.m_20194_());
    }

    public static synchronized void release(MinecraftServer server) {
        // The next get for this server builds a new service.
        SERVICES.remove(server);
    }
}
