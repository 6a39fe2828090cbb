/*
 * Carries the server's answer to a shop action back to the client: the ShopResult plus a full
 * ShopDataPacket refresh. Send builds that refresh from the request's view state, so view and page
 * checks run on the server before anything goes out. On the client, handle queues the message for
 * ClientShopCache.acceptResult.
 */
package com.example.globalshop.core.market.net;

import com.example.globalshop.GlobalShop;
import com.example.globalshop.core.client.ClientShopCache;
import com.example.globalshop.core.market.ShopResult;
import com.example.globalshop.core.network.ModNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server→Client: the outcome of a shop action, plus a refreshed catalog view targeted at the
 * freshly-validated page. The client hands the message to the cache.
 */
public class ShopActionResultPacket {

    private final ShopResult result;
    private final ShopDataPacket refresh;

    public ShopActionResultPacket(ShopResult result, ShopDataPacket refresh) {
        this.result = result;
        this.refresh = refresh;
    }

    public ShopResult result() {
        return result;
    }

    public ShopDataPacket refresh() {
        return refresh;
    }

    public void encode(FriendlyByteBuf buf) {
        // The result goes first and the refresh follows; decode reads the two in the same order.
        buf.m_130068_(result);
        refresh.encode(buf);
    }

    public static ShopActionResultPacket decode(FriendlyByteBuf buf) {
        ShopResult result = buf.m_130066_(ShopResult.class);
        ShopDataPacket refresh = ShopDataPacket.decode(buf);
        return new ShopActionResultPacket(result, refresh);
    }

    public static void handle(ShopActionResultPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The cache is updated from the work queue rather than inside the network callback.
        context.enqueueWork(() -> ClientShopCache.acceptResult(message));
        context.setPacketHandled(true);
    }

    /** Send {@code result} together with a refreshed {@link ShopDataPacket} built for {@code view}. */
    public static void send(ServerPlayer viewer, ShopResult result, ShopViewState view) {
        // Refusals are only logged at debug level; the client gets the result and refresh either
        // way.
        if (!result.isSuccess()) {
            GlobalShop.LOGGER.debug("globalshop: {} refused for {} ({})", result,
                    viewer.m_36316_().getName(), view.query());
        }
        // ShopDataPacket.build validates the view and clamps its page, so a request for page 9 of
        // a 3-page catalog comes back as page 2.
        ModNetwork.sendToPlayer(viewer, new ShopActionResultPacket(result, ShopDataPacket.build(viewer, view)));
    }
}
