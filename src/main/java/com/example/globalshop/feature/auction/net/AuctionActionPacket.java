/*
 * Turns a client's bid or buyout request into an AuctionService call on the server thread. encode
 * and decode move the action code, the auction id and the amount text in the same order, with the
 * same text cap on both sides. handle resolves the sending player and sends the matching auction
 * service call. Failures come back to the player as a translated chat line, and a success produces
 * no message here.
 */
package com.example.globalshop.feature.auction.net;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.feature.auction.AuctionResult;
import com.example.globalshop.feature.auction.AuctionService;
import com.example.globalshop.feature.auction.AuctionServices;

import java.util.OptionalLong;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: place a bid (amount text) or buy out, on an auction by id. */
public class AuctionActionPacket {
    /**
     * Action codes on the wire; handle tests only for BUYOUT, so BID and any other value take the
     * bid path.
     */
    public static final int BID = 0;
    public static final int BUYOUT = 1;
    /**
     * Cap on the amount text, passed to both the write and the read so both sides agree.
     */
    public static final int MAX_AMOUNT_TEXT = 24;

    private final int action;
    private final UUID id;
    private final String amountText;

    public AuctionActionPacket(int action, UUID id, String amountText) {
        this.action = action;
        this.id = id;
        // A null amount becomes an empty string so encode always has text to write; buyouts
        // normally carry this empty text.
        this.amountText = amountText == null ? "" : amountText;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        buf.m_130077_(id);
        buf.m_130072_(amountText, MAX_AMOUNT_TEXT);
    }

    public static AuctionActionPacket decode(FriendlyByteBuf buf) {
        return new AuctionActionPacket(buf.m_130242_(), buf.m_130259_(), buf.m_130136_(MAX_AMOUNT_TEXT));
    }

    /**
     * Work is queued onto the main thread; setPacketHandled runs right away, before that work
     * does.
     */
    public static void handle(AuctionActionPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A packet with no sending player is dropped without a reply.
            if (player == null) {
                return;
            }
            AuctionService service = AuctionServices.get(player);
            AuctionResult result;
            if (message.action == BUYOUT) {
                result = service.buyout(player, message.id);
            } else {
                OptionalLong amount = MoneyFormat.parse(message.amountText);
                // Zero, negative and unparseable amounts are all rejected here, so bid never
                // receives an amount below 1; for example "0" parses to 0 and stops at this check.
                if (amount.isEmpty() || amount.getAsLong() <= 0L) {
                    player.m_213846_(Component.m_237115_(AuctionResult.INVALID_PRICE.translationKey()));
                    return;
                }
                result = service.bid(player, message.id, amount.getAsLong());
            }
            // Only failures are reported back; a successful result is silent in this handler.
            if (!result.isSuccess()) {
                player.m_213846_(Component.m_237115_(result.translationKey()));
            }
        });
        context.setPacketHandled(true);
    }
}
