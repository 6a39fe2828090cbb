/*
 * Carries one player's check-in state from server to client. build gathers the day number for
 * today, the claimed and made-up bit masks, the base daily reward, the make-up cost and the
 * balance; encode and decode move those six fields in a fixed order; handle opens the check-in
 * screen on the client. The helper methods let the client work out each day's state without
 * another request: day N maps to bit N-1 of each mask, rewards grow with the day number, and days
 * before today cost the fee.
 */
package com.example.globalshop.feature.checkin.net;

import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.feature.checkin.CheckinSavedData;
import com.example.globalshop.feature.checkin.CheckinService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client. Pushes the player's check-in masks, rewards and balance; on the client the
 * check-in panel is shown.
 */
public record CheckinDataPacket(int today, int claimedMask, int madeUpMask,
                                long dailyReward, long makeupCost, long balance) {
    /**
     * The write order here must match the read order in decode: the three ints first, then the
     * three longs.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(today);
        buf.m_130130_(claimedMask);
        buf.m_130130_(madeUpMask);
        buf.writeLong(dailyReward);
        buf.writeLong(makeupCost);
        buf.writeLong(balance);
    }

    public static CheckinDataPacket decode(FriendlyByteBuf buf) {
        return new CheckinDataPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.readLong(), buf.readLong(), buf.readLong());
    }

    public static void handle(CheckinDataPacket message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // Runs the screen code only on the client side, so a dedicated server receiving this
            // packet does nothing.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientScreens.showCheckin(message);
            }
        });
        context.setPacketHandled(true);
    }

    public boolean claimed(int day) {
        // Day 1 is bit 0, so day 3 tests bit 2 (value 4); a claimedMask of 5 (binary 101) means
        // days 1 and 3 are claimed.
        return (claimedMask & (1 << (day - 1))) != 0;
    }

    public boolean madeUp(int day) {
        return (madeUpMask & (1 << (day - 1))) != 0;
    }

    public long reward(int day) {
        // The day is clamped to 1..DAYS before multiplying, so with a dailyReward of 10, day 3
        // gives 30 and day 0 gives 10.
        return dailyReward * Math.max(1, Math.min(CheckinService.DAYS, day));
    }

    /** Making up a missed day is only worth half of that day's reward.<br>
     * 补签只得那一天奖励的一半。*/
    public long makeUpReward(int day) {
        // Integer division rounds down: with a dailyReward of 5, day 3 gives 15 / 2 = 7.
        return reward(day) / 2;
    }

    /** Whether collecting this day costs the make-up fee (it lies before today). */
    public boolean costsFee(int day) {
        return day < today;
    }

    /** Whether the day can be collected now. */
    public boolean collectable(int day) {
        // Unclaimed past days count as collectable too; costsFee decides whether they charge the
        // make-up fee.
        return day <= today && !claimed(day);
    }

    public static CheckinDataPacket build(CheckinService checkin, ServerPlayer viewer) {
        CheckinSavedData.Record record = checkin.record(viewer);
        // today() is turned by dayOf into the day number the masks use; dailyReward is sent as
        // rewardFor(1), the base that reward() multiplies.
        return new CheckinDataPacket(CheckinService.dayOf(checkin.today()),
                record.claimedMask(), record.madeUpMask(), checkin.rewardFor(1), checkin.makeupCost(),
                EconomyServices.get(viewer.m_20194_()).getBalance(viewer.m_20148_()));
    }
}
