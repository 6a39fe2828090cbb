package com.example.globalshop.feature.bank.net;

import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.feature.bank.BankService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * S->C: everything the bank window shows, as one number-heavy snapshot.
 * <p>
 * {@code openWindow} tells the client whether to open the screen or to update
 * one that is already open.
 *
 * @param wallet           what you are carrying
 * @param deposit          what the bank holds for you
 * @param loan             what you owe
 * @param loanLimit        the ceiling on {@code loan}
 * @param depositBasisPoints deposit interest rate, in basis points
 * @param loanBasisPoints    loan interest rate, in basis points
 * @param openWindow         open the screen, or update the one that is open
 */
public record BankDataPacket(long wallet, long deposit, long loan, long loanLimit,
                          long depositBasisPoints, long loanBasisPoints,
                          boolean openWindow) {

    /**
     * Six longs then a boolean, 49 bytes in all. decode reads them in exactly this order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(wallet);
        buf.writeLong(deposit);
        buf.writeLong(loan);
        buf.writeLong(loanLimit);
        buf.writeLong(depositBasisPoints);
        buf.writeLong(loanBasisPoints);
        buf.writeBoolean(openWindow);
    }

    public static BankDataPacket decode(FriendlyByteBuf buf) {
        return new BankDataPacket(buf.readLong(), buf.readLong(), buf.readLong(),
                buf.readLong(), buf.readLong(), buf.readLong(), buf.readBoolean());
    }

    public static void handle(BankDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // Only the client distribution opens or updates the screen. Elsewhere the packet is
            // just marked handled.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                if (msg.openWindow()) {
                    ClientScreens.showBank(msg);
                } else {
                    ClientScreens.updateBank(msg);
                }
            }
        });
        context.setPacketHandled(true);
    }

    /** How much further the bank will lend you right now. */
    public long borrowingRoom() {
        // The result is never negative: a limit of 1000 with 1200 owed gives 0, not -200.
        return Math.max(0L, loanLimit - loan);
    }

    /** Builds a snapshot from the live account that updates an already open window. */
    public static BankDataPacket refresh(BankService bank, ServerPlayer player) {
        return build(bank, player, false);
    }

    /**
     * Interest is accrued as a side effect, so opening or refreshing the window also updates the
     * stored balances before they are read.
     */
    public static BankDataPacket build(BankService bank, ServerPlayer player, boolean open) {
        // Bring interest up to date before reading the account.
        bank.accrue(player.m_20148_());
        return new BankDataPacket(
                EconomyServices.get(player.m_20194_()).getBalance(player.m_20148_()),
                bank.depositOf(player.m_20148_()),
                bank.loanOf(player.m_20148_()),
                bank.loanLimit(),
                bank.depositInterestBasisPoints(),
                bank.loanInterestBasisPoints(),
                open);
    }
}
