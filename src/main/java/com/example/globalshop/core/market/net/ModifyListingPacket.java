/*
 * Carries an edit to an existing listing, named by its UUID, with a new price, stock and per-buy
 * limits, plus the view state to refresh. Encode writes the view, then the id, price and three
 * clamped counts, and decode reads them back in that order. The server handler passes these and
 * the f_36096_ ShopMenu's escrow pools to the shop service's modify call, then replies with
 * ShopActionResultPacket.
 */
package com.example.globalshop.core.market.net;

import com.example.globalshop.core.market.ShopResult;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.menu.ShopMenu;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Edit an existing listing's price/stock/limits, using the menu's escrow pools.
 */
public class ModifyListingPacket {

    private final ShopViewState view;
    private final UUID listingId;
    private final long unitPrice;
    private final int stock;
    private final int minPerBuy;
    private final int maxPerBuy;

    public ModifyListingPacket(ShopViewState view, UUID listingId, long unitPrice, int stock,
                               int minPerBuy, int maxPerBuy) {
        this.view = view;
        this.listingId = listingId;
        this.unitPrice = unitPrice;
        this.stock = stock;
        this.minPerBuy = minPerBuy;
        this.maxPerBuy = maxPerBuy;
    }

    public void encode(FriendlyByteBuf buf) {
        view.encode(buf);
        // The id sits right after the view; moving it here means moving the matching read in
        // decode.
        buf.m_130077_(listingId);
        buf.writeLong(unitPrice);
        // Counts are clamped to zero before writing, so a client-side -1 reaches the server as 0.
        buf.m_130130_(Math.max(0, stock));
        buf.m_130130_(Math.max(0, minPerBuy));
        buf.m_130130_(Math.max(0, maxPerBuy));
    }

    public static ModifyListingPacket decode(FriendlyByteBuf buf) {
        return new ModifyListingPacket(ShopViewState.decode(buf), buf.m_130259_(), buf.readLong(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(ModifyListingPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // Without a ShopMenu there are no escrow pools to pass, so the edit is dropped without
            // a reply.
            if (!(player.f_36096_ instanceof ShopMenu menu)) {
                return;
            }
            ShopResult result = ShopServices.get(player).modify(player, message.listingId,
                    message.unitPrice, message.stock, message.minPerBuy, message.maxPerBuy,
                    menu.escrowPools());
            ShopActionResultPacket.send(player, result, message.view);
        });
        context.setPacketHandled(true);
    }
}
