package com.example.globalshop.api.economy;

import com.example.globalshop.internal.economy.InternalEconomyService;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The per-server {@link EconomyService} registry. An addon can replace the bundled wallet
 * with its own economy by installing a factory:
 * <pre>{@code
 * EconomyServices.install(MyEconomy::new);
 * }</pre>
 * The factory receives the server the service is created for.
 */
public final class EconomyServices {

    /**
     * Creates the {@link EconomyService} for a server.
     */
    @FunctionalInterface
    public interface EconomyServiceFactory {
        /**
         * @param server the server the service is created for
         * @return the new service; must not be null
         */
        EconomyService create(MinecraftServer server);
    }

    /**
     * isBundled compares against this exact object. Installing another InternalEconomyService::new
     * written elsewhere is a different object and reports false.
     */
    private static final EconomyServiceFactory DEFAULT = InternalEconomyService::new;

    /**
     * This is volatile because isBundled reads it without the lock and must still see the latest
     * install.
     */
    private static volatile EconomyServiceFactory factory = DEFAULT;

    /** Live instances, keyed by server identity. */
    private static final Map<MinecraftServer, EconomyService> INSTANCES = new IdentityHashMap<>();

    private EconomyServices() {
    }

    /**
     * Installs a custom factory. Installing replaces the previous factory and drops all cached
     * instances without closing them. Passing {@code null} restores the bundled wallet.
     */
    public static synchronized void install(EconomyServiceFactory factory) {
        EconomyServices.factory = factory == null ? DEFAULT : factory;
        // Callers that already hold an old instance keep using it. Each server's next get call
        // builds a new one from the new factory.
        INSTANCES.clear();
    }

    /**
     * @return {@code true} while the bundled wallet ({@link InternalEconomyService}) is in effect,
     * {@code false} once another factory is installed
     */
    public static boolean isBundled() {
        return factory == DEFAULT;
    }

    /**
     * Returns the server's {@link EconomyService}, creating it on first use.
     */
    public static synchronized EconomyService get(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        EconomyService existing = INSTANCES.get(server);
        if (existing != null) return existing;

        // Creation happens under the class lock, so the factory runs at most once per server
        // between installs or releases.
        EconomyService created = factory.create(server);
        if (created == null) {
            throw new IllegalStateException("The installed economy factory returned null for " + server);
        }
        INSTANCES.put(server, created);
        return created;
    }

    /**
     * Convenience overload resolving the player's server; throws when the player has no server.
     *
     * @return the service for {@code player}'s server
     */
    public static EconomyService get(ServerPlayer player) {
        // A null server lookup throws NullPointerException with this message instead of returning
        // null.
        return get(Objects.requireNonNull(player.m_20194_(), "player has no server"));
    }

    /**
     * Convenience overload resolving the source's server; throws when the source has no server.
     *
     * @return the service for {@code source}'s server
     */
    public static EconomyService get(CommandSourceStack source) {
        return get(Objects.requireNonNull(source.m_81377_(), "command source has no server"));
    }

    /**
     * Drop the cached instance of a server; does nothing for {@code null}.
     */
    public static synchronized void release(MinecraftServer server) {
        if (server != null) {
            INSTANCES.remove(server);
        }
    }
}
