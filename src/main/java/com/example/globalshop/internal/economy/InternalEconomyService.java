package com.example.globalshop.internal.economy;

import com.example.globalshop.Config;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.TransactionResult;
import com.example.globalshop.api.event.BalanceChangedEvent;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.internal.economy.net.BalanceUpdatePacket;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.LongSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

/**
 * Internal implementation of {@link EconomyService}, backed by
 * {@link EconomySavedData} (per world, shared across dimensions).
 *
 * <p>Design points:
 * <ul>
 *   <li>Checks {@code maxBalance} before updating and does not update when the limit would be exceeded.</li>
 *   <li>On a state change, it marks the SavedData dirty and sends the latest balance to the affected online player.</li>
 *   <li>On a balance change from {@code oldBalance} to {@code newBalance}, it posts the internal
 *       {@link BalanceChangedEvent} on the Forge event bus — but only {@code if (oldBalance != newBalance)},
 *       so no-op calls (e.g. setting the same value) never fire it.</li>
 *   <li>After {@code transfer} succeeds, BOTH sides are announced:
 *       the debited payer's balance changed too, not only the receiver's.</li>
 *   <li>Synchronization is the lock on the SavedData instance.</li>
 * </ul>
 */
public final class InternalEconomyService implements EconomyService {

    private final MinecraftServer server;
    private final LongSupplier maxBalance;

    public InternalEconomyService(MinecraftServer server) {
        // The supplier is read on every cap() call, so a changed config value applies without
        // rebuilding the service.
        this(server, Config::maxBalance);
    }

    /** Lets callers supply the balance ceiling without the config loader. */
    public InternalEconomyService(MinecraftServer server, LongSupplier maxBalance) {
        this.server = Objects.requireNonNull(server, "server");
        this.maxBalance = Objects.requireNonNull(maxBalance, "maxBalance");
    }

    /**
     * Looked up on every call, not cached. All locking is on this returned instance, as the saved
     * data requires.
     */
    private EconomySavedData data() {
        return EconomySavedData.get(server);
    }

    private long cap() {
        // WHY: A negative maximum is treated as 0.
        return Math.max(0L, maxBalance.getAsLong());
    }

    @Override
    public long getBalance(UUID playerId) {
        Objects.requireNonNull(playerId, "playerId");
        EconomySavedData d = data();
        synchronized (d) {
            return d.balanceOf(playerId);
        }
    }

    @Override
    public boolean hasAccount(UUID playerId) {
        Objects.requireNonNull(playerId, "playerId");
        EconomySavedData d = data();
        synchronized (d) {
            return d.accountExists(playerId);
        }
    }

    @Override
    public Optional<String> getLastKnownName(UUID playerId) {
        Objects.requireNonNull(playerId, "playerId");
        EconomySavedData d = data();
        synchronized (d) {
            return d.nameOf(playerId);
        }
    }

    @Override
    public TransactionResult ensureAccount(UUID playerId, String lastKnownName, long initialBalance) {
        Objects.requireNonNull(playerId, "playerId");
        EconomySavedData d = data();
        long createdBalance = 0L;
        synchronized (d) {
            // WHY: Record the name on every call (not just on account creation) —
            // a player renaming after account creation must not leave the display
            // name stale forever.
            boolean nameChanged = false;
            // The name is written only when it is non-blank and differs from the stored one. This
            // way an unchanged name does not mark the data dirty.
            if (lastKnownName != null && !lastKnownName.isBlank()
                    && !lastKnownName.equals(d.nameOf(playerId).orElse(null))) {
                d.rememberName(playerId, lastKnownName);
                nameChanged = true;
            }
            if (d.accountExists(playerId)) {
                if (nameChanged) {
                    // An existing account keeps its balance. Only a name change needs saving, and
                    // no balance event fires.
                    d.m_77762_();
                }
                return TransactionResult.SUCCESS;
            }
            // WHY: Clamp the initial balance to the range 0..maximum balance.
            long start = Math.min(Math.max(0L, initialBalance), this.cap());
            d.putBalance(playerId, start);
            d.m_77762_();
            announce(playerId);
            createdBalance = start;
        }
        // Posted after the lock is released, so listeners run without holding it. A created
        // balance of 0 posts nothing.
        fireBalanceChanged(playerId, 0L, createdBalance, "account");
        return TransactionResult.SUCCESS;
    }

    @Override
    public TransactionResult setBalance(UUID playerId, long amount) {
        Objects.requireNonNull(playerId, "playerId");
        // 0 and exactly the cap are allowed. An absent account is created by the write.
        if (amount < 0L) {
            return TransactionResult.INVALID_AMOUNT;
        }
        if (amount > this.cap()) {
            return TransactionResult.BALANCE_LIMIT_EXCEEDED;
        }
        EconomySavedData d = data();
        long oldBalance;
        synchronized (d) {
            oldBalance = d.balanceOf(playerId);
            d.putBalance(playerId, amount);
            d.m_77762_();
            announce(playerId);
        }
        // Setting the current value still marks the data dirty and announces the balance, but
        // posts no event.
        fireBalanceChanged(playerId, oldBalance, amount, "set");
        return TransactionResult.SUCCESS;
    }

    @Override
    public TransactionResult addBalance(UUID playerId, long amount) {
        Objects.requireNonNull(playerId, "playerId");
        // Zero is rejected. A missing account starts at 0 and is created by the write.
        if (amount <= 0L) {
            return TransactionResult.INVALID_AMOUNT;
        }
        EconomySavedData d = data();
        long oldBalance;
        long newBalance;
        synchronized (d) {
            oldBalance = d.balanceOf(playerId);
            long result;
            try {
                // A stored balance near Long.MAX_VALUE could wrap negative and pass the cap check,
                // so overflow is caught first.
                result = Math.addExact(oldBalance, amount);
            } catch (ArithmeticException overflow) {
                return TransactionResult.OVERFLOW;
            }
            // If the cap was lowered below a stored balance, every add fails until the balance
            // drops.
            if (result > this.cap()) {
                return TransactionResult.BALANCE_LIMIT_EXCEEDED;
            }
            newBalance = result;
            d.putBalance(playerId, newBalance);
            d.m_77762_();
            announce(playerId);
        }
        fireBalanceChanged(playerId, oldBalance, newBalance, "add");
        return TransactionResult.SUCCESS;
    }

    @Override
    public TransactionResult removeBalance(UUID playerId, long amount) {
        Objects.requireNonNull(playerId, "playerId");
        if (amount <= 0L) {
            return TransactionResult.INVALID_AMOUNT;
        }
        EconomySavedData d = data();
        long oldBalance;
        synchronized (d) {
            // Unlike add, removing requires an existing account.
            if (!d.accountExists(playerId)) {
                return TransactionResult.NO_ACCOUNT;
            }
            oldBalance = d.balanceOf(playerId);
            // Removing the whole balance is allowed and leaves 0.
            if (oldBalance < amount) {
                return TransactionResult.INSUFFICIENT_FUNDS;
            }
            d.putBalance(playerId, oldBalance - amount);
            d.m_77762_();
            announce(playerId);
        }
        fireBalanceChanged(playerId, oldBalance, oldBalance - amount, "remove");
        return TransactionResult.SUCCESS;
    }

    @Override
    public TransactionResult transfer(UUID fromId, UUID toId, long amount) {
        Objects.requireNonNull(fromId, "fromId");
        Objects.requireNonNull(toId, "toId");
        if (amount <= 0L) {
            return TransactionResult.INVALID_AMOUNT;
        }
        // Rejected before locking. Otherwise the two writes below would hit the same entry.
        if (fromId.equals(toId)) {
            return TransactionResult.SAME_ACCOUNT;
        }
        EconomySavedData d = data();
        long fromOld;
        long toOld;
        long toNew;
        synchronized (d) {
            // WHY: The transfer source must already have an account (no implicit creation; avoids accidental debt).
            if (!d.accountExists(fromId)) {
                return TransactionResult.NO_ACCOUNT;
            }
            fromOld = d.balanceOf(fromId);
            if (fromOld < amount) {
                return TransactionResult.INSUFFICIENT_FUNDS;
            }
            long credited;
            try {
                // The receiver needs no account: balanceOf gives 0 and the write below creates it.
                credited = Math.addExact(d.balanceOf(toId), amount);
            } catch (ArithmeticException overflow) {
                return TransactionResult.OVERFLOW;
            }
            if (credited > this.cap()) {
                return TransactionResult.BALANCE_LIMIT_EXCEEDED;
            }
            // Atomic within a single lock: no partial success.
            toOld = d.balanceOf(toId);
            toNew = credited;
            d.putBalance(fromId, fromOld - amount);
            d.putBalance(toId, credited);
            d.m_77762_();
            // Both sides are sent while the lock is held, so each sees the values just written.
            announce(fromId);
            announce(toId);
        }
        // The payer's event fires first, then the receiver's.
        fireBalanceChanged(fromId, fromOld, fromOld - amount, "transfer");
        fireBalanceChanged(toId, toOld, toNew, "transfer");
        return TransactionResult.SUCCESS;
    }

    /** Sends the latest balance to the player if they are online; offline players are skipped. */
    private void announce(UUID playerId) {
        ServerPlayer player = server.m_6846_().m_11259_(playerId);
        if (player == null) {
            return;
        }
        // The monitor is reentrant, so when called under the caller's lock this reads the value
        // just written.
        ModNetwork.sendToPlayer(player, new BalanceUpdatePacket(this.data().balanceOf(playerId)));
    }

    /**
     * Posts {@link BalanceChangedEvent} on the Forge event bus when the balance
     * actually changed ({@code oldBalance != newBalance}). No-op calls
     * (e.g. setting the same value) never fire it.
     */
    private void fireBalanceChanged(UUID playerId, long oldBalance, long newBalance, String reason) {
        if (oldBalance == newBalance) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new BalanceChangedEvent(playerId, oldBalance, newBalance, reason));
    }

    /** Number of accounts (including 0-balance accounts). */
    public int accountCount() {
        EconomySavedData d = data();
        synchronized (d) {
            return d.accountCount();
        }
    }

    /** Copy of all balances. */
    @Override
    public Map<UUID, Long> allBalances() {
        EconomySavedData d = data();
        synchronized (d) {
            return d.allBalances();
        }
    }
}
