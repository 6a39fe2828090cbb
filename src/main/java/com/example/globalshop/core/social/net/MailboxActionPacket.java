/*
 * Sends a mail id and a delete flag to the server. There the handler either deletes or claims that
 * mail through the sender's ShopService and reports the outcome in chat. It then pushes a fresh
 * inbox snapshot back, whichever branch ran.
 */
package com.example.globalshop.core.social.net;

import com.example.globalshop.core.market.ShopResult;
import com.example.globalshop.core.market.ShopService;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.network.ModNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C → S: claim or destroy one mail. */
public class MailboxActionPacket {
    private final long mailId;
    private final boolean delete; // false = claim

    public MailboxActionPacket(long mailId, boolean delete) {
        this.mailId = mailId;
        this.delete = delete;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130103_(mailId);
        buf.writeBoolean(delete);
    }

    public static MailboxActionPacket decode(FriendlyByteBuf buf) {
        return new MailboxActionPacket(buf.m_130258_(), buf.readBoolean());
    }

    public static void handle(MailboxActionPacket m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sender = c.getSender();
            // Packets with no sending player are dropped before any service call.
            if (sender == null) return;
            ShopService shop = ShopServices.get(sender);
            if (m.delete) {
                // Deletion is keyed by the sender's UUID and the mail id; a delete that removes
                // nothing sends no chat message, but the inbox is still refreshed below.
                boolean removed = shop.deleteMail(sender.m_20148_(), m.mailId);
                if (removed) sender.m_213846_(Component.m_237115_("globalshop.mail.deleted"));
            } else {
                // Claim takes the ServerPlayer itself rather than its UUID; on failure the player
                // sees the result's own translation key.
                ShopResult r = shop.claimMail(sender, m.mailId);
                sender.m_213846_(r.isSuccess()
                        ? Component.m_237115_("globalshop.mail.claimed")
                        : Component.m_237115_(r.translationKey()));
            }
            // Runs after both branches, on success or failure, so the client's list follows the
            // service after every action.
            ModNetwork.sendToPlayer(sender, MailboxDataPacket.build(shop, sender.m_20148_()));
        });
        c.setPacketHandled(true);
    }
}
