/*
 * Carries one viewer's auction list snapshot from server to client. build filters the service's
 * active listings by name, sorts them and resolves each listing into a Row. It also reads the
 * viewer's wallet balance and held funds. encode and decode write and read the header, then a
 * count and each row's twelve fields, in one fixed order; a change to either side must be mirrored
 * in the other. On the client, handle passes the decoded packet to ClientScreens.
 */
package com.example.globalshop.feature.auction.net;

import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.feature.auction.AuctionListing;
import com.example.globalshop.feature.auction.AuctionService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the live auction list for one viewer, pre-filtered and pre-sorted on the server,
 * along with the viewer's wallet balance and the funds held for them.
 */
public class AuctionDataPacket {

    /**
     * Sort codes; build treats any value other than ENDING_SOONEST as NEWEST.
     */
    public static final class AuctionSort {
        public static final int ENDING_SOONEST = 0;
        public static final int NEWEST = 1;

        private AuctionSort() {
        }
    }

    /** The listing fields the client renders, already resolved for this viewer. */
    public record Row(UUID id, ItemStack item, String sellerName, boolean mine, long startPrice, long minIncrement,
                      long topBid, String topBidderName, boolean hasBid, long buyoutPrice, long endTimeMillis,
                      int extensions) {
    }

    private final long serverNowMillis;
    private final long viewerBalance;
    private final long viewerHeld;
    private final String query;
    private final int sort;
    private final List<Row> rows;

    public AuctionDataPacket(long serverNowMillis, long viewerBalance, long viewerHeld, String query, int sort, List<Row> rows) {
        this.serverNowMillis = serverNowMillis;
        this.viewerBalance = viewerBalance;
        this.viewerHeld = viewerHeld;
        // query defaults to empty so encode never writes null.
        this.query = query == null ? "" : query;
        this.sort = sort;
        // Copied into an unmodifiable list, so callers cannot change the packet's rows afterwards;
        // List.copyOf also rejects null rows.
        this.rows = List.copyOf(rows);
    }

    public long serverNowMillis() { return serverNowMillis; }
    public long viewerBalance() { return viewerBalance; }
    public long viewerHeld() { return viewerHeld; }
    public String query() { return query; }
    public int sort() { return sort; }
    public List<Row> rows() { return rows; }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(serverNowMillis);
        buf.writeLong(viewerBalance);
        buf.writeLong(viewerHeld);
        // Text caps: 64 for the query here, 32 for seller and bidder names below; decode uses the
        // same caps.
        buf.m_130072_(query, 64);
        buf.m_130130_(sort);
        // The row count is written before the rows so decode can size its list and know when to
        // stop.
        buf.m_130130_(rows.size());
        for (Row row : rows) {
            buf.m_130077_(row.id());
            buf.m_130055_(row.item());
            buf.m_130072_(row.sellerName(), 32);
            buf.writeBoolean(row.mine());
            buf.writeLong(row.startPrice());
            buf.writeLong(row.minIncrement());
            buf.writeLong(row.topBid());
            buf.m_130072_(row.topBidderName(), 32);
            buf.writeBoolean(row.hasBid());
            buf.writeLong(row.buyoutPrice());
            buf.writeLong(row.endTimeMillis());
            buf.m_130130_(row.extensions());
        }
    }

    public static AuctionDataPacket decode(FriendlyByteBuf buf) {
        long now = buf.readLong();
        long balance = buf.readLong();
        long held = buf.readLong();
        String query = buf.m_130136_(64);
        int sort = buf.m_130242_();
        int size = buf.m_130242_();
        // Presized from the count read off the buffer.
        List<Row> rows = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Arguments are evaluated left to right, which matches the field order encode writes;
            // reordering them would misread every later field.
            rows.add(new Row(buf.m_130259_(), buf.m_130267_(), buf.m_130136_(32), buf.readBoolean(), buf.readLong(),
                    buf.readLong(), buf.readLong(), buf.m_130136_(32), buf.readBoolean(), buf.readLong(), buf.readLong(),
                    buf.m_130242_()));
        }
        return new AuctionDataPacket(now, balance, held, query, sort, rows);
    }

    public static void handle(AuctionDataPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Only acted on in a client environment.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientScreens.acceptAuctionList(message);
            }
        });
        context.setPacketHandled(true);
    }

    /** Builds the snapshot for {@code viewer} from the live listings, applying query + sort. */
    public static AuctionDataPacket build(AuctionService service, ServerPlayer viewer, String query, int sort) {
        long now = service.serverNow();
        // The query is trimmed and lower-cased with Locale.ROOT, so "  Dia " becomes "dia" and
        // matches an item named "Diamond Sword".
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);

        // removeIf and sort below change this list in place, so active() must return a list that
        // can be modified.
        List<AuctionListing> matched = service.active();
        // An empty needle keeps every listing; otherwise a listing stays only if its lower-cased
        // item name contains the needle.
        matched.removeIf(auction -> !needle.isEmpty()
                && !auction.item().m_41786_().getString().toLowerCase(Locale.ROOT).contains(needle));
        if (sort == AuctionSort.ENDING_SOONEST) {
            // Earliest end time first; the else branch puts the newest createdAt first.
            matched.sort(Comparator.comparingLong(AuctionListing::endTimeMillis));
        } else {
            matched.sort(Comparator.comparingLong(AuctionListing::createdAt).reversed());
        }

        List<Row> rows = new ArrayList<>(matched.size());
        for (AuctionListing auction : matched) {
            rows.add(new Row(auction.id(), auction.item(), auction.sellerName(),
                    auction.sellerId().equals(viewer.m_20148_()), auction.startPrice(), auction.minIncrement(),
                    auction.topBid(), auction.topBidderName(), auction.hasBid(), auction.buyoutPrice(),
                    auction.endTimeMillis(), auction.extensions()));
        }

        // The balance comes from the economy service for the viewer's server, and held funds come
        // from the auction service.
        long balance = EconomyServices.get(viewer.m_20194_()).getBalance(viewer.m_20148_());
        // The packet echoes the normalized needle, not the raw query text.
        return new AuctionDataPacket(now, balance, service.heldFor(viewer.m_20148_()), needle, sort, rows);
    }
}
