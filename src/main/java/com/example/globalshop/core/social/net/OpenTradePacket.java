/*
 * An empty client-to-server message that opens the trade menu for the player who sent it. encode
 * writes nothing and decode returns a new instance, so no data crosses the wire. handle queues the
 * work on the game thread, which opens a TradeMenu under a translated title.
 */
package com.example.globalshop.core.social.net;

import com.example.globalshop.core.menu.TradeMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraftforge.network.NetworkEvent;

/** C → S: open the trade window, as {@code /globalshop trade open} does. */
public class OpenTradePacket {

    public void encode(FriendlyByteBuf buf) {
    }

    public static OpenTradePacket decode(FriendlyByteBuf buf) {
        return new OpenTradePacket();
    }

    public static void handle(OpenTradePacket m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The menu is opened inside enqueueWork so it runs on the game thread and not on the
        // network thread that delivered the packet.
        c.enqueueWork(() -> {
            ServerPlayer sender = c.getSender();
            // There is no sending player here, so there is no one to open the menu for.
            if (sender == null) return;
            sender.m_5893_(new SimpleMenuProvider(
                    (id, inv, pl) -> new TradeMenu(id, inv),
                    Component.m_237115_("globalshop.trade.title")));
        });
        // This marks the packet handled as soon as the work is queued, before the lambda has run.
        c.setPacketHandled(true);
    }
}
