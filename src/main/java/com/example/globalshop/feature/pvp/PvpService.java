package com.example.globalshop.feature.pvp;

import com.example.globalshop.Config;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.internal.economy.net.BalanceUpdatePacket;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side duel state.
 */
public class PvpService {

    private final MinecraftServer server;

    private final Random random = new Random();

    /**
     * Each duelling player's opponent, stored for both sides.
     */
    private final Map<UUID, UUID> duels = new HashMap<>();

    public PvpService(MinecraftServer server) {
        this.server = server;
    }

    private PvpSavedData data() {
        return PvpSavedData.get(server);
    }

    public boolean isWilling(UUID playerId) {
        return data().isWilling(playerId);
    }

    /**
     * Opts the player in to or out of PvP.
     */
    public void setWilling(ServerPlayer player, boolean value) {
        PvpSavedData data = data();
        synchronized (data) {
            data.setWilling(player.m_20148_(), value);
        }
        // endDuel on a player with no duel just returns NO_DUEL, so opting out is fine without a
        // duel.
        if (!value) {
            // Opting out ends any running duel.
            endDuel(player.m_20148_());
        }
    }

    /** The player's current opponent, or null. */
    @Nullable
    public UUID opponentOf(UUID playerId) {
        return duels.get(playerId);
    }

    public boolean isDuelling(UUID playerId) {
        return duels.containsKey(playerId);
    }

    public long stake() {
        return Config.pvpStake();
    }

    public int lossMinPercent() {
        return Config.pvpLossMinPercent();
    }

    public int lossMaxPercent() {
        return Config.pvpLossMaxPercent();
    }

    /** Random share of the stake, between the configured min and max percent. */
    public long rollLoss() {
        // The min percent is clamped to 1..100 and the max to min..100; a configured max below min
        // is raised to min. With min 20, max 50 and stake 1000, the loss falls between 200 and 500
        // inclusive.
        int min = Math.max(1, Math.min(100, lossMinPercent()));
        int max = Math.max(min, Math.min(100, lossMaxPercent()));
        int percent = min + random.nextInt(max - min + 1);
        // Integer division rounds down: stake 150 at 33% gives 49.
        return stake() * percent / 100;
    }

    public PvpResult challenge(ServerPlayer from, ServerPlayer target) {
        // The checks run in this order, so when several apply, the first failing one is reported.
        if (target.m_20148_().equals(from.m_20148_())) {
            return PvpResult.THAT_IS_YOU;
        }
        if (!isWilling(from.m_20148_())) {
            return PvpResult.YOU_DECLINED;
        }
        if (!isWilling(target.m_20148_())) {
            return PvpResult.THEY_DECLINED;
        }
        if (!from.m_9236_().m_46472_().equals(target.m_9236_().m_46472_())) {
            return PvpResult.WRONG_DIMENSION;
        }
        if (isDuelling(from.m_20148_()) || isDuelling(target.m_20148_())) {
            return PvpResult.ALREADY_DUELLING;
        }
        // Both directions are stored so either side can look up or end the duel.
        duels.put(from.m_20148_(), target.m_20148_());
        duels.put(target.m_20148_(), from.m_20148_());
        return PvpResult.SUCCESS;
    }

    /** Ends the player's duel for both sides. */
    public PvpResult endDuel(UUID playerId) {
        UUID opponent = duels.remove(playerId);
        if (opponent == null) {
            return PvpResult.NO_DUEL;
        }
        duels.remove(opponent);
        return PvpResult.SUCCESS;
    }

    /** Whether the attacker may hurt the victim; when duels are required, only their own opponent. */
    public boolean damageAllowed(UUID attackerId, UUID victimId) {
        // When duels are not required, all damage is allowed, even between players outside a duel.
        if (!Config.pvpRequiresDuel()) {
            return true;
        }
        UUID opponent = duels.get(attackerId);
        return opponent != null && opponent.equals(victimId);
    }

    /**
     * Moves a rolled loss, capped at the loser's balance, from the dead duellist to the opponent
     * and ends the duel.
     *
     * @return the amount actually charged; 0 if not duelling or out of money.
     */
    public long settleDeath(ServerPlayer loser) {
        UUID opponentId = duels.get(loser.m_20148_());
        if (opponentId == null) {
            return 0;
        }
        long loss = rollLoss();
        long charged = 0;
        EconomyService economy = EconomyServices.get(server);
        economy.ensureAccount(loser, Config.initialBalance());
        long balance = economy.getBalance(loser.m_20148_());
        // A negative balance counts as 0. With loss 300 and balance 120, 120 is charged; with
        // balance -50, nothing is transferred.
        long affordable = Math.min(loss, Math.max(0, balance));
        // If the transfer fails, charged stays 0 and the loser gets the broke message.
        if (affordable > 0 && economy.transfer(loser.m_20148_(), opponentId, affordable).isSuccess()) {
            charged = affordable;
        }
        // The duel ends whether or not anything was charged.
        endDuel(loser.m_20148_());
        // The winner may be offline, in which case only the loser is messaged.
        ServerPlayer winner = server.m_6846_().m_11259_(opponentId);
        Component message = Component.m_237110_(charged > 0
                ? "globalshop.pvp.lost" : "globalshop.pvp.lost_broke", MoneyFormat.formatWithName(charged));
        loser.m_213846_(message);
        if (winner != null) {
            winner.m_213846_(Component.m_237110_("globalshop.pvp.won",
                    loser.m_36316_().getName(), MoneyFormat.formatWithName(charged)));
        }
        BalanceUpdatePacket.push(loser);
        BalanceUpdatePacket.push(winner);
        return charged;
    }

    /** Drops the player's duel. */
    public void forgetPlayer(UUID playerId) {
        endDuel(playerId);
    }

    /** Drops all duels. */
    public void clear() {
        duels.clear();
    }
}
