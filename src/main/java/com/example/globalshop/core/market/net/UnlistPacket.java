/*
 * Carries a player's request to unlist one listing, along with the ShopViewState it was sent from.
 * encode writes the view and then the UUID, and decode reads them back in that same order. handle
 * queues the work and drops the request when there is no sending player or when the sender's
 * f_36096_ is not a ShopMenu. Otherwise it asks the ShopServices for that sender to unlist the
 * listing and sends the result back with the original view.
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

public class UnlistPacket {
    private final ShopViewState view;
    private final UUID listingId;

    public UnlistPacket(ShopViewState view, UUID listingId) {
        this.view = view;
        this.listingId = listingId;
    }

    public void encode(FriendlyByteBuf buf) {
        view.encode(buf);
        buf.m_130077_(this.listingId);
    }

    public static UnlistPacket decode(FriendlyByteBuf buf) {
        // Argument order matters here: ShopViewState.decode must consume its bytes before the UUID
        // is read.
        return new UnlistPacket(ShopViewState.decode(buf), buf.m_130259_());
    }

    public static void handle(UnlistPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                return;
            }
            if (!(sender.f_36096_ instanceof ShopMenu)) {
                return;
            }
            ShopResult result = ShopServices.get(sender).unlist(sender, message.listingId);
            ShopActionResultPacket.send(sender, result, message.view);
        });
        // The packet is marked handled at once, while the queued work runs later, so this line
        // does not wait for the unlist outcome.
        context.setPacketHandled(true);
    }
}
