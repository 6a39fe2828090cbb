/*
 * Carries a new-listing request from client to server: the view state, unit price, stock and
 * per-buy limits. Encode and decode keep the same field order. The server handler passes the
 * f_36096_ ShopMenu's input stack and escrow pools to the shop service's create call, then replies
 * through ShopActionResultPacket with the outcome and a catalog page for the carried view.
 */
package com.example.globalshop.core.market.net;

import com.example.globalshop.core.market.ShopResult;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.menu.ShopMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * List a new item for sale from the menu's input stack and escrow pools. Stock and limits travel
 * as var-ints and are clamped to a non-negative value on encode.
 */
public class CreateListingPacket {

    private final ShopViewState view;
    private final long unitPrice;
    private final int stock;
    private final int minPerBuy;
    private final int maxPerBuy;

    public CreateListingPacket(ShopViewState view, long unitPrice, int stock, int minPerBuy, int maxPerBuy) {
        this.view = view;
        this.unitPrice = unitPrice;
        this.stock = stock;
        this.minPerBuy = minPerBuy;
        this.maxPerBuy = maxPerBuy;
    }

    public void encode(FriendlyByteBuf buf) {
        view.encode(buf);
        buf.writeLong(unitPrice);
        // Negative counts are written as zero, so a stock of -5 goes out as 0; unitPrice is
        // written without clamping.
        buf.m_130130_(Math.max(0, stock));
        buf.m_130130_(Math.max(0, minPerBuy));
        buf.m_130130_(Math.max(0, maxPerBuy));
    }

    public static CreateListingPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads follow the write order of encode:
        // view, price, stock, min, max.
        return new CreateListingPacket(ShopViewState.decode(buf), buf.readLong(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(CreateListingPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // A sender whose f_36096_ is not a ShopMenu gets no reply at all, since the menu
            // supplies the stack and pools create needs.
            if (!(player.f_36096_ instanceof ShopMenu menu)) {
                return;
            }
            ShopResult result = ShopServices.get(player).create(player, menu.inputStack(), message.stock,
                    message.unitPrice, message.minPerBuy, message.maxPerBuy, menu.escrowPools());
            ShopActionResultPacket.send(player, result, message.view);
        });
        context.setPacketHandled(true);
    }
}
