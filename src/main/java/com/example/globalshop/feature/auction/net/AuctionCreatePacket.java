/*
 * Takes a listing form from the client and lists the stack in the sender's main hand as an
 * auction. The three prices arrive as text and are parsed on the server thread, and the duration
 * arrives as a number. After AuctionService.list runs, the player gets a result line naming the
 * item. They also get a fresh AuctionDataPacket, so their list reflects the change.
 */
package com.example.globalshop.feature.auction.net;

import com.example.globalshop.Config;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.market.ContainerPool;
import com.example.globalshop.core.market.ItemPool;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.auction.AuctionResult;
import com.example.globalshop.feature.auction.AuctionService;
import com.example.globalshop.feature.auction.AuctionServices;

import java.util.List;
import java.util.OptionalLong;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: list the item held in the main hand, with the listing form parameters. */
public class AuctionCreatePacket {
    /**
     * Shared cap for each of the three price texts, used on both encode and decode.
     */
    public static final int MAX_AMOUNT_TEXT = 24;

    private final String startPrice;
    private final String minIncrement;
    private final String buyoutPrice;
    /**
     * Requested duration, passed to the service as given; the server cap is exposed separately by
     * maxMinutes.
     */
    private final long minutes;

    public AuctionCreatePacket(String startPrice, String minIncrement, String buyoutPrice, long minutes) {
        // Null texts become empty strings so encode never writes null.
        this.startPrice = startPrice == null ? "" : startPrice;
        this.minIncrement = minIncrement == null ? "" : minIncrement;
        this.buyoutPrice = buyoutPrice == null ? "" : buyoutPrice;
        this.minutes = minutes;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(startPrice, MAX_AMOUNT_TEXT);
        buf.m_130072_(minIncrement, MAX_AMOUNT_TEXT);
        buf.m_130072_(buyoutPrice, MAX_AMOUNT_TEXT);
        buf.m_130103_(minutes);
    }

    public static AuctionCreatePacket decode(FriendlyByteBuf buf) {
        return new AuctionCreatePacket(buf.m_130136_(MAX_AMOUNT_TEXT), buf.m_130136_(MAX_AMOUNT_TEXT),
                buf.m_130136_(MAX_AMOUNT_TEXT), buf.m_130258_());
    }

    public static void handle(AuctionCreatePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            AuctionService service = AuctionServices.get(player);

            OptionalLong start = MoneyFormat.parse(message.startPrice);
            OptionalLong increment = MoneyFormat.parse(message.minIncrement);
            // A blank buyout field becomes 0 instead of a parse failure, while start and increment
            // are always parsed; a failed parse of any of the three stops the request before
            // anything is read from the hand.
            OptionalLong buyout = message.buyoutPrice.isBlank() ? OptionalLong.of(0L) : MoneyFormat.parse(message.buyoutPrice);
            if (start.isEmpty() || increment.isEmpty() || buyout.isEmpty()) {
                player.m_213846_(Component.m_237115_(AuctionResult.INVALID_PRICE.translationKey()));
                return;
            }

            ItemStack held = player.m_21205_();
            // Built before service.list runs, from the stack as held at that moment; a stack of 3
            // named "Diamond" reads "Diamond x3", and a single item shows just its name.
            Component offered = Component.m_237113_(
                    held.m_41613_() > 1 ? held.m_41786_().getString() + " x" + held.m_41613_() : held.m_41786_().getString());
            int count = held.m_41613_();
            // Stock is taken from the player's own inventory.
            List<ItemPool> pools = List.of(new ContainerPool(player.m_150109_()));

            // The held stack, its full count and the player-inventory pool go to the service
            // together, and stock is taken from that pool.
            AuctionResult result = service.list(player, held, count, start.getAsLong(), increment.getAsLong(),
                    buyout.getAsLong(), message.minutes, pools);

            // Sent on success and on failure alike; success uses the fixed listed key, and both
            // take the offered name as the argument.
            player.m_213846_(Component.m_237110_(
                    result.isSuccess() ? "globalshop.auction.listed" : result.translationKey(), offered));
            // Refresh this player's view.
            ModNetwork.sendToPlayer(player, AuctionDataPacket.build(service, player, "", AuctionDataPacket.AuctionSort.ENDING_SOONEST));
        });
        context.setPacketHandled(true);
    }

    /** Server-wide cap on auction duration, in minutes. */
    public static long maxMinutes() {
        return Config.auctionMaxMinutes();
    }
}
