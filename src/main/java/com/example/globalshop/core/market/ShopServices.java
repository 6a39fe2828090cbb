/*
 * Keeps one ShopService and one RankingService per server object, created on first request and
 * dropped by release. All map access goes through synchronized static methods, so concurrent
 * callers get the same instance for a server; the player and command-source overloads resolve the
 * server and delegate.
 */
package com.example.globalshop.core.market;

import com.example.globalshop.feature.ranking.RankingService;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * 每个服务器一份的 {@link ShopService} 注册表.
 *
 * <p>每个 server 独立服务实例, 互不影响.
 */
public final class ShopServices {
    // IdentityHashMap: 按 server 对象身份区分
    private static final Map<MinecraftServer, ShopService> INSTANCES = new IdentityHashMap<>();

    /** 各服 RankingService 缓存. */
    private static final Map<MinecraftServer, RankingService> RANKINGS = new IdentityHashMap<>();

    private ShopServices() {}

    /** 取得(或创建)该服务器的商店服务. */
    public static synchronized ShopService get(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        // The server is passed to the ShopService constructor; later calls with the same object
        // get the cached instance.
        return INSTANCES.computeIfAbsent(server, ShopService::new);
    }

    /** 取得该服的排名服务 (缓存随 server 释放). */
    public static synchronized RankingService ranking(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        return RANKINGS.computeIfAbsent(server, RankingService::new);
    }

    public static RankingService ranking(ServerPlayer player) {
        // Throws NullPointerException with this message if the player has no server.
        return ranking(Objects.requireNonNull(player.m_20194_(), "player has no server"));
    }

    public static ShopService get(ServerPlayer player) {
        return get(Objects.requireNonNull(player.m_20194_(), "player has no server"));
    }

    public static ShopService get(CommandSourceStack source) {
        return get(Objects.requireNonNull(source.m_81377_(), "command source has no server"));
    }

    /** 释放某服的服务实例. */
    public static synchronized void release(MinecraftServer server) {
        // A null server is ignored; after release, the next get or ranking call builds fresh
        // services.
        if (server != null) {
            INSTANCES.remove(server);
            RANKINGS.remove(server);
        }
    }
}
