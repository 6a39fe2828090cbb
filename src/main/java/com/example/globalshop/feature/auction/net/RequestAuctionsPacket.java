/*
 * Lets a client open or refresh its auction view, or close it. Opening registers the sender in
 * AuctionViewers, so later AuctionUpdatePacket broadcasts reach them. It then sends a filtered and
 * sorted AuctionDataPacket. Closing only removes the registration and sends nothing back.
 */
package com.example.globalshop.feature.auction.net;

import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.auction.AuctionService;
import com.example.globalshop.feature.auction.AuctionServices;
import com.example.globalshop.feature.auction.AuctionViewers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: "send me the auction list now" — or stop watching it. */
public class RequestAuctionsPacket {

    private final String query;
    private final int sort;
    /** {@code true} when the auction tab is opening/refreshing; {@code false} when it closed. */
    private final boolean open;

    public RequestAuctionsPacket(String query, int sort, boolean open) {
        // A null query becomes empty so encode can write it; build trims and normalizes it later.
        this.query = query == null ? "" : query;
        this.sort = sort;
        this.open = open;
    }

    public void encode(FriendlyByteBuf buf) {
        // Query capped at 64 on both sides, the same cap AuctionDataPacket uses when echoing it
        // back.
        buf.m_130072_(query, 64);
        buf.m_130130_(sort);
        buf.writeBoolean(open);
    }

    public static RequestAuctionsPacket decode(FriendlyByteBuf buf) {
        return new RequestAuctionsPacket(buf.m_130136_(64), buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(RequestAuctionsPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // A close removes the viewer and returns before any list is built.
            if (!message.open) {
                AuctionViewers.close(player.m_20194_(), player.m_20148_());
                return;
            }
            // Registration happens before the snapshot is built, so a refresh also keeps the
            // player in the viewer set.
            AuctionViewers.open(player.m_20194_(), player.m_20148_());
            AuctionService service = AuctionServices.get(player);
            ModNetwork.sendToPlayer(player, AuctionDataPacket.build(service, player, message.query, message.sort));
        });
        context.setPacketHandled(true);
    }
}
