package com.example.globalshop.api.economy;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * A currency implementation. The bundled one is GlobalShop's own wallet; an addon can install its own
 * via {@link EconomyServices#install}.
 *
 * <p>Contract implementations are expected to honour:</p>
 * <ul>
 *   <li><b>All amounts are whole, non-negative minor units</b> (same scale as {@link MoneyFormat}).</li>
 *   <li><b>{@link #getBalance} / {@link #hasAccount} are side-effect free</b>: probing an
 *       unknown player must not create an account.</li>
 *   <li><b>Writes are all-or-nothing</b>: a failing operation changes nothing and returns a
 *       non-success {@link TransactionResult}.</li>
 * </ul>
 */
public interface EconomyService {

    // ---- reads (side-effect free) ----

    /** Stored balance; {@code 0} for a UUID with no account. */
    long getBalance(UUID playerId);

    /**
     * This must not create an account; per the contract it only reports whether one exists.
     */
    boolean hasAccount(UUID playerId);

    /** The last name known for an account, if any. */
    Optional<String> getLastKnownName(UUID playerId);

    /** A snapshot of every known account. Optional capability; empty by default. */
    default Map<UUID, Long> allBalances() {
        // Implementations that don't override this report no accounts, so an empty map can mean
        // "none" or "not supported".
        return Map.of();
    }

    // ---- writes (all-or-nothing) ----

    /**
     * Create an account if missing (seeding {@code initialBalance}); if present, refresh the cached name.
     *
     * @param initialBalance seed balance, whole minor units
     * @param name           last known player name
     */
    TransactionResult ensureAccount(UUID playerId, String name, long initialBalance);

    /** Set the balance to {@code amount}. */
    TransactionResult setBalance(UUID playerId, long amount);

    /** Credit {@code amount}. */
    TransactionResult addBalance(UUID playerId, long amount);

    /** Debit {@code amount}. */
    TransactionResult removeBalance(UUID playerId, long amount);

    /**
     * Move {@code amount} from {@code from} to {@code to}; success only if both sides were applied.
     */
    TransactionResult transfer(UUID from, UUID to, long amount);

    // ---- convenience (default, derived from the primitives) ----

    /** {@code true} if {@code amount} is non-negative and the balance covers it. */
    default boolean hasEnough(UUID playerId, long amount) {
        // A negative amount is false before the balance is read. Zero is covered by any
        // non-negative balance, even for a UUID with no account.
        return amount >= 0 && getBalance(playerId) >= amount;
    }

    default long getBalance(ServerPlayer player) {
        // Each ServerPlayer overload only delegates to its UUID form, so an implementation needs
        // just the UUID methods.
        return getBalance(player.m_20148_());
    }

    default boolean hasAccount(ServerPlayer player) {
        return hasAccount(player.m_20148_());
    }

    default boolean hasEnough(ServerPlayer player, long amount) {
        return hasEnough(player.m_20148_(), amount);
    }

    /** Ensure an account for {@code player} using their current name. */
    default TransactionResult ensureAccount(ServerPlayer player, long initialBalance) {
        // The name is taken from the player's profile at call time, so calling this on an existing
        // account also refreshes its cached name.
        return ensureAccount(player.m_20148_(), player.m_36316_().getName(), initialBalance);
    }

    default TransactionResult setBalance(ServerPlayer player, long amount) {
        return setBalance(player.m_20148_(), amount);
    }

    default TransactionResult addBalance(ServerPlayer player, long amount) {
        return addBalance(player.m_20148_(), amount);
    }

    default TransactionResult removeBalance(ServerPlayer player, long amount) {
        return removeBalance(player.m_20148_(), amount);
    }

    default TransactionResult transfer(ServerPlayer from, ServerPlayer to, long amount) {
        return transfer(from.m_20148_(), to.m_20148_(), amount);
    }
}
