/*
 * A payload-free request from a client for that client's trade log. The decoded instance is unused
 * by handle. On the game thread, the handler builds a TradeLogDataPacket from the sender's
 * ShopServices state and the sender's m_20148_ value, then sends it back to that same player.
 */
package com.example.globalshop.feature.tradelog.net;

import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.network.ModNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server request for the sender's own trades; answered with a {@link TradeLogDataPacket}. */
public class RequestTradeLogPacket {

    public void encode(FriendlyByteBuf buf) {
    }

    public static RequestTradeLogPacket decode(FriendlyByteBuf buf) {
        return new RequestTradeLogPacket();
    }

    public static void handle(RequestTradeLogPacket message, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Queuing onto the game thread keeps the ShopServices read off the network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // Without a player sender there is nothing to key the log on, so the request is
            // dropped silently.
            if (sender == null) {
                return;
            }
            ModNetwork.sendToPlayer(sender, TradeLogDataPacket.build(ShopServices.get(sender), sender.m_20148_()));
        });
        // This is set right after queuing, so the packet counts as handled even if the queued work
        // later returns early.
        ctx.setPacketHandled(true);
    }
}
