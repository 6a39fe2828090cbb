/*
 * Reports a change to one listing to every player with the auction tab open. Each packet holds the
 * listing's new top bid, bidder, end time and extension count as absolute values, plus an ended
 * flag and the server's current time. broadcast looks up each registered viewer and sends the same
 * packet to those online. encode and decode keep one field order, and handle hands the result to
 * ClientScreens on a client.
 */
package com.example.globalshop.feature.auction.net;

import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.auction.AuctionViewers;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → open-tab viewers: one listing's live state changed. Carries the absolute new values along
 * with the server's current time.
 */
public class AuctionUpdatePacket {

    private final UUID id;
    private final long topBid;
    private final String topBidderName;
    private final long endTimeMillis;
    /**
     * Taken from the server alongside endTimeMillis, so both times come from the same clock.
     */
    private final long serverNowMillis;
    private final int extensions;
    private final boolean ended;

    public AuctionUpdatePacket(UUID id, long topBid, String topBidderName, long endTimeMillis, long serverNowMillis, int extensions, boolean ended) {
        this.id = id;
        this.topBid = topBid;
        // A null bidder name becomes empty so encode can write it.
        this.topBidderName = topBidderName == null ? "" : topBidderName;
        this.endTimeMillis = endTimeMillis;
        this.serverNowMillis = serverNowMillis;
        this.extensions = extensions;
        this.ended = ended;
    }

    public UUID id() { return id; }
    public long topBid() { return topBid; }
    public String topBidderName() { return topBidderName; }
    public long endTimeMillis() { return endTimeMillis; }
    public long serverNowMillis() { return serverNowMillis; }
    public int extensions() { return extensions; }
    public boolean ended() { return ended; }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(id);
        buf.writeLong(topBid);
        // Bidder name capped at 32, matching decode.
        buf.m_130072_(topBidderName, 32);
        buf.writeLong(endTimeMillis);
        buf.writeLong(serverNowMillis);
        buf.m_130130_(extensions);
        buf.writeBoolean(ended);
    }

    public static AuctionUpdatePacket decode(FriendlyByteBuf buf) {
        // Arguments read in the order encode writes them; the order here must follow encode
        // exactly.
        return new AuctionUpdatePacket(buf.m_130259_(), buf.readLong(), buf.m_130136_(32), buf.readLong(),
                buf.readLong(), buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(AuctionUpdatePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Only acted on in a client environment.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientScreens.acceptAuctionUpdate(message);
            }
        });
        context.setPacketHandled(true);
    }

    /** Sends {@code update} to every still-online viewer with the auction tab open. */
    public static void broadcast(MinecraftServer server, AuctionUpdatePacket update) {
        // Viewers come from AuctionViewers for this server; an id whose player lookup returns null
        // is skipped.
        for (UUID id : AuctionViewers.watching(server)) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player != null) {
                ModNetwork.sendToPlayer(player, update);
            }
        }
    }
}
