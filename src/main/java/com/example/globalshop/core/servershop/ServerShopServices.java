package com.example.globalshop.core.servershop;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Lazy per-{@link MinecraftServer} registry of {@link ServerShopService}.
 *
 * <p>One service is created per server object (keyed by identity) rather than one global
 * instance, so each server gets its own fresh instance.
 */
public final class ServerShopServices {

	/**
	 * Identity keys: two server objects that compare equal still get separate services.
	 */
	private static final Map<MinecraftServer, ServerShopService> INSTANCES = new IdentityHashMap<>();

	private ServerShopServices() {
	}

	/**
	 * Synchronized together with release, so creating and dropping entries never interleave; a
	 * null server throws before the map is touched.
	 */
	public static synchronized ServerShopService get(final MinecraftServer server) {
		return INSTANCES.computeIfAbsent(Objects.requireNonNull(server, "server"), ServerShopService::new);
	}

	public static ServerShopService get(final ServerPlayer player) {
		return get(Objects.requireNonNull(player.m_20194_(), "player has no server"));
	}

	public static ServerShopService get(final CommandSourceStack source) {
		return get(Objects.requireNonNull(source.m_81377_(), "command source has no server"));
	}

	/** Drops the cached service for a server, so services do not outlive their server. */
	public static synchronized void release(final MinecraftServer server) {
		// A null server is ignored here, unlike get, which rejects it.
		if (server != null) {
			INSTANCES.remove(server);
		}
	}
}
