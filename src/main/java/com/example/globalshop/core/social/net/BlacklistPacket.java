/*
 * Carries an item id and an add flag from client to server, where the handler checks the sender,
 * validates the id against the Forge item registry, blocks or unblocks the item in the sender's
 * ShopServices instance, and answers with a success result showing the blacklist view.
 */
package com.example.globalshop.core.social.net;

import com.example.globalshop.core.market.ShopResult;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.market.net.ShopActionResultPacket;
import com.example.globalshop.core.market.net.ShopViewState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Client → server: add ({@code add=true}) or remove an item from the shop blacklist. Requires permission level 2. */
public class BlacklistPacket {
    private final String itemId;
    private final boolean add;

    public BlacklistPacket(String itemId, boolean add) { this.itemId = itemId; this.add = add; }

    /**
     * Writes the id before the flag with limit 128, and decode reads them in that same order with
     * the same limit.
     */
    public void encode(FriendlyByteBuf buf) { buf.m_130072_(itemId, 128); buf.writeBoolean(add); }

    public static BlacklistPacket decode(FriendlyByteBuf buf) {
        return new BlacklistPacket(buf.m_130136_(128), buf.readBoolean());
    }

    public static void handle(BlacklistPacket m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sender = c.getSender();
            // A missing sender, or one failing the level-2 check, is dropped with no reply at all.
            if (sender == null || !sender.m_20310_(2)) return;
            ResourceLocation id = ResourceLocation.m_135820_(m.itemId);
            // Text that does not parse, or names no registered item, is ignored silently, so the
            // client gets no result packet.
            if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) return;
            // id.toString() is passed on rather than the raw m.itemId text.
            if (m.add) ShopServices.get(sender).blockItem(id.toString());
            else ShopServices.get(sender).unblockItem(id.toString());
            // SUCCESS is sent without looking at what blockItem or unblockItem did.
            ShopActionResultPacket.send(sender, ShopResult.SUCCESS, ShopViewState.INITIAL.withBlacklist(true));
        });
        c.setPacketHandled(true);
    }
}
