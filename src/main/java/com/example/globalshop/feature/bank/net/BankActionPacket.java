/*
 * Carries one bank request from client to server as an action code plus amount text. handle queues
 * its work and finds the sender's BankService, then takes one of three paths: the all-actions from
 * DEPOSIT_ALL up, the amount actions that parse the text first, or OPEN, which changes nothing.
 * Each path that touches an account records the deposit and the loan first, so that report can
 * turn the before-and-after difference into a chat line. Whatever the outcome, the sender then
 * gets a BankDataPacket, flagged to open the window only for OPEN.
 */
package com.example.globalshop.feature.bank.net;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.bank.BankResult;
import com.example.globalshop.feature.bank.BankService;
import com.example.globalshop.feature.bank.BankServices;

import java.util.OptionalLong;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C->S: one action at the bank window. The {@code OPEN} action only asks for
 * the menu; every packet is answered with a fresh {@link BankDataPacket}.
 */
public class BankActionPacket {

    /**
     * handle tests action >= DEPOSIT_ALL to choose the all-path, so the all-actions must keep the
     * highest codes.
     */
    public static final int OPEN = 0;
    public static final int DEPOSIT = 1;
    public static final int WITHDRAW = 2;
    public static final int BORROW = 3;
    public static final int REPAY = 4;
    public static final int DEPOSIT_ALL = 5;
    public static final int WITHDRAW_ALL = 6;
    public static final int REPAY_ALL = 7;

    /** Longest amount text accepted, in the window and on the wire. */
    public static final int MAX_AMOUNT_TEXT = 24;

    private final int action;
    private final String amount;

    public BankActionPacket(int action, String amount) {
        this.action = action;
        // Null becomes an empty string, so encode always has text to write.
        this.amount = amount == null ? "" : amount;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        // decode reads the fields in the order they are written here, with the same
        // MAX_AMOUNT_TEXT bound, so the two methods must change together.
        buf.m_130072_(amount, MAX_AMOUNT_TEXT);
    }

    public static BankActionPacket decode(FriendlyByteBuf buf) {
        return new BankActionPacket(buf.m_130242_(), buf.m_130136_(MAX_AMOUNT_TEXT));
    }

    public static void handle(BankActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With no sender there is no account to act on, and no reply at all, not even a
            // snapshot.
            if (player == null) {
                return;
            }
            BankService bank = BankServices.get(player);

            if (msg.action >= DEPOSIT_ALL) {
                // These are read before the action so that report can measure what actually moved.
                long deposited = bank.depositOf(player.m_20148_());
                long owed = bank.loanOf(player.m_20148_());

                BankResult outcome = switch (msg.action) {
                    case DEPOSIT_ALL -> bank.depositAll(player);
                    case WITHDRAW_ALL -> bank.withdrawAll(player);
                    default -> bank.repayAll(player);
                };

                if (outcome.isSuccess()) {
                    player.m_213846_(report(msg.action, bank, player, deposited, owed));
                } else {
                    player.m_213846_(Component.m_237115_(outcome.translationKey()));
                }
            } else if (msg.action != OPEN) {
                long deposited = bank.depositOf(player.m_20148_());
                long owed = bank.loanOf(player.m_20148_());

                OptionalLong typed = MoneyFormat.parse(msg.amount);
                // Unparseable text, zero and negative values stop here as INVALID_AMOUNT without
                // touching the bank, so "0" and "-5" both fail.
                BankResult outcome = typed.isEmpty() || typed.getAsLong() <= 0L
                        ? BankResult.INVALID_AMOUNT
                        : run(bank, player, msg.action, typed.getAsLong());

                if (outcome.isSuccess()) {
                    player.m_213846_(report(msg.action, bank, player, deposited, owed));
                } else {
                    player.m_213846_(Component.m_237115_(outcome.translationKey()));
                }
            }

            // The window always gets the truth, whatever just happened.
            ModNetwork.sendToPlayer(player, BankDataPacket.build(bank, player, msg.action == OPEN));
        });
        // The packet is marked handled straight away, while the queued work runs later on the
        // server thread.
        context.setPacketHandled(true);
    }

    /**
     * The line each action earns in chat. The amounts come from what the
     * account actually did, so a deposit cut short reads as short.
     */
    private static Component report(int action, BankService bank, ServerPlayer player,
                                    long depositedBefore, long loanBefore) {
        // The after-values come from the account itself; a deposit of 80 that moves the balance
        // from 100 to 160 reports 60, the real change.
        long depositedNow = bank.depositOf(player.m_20148_());
        long loanNow = bank.loanOf(player.m_20148_());
        return switch (action) {
            case DEPOSIT, DEPOSIT_ALL ->
                    Component.m_237110_("globalshop.bank.done.deposit",
                            MoneyFormat.formatWithName(depositedNow - depositedBefore));
            case WITHDRAW, WITHDRAW_ALL ->
                    Component.m_237110_("globalshop.bank.done.withdraw",
                            MoneyFormat.formatWithName(depositedBefore - depositedNow));
            case BORROW ->
                    Component.m_237110_("globalshop.bank.done.borrow",
                            MoneyFormat.formatWithName(loanNow - loanBefore));
            // Both repay codes land here, and the line also states the loan that remains
            // afterwards.
            default ->
                    Component.m_237110_("globalshop.bank.done.repay",
                            MoneyFormat.formatWithName(loanBefore - loanNow),
                            MoneyFormat.formatWithName(loanNow));
        };
    }

    private static BankResult run(BankService bank, ServerPlayer player, int action, long amount) {
        return switch (action) {
            case DEPOSIT -> bank.deposit(player, amount);
            case WITHDRAW -> bank.withdraw(player, amount);
            case BORROW -> bank.borrow(player, amount);
            case REPAY -> bank.repay(player, amount);
            // Only codes DEPOSIT through REPAY are routed here by handle; any negative code read
            // from the wire ends up in this arm.
            default -> BankResult.INVALID_AMOUNT;
        };
    }
}
