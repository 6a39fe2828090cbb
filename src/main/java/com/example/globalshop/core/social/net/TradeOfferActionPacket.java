/*
 * Carries one trade action for a partner, chosen by an int code, along with the typed amount text.
 * The handler needs the sender to have a TradeMenu open and reads the offer pools from it. It then
 * dispatches to SocialService: OFFER and WITHDRAW go straight through, while PUBLISH and PAY first
 * parse the amount. A failure is reported in chat and followed by a fresh ConversationDataPacket;
 * a success sends nothing from this handler.
 */
package com.example.globalshop.core.social.net;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.market.ItemPool;
import com.example.globalshop.core.market.ShopResult;
import com.example.globalshop.core.menu.TradeMenu;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.social.SocialService;
import com.example.globalshop.core.social.SocialServices;

import java.util.List;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C → S: drive a {@link TradeMenu} offer. Offered items are read from the open menu's offer slots,
 * not from the packet; only the typed amount text comes off the wire.
 */
public class TradeOfferActionPacket {

    /**
     * Action codes travel as plain ints, so any other value decodes fine and reaches the switch
     * default.
     */
    public static final int OFFER = 0;
    public static final int PUBLISH = 1;
    public static final int WITHDRAW = 2;
    public static final int PAY = 3;
    /**
     * Limit for the amount text, used by both encode and decode.
     */
    public static final int MAX_AMOUNT_TEXT = 24;

    private final UUID partnerId;
    private final int action;
    private final String amountText;

    public TradeOfferActionPacket(UUID partnerId, int action, String amountText) {
        this.partnerId = partnerId;
        this.action = action;
        // Null amount text becomes an empty string, so encode never writes null.
        this.amountText = amountText == null ? "" : amountText;
    }

    public UUID partnerId() { return partnerId; }

    public int action() { return action; }

    public String amountText() { return amountText; }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(partnerId);
        buf.m_130130_(action);
        buf.m_130072_(amountText, MAX_AMOUNT_TEXT);
    }

    public static TradeOfferActionPacket decode(FriendlyByteBuf buf) {
        return new TradeOfferActionPacket(buf.m_130259_(), buf.m_130242_(),
                buf.m_130136_(MAX_AMOUNT_TEXT));
    }

    public static void handle(TradeOfferActionPacket m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sender = c.getSender();
            if (sender == null) return;
            SocialService social = SocialServices.get(sender);
            // Without an open TradeMenu the action is refused in chat, and no thread is re-sent.
            if (!(sender.f_36096_ instanceof TradeMenu menu)) {
                sender.m_213846_(Component.m_237115_("globalshop.result.no_trade_open"));
                return;
            }
            // Pools are read for every action, though only OFFER passes them on.
            List<ItemPool> pools = menu.offerPools();

            ShopResult outcome = switch (m.action) {
                case OFFER -> social.offerTo(sender, m.partnerId, pools);
                case PUBLISH -> withParsedAmount(social, sender, m, false);
                case WITHDRAW -> social.withdraw(sender, m.partnerId);
                case PAY -> withParsedAmount(social, sender, m, true);
                // Unknown codes yield INTERNAL_ERROR without calling the service.
                default -> ShopResult.INTERNAL_ERROR;
            };
            // Only a failed action re-syncs the thread to the sender.
            if (!outcome.isSuccess()) {
                sender.m_213846_(Component.m_237115_(outcome.translationKey()));
                ModNetwork.sendToPlayer(sender, ConversationDataPacket.build(social, sender, m.partnerId));
            }
        });
        c.setPacketHandled(true);
    }

    /** Unparsable or non-positive amounts are rejected as an invalid price. */
    private static ShopResult withParsedAmount(SocialService social, ServerPlayer sender,
                                               TradeOfferActionPacket m, boolean purchase) {
        // An amount that parses to 0 or less is treated like unparsable text, e.g. "0" returns
        // INVALID_PRICE before any service call.
        OptionalLong amount = MoneyFormat.parse(m.amountText);
        if (amount.isEmpty() || amount.getAsLong() <= 0) return ShopResult.INVALID_PRICE;
        // The purchase flag picks the call: PAY passes true and goes to payOffer, PUBLISH passes
        // false and goes to publishPrice, both with the same parsed amount.
        return purchase
                ? social.payOffer(sender, m.partnerId, amount.getAsLong())
                : social.publishPrice(sender, m.partnerId, amount.getAsLong());
    }
}
