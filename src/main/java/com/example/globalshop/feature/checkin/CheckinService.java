package com.example.globalshop.feature.checkin;

import com.example.globalshop.Config;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.core.servershop.ShopClock;

import java.time.LocalDate;
import java.time.temporal.WeekFields;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Claim orchestrator for the weekly check-in rewards. Owns the rules — week
 * roll-over, day availability, late (make-up) claims and reward grants — so client
 * UI and the network handler only forward and present.
 *
 * <ul>
 *   <li>One collect per day per week: the {@code claimed} bit, written inside
 *       {@link #collect} while holding the save data's monitor, blocks any second
 *       grant for the same day.</li>
 *   <li>Future days are never claimable; only days from Monday up to today are
 *       reachable.</li>
 *   <li>Every reward goes through {@link EconomyService#addBalance}; the per-day
 *       reward is computed server-side. Late claims pay half. A make-up claim first
 *       debits {@link Config#checkinMakeupCost()} and is refused (no grant) when the
 *       player cannot afford it.</li>
 * </ul>
 */
public class CheckinService {

    /** Days in the weekly calendar. */
    public static final int DAYS = 7;

    private final MinecraftServer server;

    public CheckinService(MinecraftServer server) {
        this.server = server;
    }

    private CheckinSavedData data() {
        return CheckinSavedData.get(server);
    }

    /** Current date as given by {@link ShopClock}. */
    public LocalDate today() {
        return ShopClock.today();
    }

    /** ISO week key (Monday-anchored) for {@code date}; the storage scope. */
    public static String weekKey(LocalDate date) {
        // Every date in one ISO week maps to that week's Monday, so all seven days share one key:
        // Monday's ISO-8601 date string.
        LocalDate monday = date.with(WeekFields.ISO.dayOfWeek(), 1);
        return monday.toString();
    }

    /** Day index 1..7 (Mon..Sun) for {@code date}. */
    public static int dayOf(LocalDate date) {
        // DayOfWeek values run from Monday = 1 to Sunday = 7, matching the bit layout of the
        // record masks.
        return date.getDayOfWeek().getValue();
    }

    /** Coin reward for claiming {@code day}. Scales a configured daily reward. */
    public long rewardFor(int day) {
        // The day is clamped to 1..7 before scaling. With a daily reward of 10, day 3 pays 30, and
        // an out-of-range day 9 pays 70.
        return Config.checkinDailyReward() * Math.max(1, Math.min(DAYS, day));
    }

    /** Late claims are possible; the make-up reward pays half the normal value. */
    public long makeUpReward(int day) {
        // Integer division rounds down, so a normal reward of 35 gives a make-up reward of 17.
        return rewardFor(day) / 2;
    }

    /** Coin fee for a late claim. */
    public long makeupCost() {
        return Config.checkinMakeupCost();
    }

    /** Removes a player's stored check-in record. */
    public void reset(UUID playerId) {
        CheckinSavedData data = data();
        synchronized (data) {
            data.clear(playerId);
        }
    }

    public CheckinSavedData.Record record(ServerPlayer player) {
        return data().record(player.m_20148_(), weekKey(today()));
    }

    /** Whether {@code day} of the current week can be collected now, or why not. */
    public CheckinResult collectable(ServerPlayer player, int day) {
        // The range check comes first so the bit lookups below only ever see days 1..7.
        if (day < 1 || day > DAYS) return CheckinResult.NO_SUCH_DAY;
        CheckinSavedData.Record record = record(player);
        if (record.isClaimed(day)) return CheckinResult.ALREADY_CLAIMED;
        int today = dayOf(today());
        // Past days pass here; whether they cost the make-up fee is decided separately by
        // costsFee.
        if (day > today) return CheckinResult.NOT_YET;
        return CheckinResult.SUCCESS;
    }

    /** Whether claiming {@code day} costs the make-up fee (i.e. it is prior to today). */
    public boolean costsFee(ServerPlayer player, int day) {
        // This compares only day indexes and relies on collectable having already rejected future
        // days.
        return day < dayOf(today());
    }

    /**
     * Collects {@code day}. A late collect debits the fee first and pays the half
     * reward. The {@code claimed} bit is written last; a failed economy call grants
     * nothing and leaves the bit unset.
     */
    public CheckinResult collect(ServerPlayer player, int day) {
        CheckinResult allowed = collectable(player, day);
        if (!allowed.isSuccess()) return allowed;
        boolean makeUp = costsFee(player, day);
        long fee = makeUp ? makeupCost() : 0L;

        EconomyService economy = EconomyServices.get(server);
        economy.ensureAccount(player, Config.initialBalance());
        if (fee > 0) {
            // A failed balance check and a failed removal both report CANNOT_AFFORD_MAKEUP, and in
            // both cases no reward has been paid yet.
            if (!economy.hasEnough(player.m_20148_(), fee)) {
                return CheckinResult.CANNOT_AFFORD_MAKEUP;
            }
            if (!economy.removeBalance(player.m_20148_(), fee).isSuccess()) {
                return CheckinResult.CANNOT_AFFORD_MAKEUP;
            }
        }
        long reward = makeUp ? makeUpReward(day) : rewardFor(day);
        if (!economy.addBalance(player.m_20148_(), reward).isSuccess()) {
            // Grant failed: refund the fee so nothing is net-paid, leaving claimed unset.
            if (fee > 0) economy.addBalance(player.m_20148_(), fee);
            return CheckinResult.ECONOMY_ERROR;
        }
        // The claimed bit is written only after the reward succeeded, so every earlier return
        // leaves the day collectable.
        CheckinSavedData data = data();
        synchronized (data) {
            data.markClaimed(player.m_20148_(), weekKey(today()), day, makeUp);
        }
        return CheckinResult.SUCCESS;
    }
}
