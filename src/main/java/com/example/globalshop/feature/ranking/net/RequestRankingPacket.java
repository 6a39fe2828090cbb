/*
 * A payload-free ranking request from a client. On the game thread, the handler asks ShopServices
 * for the ranking as seen by the sending player and wraps it in a RankingDataPacket. The reply
 * goes to that player alone; other players receive nothing.
 */
package com.example.globalshop.feature.ranking.net;

import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.network.ModNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server request for the ranking; answered with a {@link RankingDataPacket}. */
public class RequestRankingPacket {

    public void encode(FriendlyByteBuf buf) {
    }

    public static RequestRankingPacket decode(FriendlyByteBuf buf) {
        return new RequestRankingPacket();
    }

    public static void handle(RequestRankingPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Work is deferred to the game thread; the handler itself only queues it and marks the
        // packet handled.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // A packet with no player sender produces no reply at all.
            if (sender == null) {
                return;
            }
            // The ranking is computed per request, so each request gets the current state at the
            // moment it runs.
            ModNetwork.sendToPlayer(sender, RankingDataPacket.build(ShopServices.ranking(sender)));
        });
        context.setPacketHandled(true);
    }
}
