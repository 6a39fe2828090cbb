/*
 * Asks the server for a conversation snapshot. The handler finds the sender's SocialService and
 * replies with ConversationDataPacket.build for the given partner, which also hands the current
 * offer to an open TradeMenu.
 */
package com.example.globalshop.core.social.net;

import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.social.SocialService;
import com.example.globalshop.core.social.SocialServices;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C → S: open (or refresh) the conversation thread with a partner. */
public class RequestConversationPacket {
    private final UUID partnerId;

    public RequestConversationPacket(UUID partnerId) { this.partnerId = partnerId; }

    public UUID partnerId() { return partnerId; }

    public void encode(FriendlyByteBuf buf) { buf.m_130077_(partnerId); }

    public static RequestConversationPacket decode(FriendlyByteBuf buf) {
        return new RequestConversationPacket(buf.m_130259_());
    }

    public static void handle(RequestConversationPacket m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sender = c.getSender();
            // Packets with no sending player are dropped with no reply.
            if (sender == null) return;
            SocialService social = SocialServices.get(sender);
            // partnerId goes to build unchecked, so whatever the service reports for an unknown id
            // is what the client is sent.
            ModNetwork.sendToPlayer(sender, ConversationDataPacket.build(social, sender, m.partnerId));
        });
        c.setPacketHandled(true);
    }
}
