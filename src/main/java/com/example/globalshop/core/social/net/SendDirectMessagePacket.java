/*
 * Sends a private message to a partner. The handler passes it to SocialService.send, reports a
 * failure in chat, and then sends the sender a fresh conversation snapshot either way.
 */
package com.example.globalshop.core.social.net;

import com.example.globalshop.core.market.ShopResult;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.social.SocialService;
import com.example.globalshop.core.social.SocialServices;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C → S: private message to a conversation partner. */
public class SendDirectMessagePacket {
    private final UUID partnerId;
    private final String text;

    public SendDirectMessagePacket(UUID partnerId, String text) {
        this.partnerId = partnerId;
        // Null text becomes an empty string, so encode never writes null.
        this.text = text == null ? "" : text;
    }

    public UUID partnerId() { return partnerId; }

    public String text() { return text; }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(partnerId);
        // The limit 264 must match decode; it is written out here, apart from the
        // DirectMessage.MAX_LENGTH that ConversationDataPacket uses for text.
        buf.m_130072_(text, 264);
    }

    public static SendDirectMessagePacket decode(FriendlyByteBuf buf) {
        return new SendDirectMessagePacket(buf.m_130259_(),
                buf.m_130136_(264));
    }

    public static void handle(SendDirectMessagePacket m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sender = c.getSender();
            if (sender == null) return;
            SocialService social = SocialServices.get(sender);
            // The text goes to the service as decoded; the handler itself checks only that a
            // sender exists.
            ShopResult r = social.send(sender, m.partnerId, m.text);
            // Only a failure is reported in chat; on success the refreshed thread is the sole
            // feedback.
            if (!r.isSuccess()) {
                sender.m_213846_(Component.m_237115_(r.translationKey()));
            }
            // The thread is re-sent on success and failure alike, so the client sees the new line
            // or the unchanged thread.
            ModNetwork.sendToPlayer(sender, ConversationDataPacket.build(social, sender, m.partnerId));
        });
        c.setPacketHandled(true);
    }
}
