/*
 * Asks the server to remove every listing the sender owns, carrying only the view state to
 * refresh. The handler calls the shop service's unlistAll, turns the removed count into a
 * ShopResult, then sends that result with a refresh and afterwards a second standalone catalog
 * page, both built from the same view.
 */
package com.example.globalshop.core.market.net;

import com.example.globalshop.core.market.ShopResult;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.menu.ShopMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Unlist all of the sender's listings. */
public class UnlistAllPacket {

    private final ShopViewState view;

    public UnlistAllPacket(ShopViewState view) {
        this.view = view;
    }

    public void encode(FriendlyByteBuf buf) {
        view.encode(buf);
    }

    public static UnlistAllPacket decode(FriendlyByteBuf buf) {
        return new UnlistAllPacket(ShopViewState.decode(buf));
    }

    public static void handle(UnlistAllPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // Unlisting uses nothing from the menu, so the pattern binds no variable; it only
            // requires f_36096_ to be a ShopMenu.
            if (!(player.f_36096_ instanceof ShopMenu)) {
                return;
            }
            int removed = ShopServices.get(player).unlistAll(player);
            // Nothing removed is reported as NOT_THE_OWNER.
            ShopActionResultPacket.send(player, removed > 0 ? ShopResult.SUCCESS : ShopResult.NOT_THE_OWNER,
                    message.view);
            // This page follows the result packet, so the client receives the catalog twice for
            // one unlist.
            ShopDataPacket.send(player, message.view);
        });
        context.setPacketHandled(true);
    }
}
