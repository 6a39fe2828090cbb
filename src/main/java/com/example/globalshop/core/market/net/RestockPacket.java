/*
 * Carries a restock request for one listing, named by UUID, along with the view state to refresh.
 * The server handler passes the f_36096_ ShopMenu's escrow pools to the shop service's restock
 * call and returns the result through ShopActionResultPacket.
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

/** Restock a listing from the menu's escrow pools. */
public class RestockPacket {

    private final ShopViewState view;
    private final UUID listingId;

    public RestockPacket(ShopViewState view, UUID listingId) {
        this.view = view;
        this.listingId = listingId;
    }

    public void encode(FriendlyByteBuf buf) {
        view.encode(buf);
        buf.m_130077_(listingId);
    }

    public static RestockPacket decode(FriendlyByteBuf buf) {
        // Reads the view then the id, matching the write order in encode.
        return new RestockPacket(ShopViewState.decode(buf), buf.m_130259_());
    }

    public static void handle(RestockPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // A missing sender and a non-ShopMenu f_36096_ both end the request silently; neither
            // sends a result.
            if (!(player.f_36096_ instanceof ShopMenu menu)) {
                return;
            }
            ShopResult result = ShopServices.get(player).restock(player, message.listingId, menu.escrowPools());
            ShopActionResultPacket.send(player, result, message.view);
        });
        context.setPacketHandled(true);
    }
}
