package com.example.globalshop.core.market.net;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client→Server: ask for a refreshed page of the catalog with the given view state — sort cycle,
 * "mine" toggle, and page flips. Replies with a {@link ShopDataPacket} built for that view. The
 * view is sanitized on decode.
 */
public class RequestShopDataPacket {

    private final ShopViewState view;

    public RequestShopDataPacket(ShopViewState view) {
        this.view = view;
    }

    public ShopViewState view() {
        return view;
    }

    public void encode(FriendlyByteBuf buf) {
        view.encode(buf);
    }

    public static RequestShopDataPacket decode(FriendlyByteBuf buf) {
        return new RequestShopDataPacket(ShopViewState.decode(buf));
    }

    /**
     * Unlike the action packets, this does not require an open ShopMenu: any sending player gets a
     * page for the requested view. The view was already validated in decode.
     */
    public static void handle(RequestShopDataPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // build() clamps the page, so a stale page number is answered with the last valid
            // page.
            ShopDataPacket.send(player, message.view);
        });
        context.setPacketHandled(true);
    }
}
