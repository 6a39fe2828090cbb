package com.example.globalshop.feature.bank;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent bank ledger: one {@link Account} (deposit, loan and the two accrual stamps) per player, written
 * into the overworld's save folder so balances and interest stamps survive a restart.
 *
 * <p><b>Hold the monitor while reading or writing an account.</b> The account map is a plain {@link HashMap}
 * and is not safe to touch from two threads at once.</p>
 */
public class BankSavedData extends SavedData {
    private static final String DATA_NAME = "globalshop_bank";

    /** One player's position: current deposit plus outstanding loan, and when each was last settled. */
    public static final class Account {
        /**
         * Both are longs in currency units. takeDeposit and reduceLoan floor at zero, so taking
         * too much empties the balance instead of making it negative.
         */
        private long deposit;
        private long loan;
        /** Last wall-clock moment the deposit's daily interest was settled. */
        private long lastDepositAccrual;
        /** Last in-game tick the loan cost was settled. */
        private long lastLoanAccrual;

        /**
         * Each stamp uses its own clock: now is wall-clock milliseconds and gameTime is in-game
         * ticks. Both start at creation, so a new account accrues nothing until a full day has
         * passed.
         */
        public Account(long now, long gameTime) {
            this.lastDepositAccrual = now;
            this.lastLoanAccrual = gameTime;
        }

        public long deposit() {
            return deposit;
        }

        public long loan() {
            return loan;
        }

        public void addDeposit(long amount) {
            deposit += amount;
        }

        public void takeDeposit(long amount) {
            deposit = Math.max(0, deposit - amount);
        }

        public void addLoan(long amount) {
            loan += amount;
        }

        public void reduceLoan(long amount) {
            loan = Math.max(0, loan - amount);
        }

        public boolean isEmpty() {
            return deposit == 0 && loan == 0;
        }

        public long lastDepositAccrual() {
            return lastDepositAccrual;
        }

        /** Set only by {@code accrueLocked}, which settles whole days and advances by the same amount. */
        public void setLastDepositAccrual(long value) {
            lastDepositAccrual = value;
        }

        public long lastLoanAccrual() {
            return lastLoanAccrual;
        }

        public void setLastLoanAccrual(long value) {
            lastLoanAccrual = value;
        }
    }

    private final Map<UUID, Account> accounts = new HashMap<>();

    /**
     * The account for a player, created on demand. <b>Callers must hold the monitor</b> and persist with
     * {@link #m_77762_()} on the instance they locked.
     */
    public Account account(UUID playerId, long now, long gameTime) {
        // m_77762_ runs only when a new account is created, so an account that is created but
        // never changed is still written out.
        return accounts.computeIfAbsent(playerId, id -> {
            m_77762_();
            return new Account(now, gameTime);
        });
    }

    /** Forget a player's account. */
    public void clear(UUID playerId) {
        // An unknown player removes nothing and leaves the data unmarked.
        if (accounts.remove(playerId) != null) {
            m_77762_();
        }
    }

    /** The existing account, if any — never creates one. */
    @Nullable
    public Account existing(UUID playerId) {
        return accounts.get(playerId);
    }

    /** Every account, for interest accrual across the whole bank. */
    public Map<UUID, Account> all() {
        // This is the live map itself. Iterate it only while holding the monitor, and don't add or
        // remove entries during the loop.
        return accounts;
    }

    public int size() {
        return accounts.size();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag stored = new CompoundTag();
        // Each account becomes a compound stored under its UUID string. The four field names must
        // match the ones load reads back.
        for (Map.Entry<UUID, Account> entry : accounts.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.m_128356_("deposit", entry.getValue().deposit);
            one.m_128356_("loan", entry.getValue().loan);
            one.m_128356_("depositAt", entry.getValue().lastDepositAccrual);
            one.m_128356_("loanAt", entry.getValue().lastLoanAccrual);
            stored.m_128365_(entry.getKey().toString(), one);
        }
        tag.m_128365_("accounts", stored);
        return tag;
    }

    public static BankSavedData load(CompoundTag tag) {
        BankSavedData data = new BankSavedData();
        CompoundTag stored = tag.m_128469_("accounts");
        // Stamps that come back zero or in the future are re-seated later by repairTimestamps.
        for (String key : stored.m_128431_()) {
            try {
                CompoundTag one = stored.m_128469_(key);
                Account account = new Account(one.m_128454_("depositAt"), one.m_128454_("loanAt"));
                account.deposit = one.m_128454_("deposit");
                account.loan = one.m_128454_("loan");
                data.accounts.put(UUID.fromString(key), account);
            } catch (IllegalArgumentException ignored) {
                // a malformed key is just an unreadable uuid; drop that one entry, keep the rest
            }
        }
        return data;
    }

    /**
     * Re-seat any timestamp that is zero, unset or ahead of the current clock; corrected entries are marked
     * dirty so they are written back.
     */
    public void repairTimestamps(long now, long gameTime) {
        for (Account account : accounts.values()) {
            // If a stamp is ahead of the clock, the elapsed time is negative and whole days never
            // exceed zero. Without this reset the account would stop accruing until the clock
            // caught up with the stamp.
            if (account.lastDepositAccrual <= 0 || account.lastDepositAccrual > now) {
                account.lastDepositAccrual = now;
                m_77762_();
            }
            if (account.lastLoanAccrual <= 0 || account.lastLoanAccrual > gameTime) {
                account.lastLoanAccrual = gameTime;
                m_77762_();
            }
        }
    }

    public static BankSavedData get(MinecraftServer server) {
        // load is used when a saved file exists and the constructor is used for a fresh world.
        // Keeping the data in overworld storage gives one ledger per server.
        return server.m_129783_().m_8895_().m_164861_(BankSavedData::load, BankSavedData::new, DATA_NAME);
    }
}
