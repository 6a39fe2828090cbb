/*
 * Carries a buy request: the view state, the listing's UUID and a quantity. The server handler
 * checks the sender and that f_36096_ is a ShopMenu, asks the shop service to purchase, and
 * replies with ShopActionResultPacket carrying the outcome and a page rebuilt for the view.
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
 * Buy a quantity from a listing, identified by its id. Ignored unless the shop menu is open.
 */
public class PurchasePacket {

    private final ShopViewState view;
    private final UUID listingId;
    private final int quantity;

    public PurchasePacket(ShopViewState view, UUID listingId, int quantity) {
        this.view = view;
        this.listingId = listingId;
        this.quantity = quantity;
    }

    public void encode(FriendlyByteBuf buf) {
        view.encode(buf);
        buf.m_130077_(listingId);
        // A negative quantity is sent as 0; whether 0 is refused is left to the shop service.
        buf.m_130130_(Math.max(0, quantity));
    }

    public static PurchasePacket decode(FriendlyByteBuf buf) {
        return new PurchasePacket(ShopViewState.decode(buf), buf.m_130259_(), buf.m_130242_());
    }

    public static void handle(PurchasePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // A purchase uses nothing from the menu, so the pattern binds no variable; the check
            // only gates the request.
            if (!(player.f_36096_ instanceof ShopMenu)) {
                return;
            }
            ShopResult result = ShopServices.get(player).purchase(player, message.listingId, message.quantity);
            ShopActionResultPacket.send(player, result, message.view);
        });
        context.setPacketHandled(true);
    }
}
