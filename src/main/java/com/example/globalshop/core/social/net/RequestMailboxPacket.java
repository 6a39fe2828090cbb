/*
 * An empty request from the client whose reply is built on the server. The handler waits for the
 * game thread, then builds a MailboxDataPacket from the sender's ShopServices state and the
 * sender's m_20148_ value. It sends that packet back only to the sender.
 */
package com.example.globalshop.core.social.net;

import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.network.ModNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C → S: ask for the sender's mailbox; answered with a {@link MailboxDataPacket}. */
public class RequestMailboxPacket {

    public void encode(FriendlyByteBuf buf) {
    }

    public static RequestMailboxPacket decode(FriendlyByteBuf buf) {
        return new RequestMailboxPacket();
    }

    public static void handle(RequestMailboxPacket m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The reply is built inside enqueueWork so that ShopServices is read on the game thread.
        c.enqueueWork(() -> {
            ServerPlayer sender = c.getSender();
            // With no player behind the packet, no reply is sent.
            if (sender == null) return;
            ModNetwork.sendToPlayer(sender, MailboxDataPacket.build(ShopServices.get(sender), sender.m_20148_()));
        });
        c.setPacketHandled(true);
    }
}
