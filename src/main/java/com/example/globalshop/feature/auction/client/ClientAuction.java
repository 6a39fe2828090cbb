package com.example.globalshop.feature.auction.client;

import com.example.globalshop.feature.auction.net.AuctionDataPacket;
import com.example.globalshop.feature.auction.net.AuctionUpdatePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

/** Process-lifetime client-side auction snapshot used by the screen; the
 *  server is authoritative. Also tracks the client↔server clock offset so
 *  countdowns tick smoothly between packets. */
public final class ClientAuction {
    private ClientAuction() {}

    /** serverNow − clientNow, refreshed from every packet. */
    private static long offsetMillis;
    /** The last full snapshot received. */
    private static AuctionDataPacket data;
    /** The last snapshot's listing, held separately so per-auction deltas can
     *  patch it between full refreshes. */
    private static List<AuctionDataPacket.Row> rows = new ArrayList<>();

    /**
     * Example: a packet stamped 10000 arriving at client time 9000 gives an offset of 1000, so
     * serverNow runs 1000 ahead of the local clock.
     */
    public static long serverNow() {
        return System.currentTimeMillis() + offsetMillis;
    }

    /** Current serverNow - clientNow offset. */
    public static long offsetMillis() { return offsetMillis; }

    private static void calibrate(long atServerNow) {
        offsetMillis = atServerNow - System.currentTimeMillis();
    }

    @Nullable public static AuctionDataPacket data() { return data; }

    /**
     * This is the live list, not a copy. Row updates mutate it in place, and a full packet
     * replaces it.
     */
    public static List<AuctionDataPacket.Row> rows() { return rows; }

    /** Viewer balance patched locally between full packets.
     *  -1 means "trust the packet". */
    private static long balanceOverride = -1L;

    public static long balance() {
        // Any value of 0 or more is a real override, including 0; only the -1 sentinel defers to
        // the packet.
        return balanceOverride >= 0 ? balanceOverride : (data == null ? 0 : data.viewerBalance());
    }

    public static void overrideBalance(long balance) {
        balanceOverride = balance;
    }

    public static long held() {
        return data == null ? 0 : data.viewerHeld();
    }

    public static void accept(AuctionDataPacket packet) {
        calibrate(packet.serverNowMillis());
        data = packet;
        // The list is copied so that removeIf and set below never touch the packet's own list.
        rows = new ArrayList<>(packet.rows());
        balanceOverride = -1L; // the packet's balance is authoritative again
    }

    /** Merge a per-auction delta into the snapshot. */
    public static void accept(AuctionUpdatePacket update) {
        calibrate(update.serverNowMillis());
        if (update.ended()) {
            // Ended auctions are removed outright; an unknown id is a no-op.
            rows.removeIf(r -> r.id().equals(update.id()));
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            AuctionDataPacket.Row old = rows.get(i);
            if (old.id().equals(update.id())) {
                // Only the bid, end time and extensions come from the delta. hasBid is derived as
                // topBid > 0, so a top bid of 0 reads as no bid.
                rows.set(i, new AuctionDataPacket.Row(
                        old.id(), old.item(), old.sellerName(), old.mine(),
                        old.startPrice(), old.minIncrement(),
                        update.topBid(), update.topBidderName(), update.topBid() > 0,
                        old.buyoutPrice(), update.endTimeMillis(), update.extensions()));
                return;
            }
        }
        // Unknown auction: nothing to merge.
    }

    /** Milliseconds left on a row, from the client's synced clock. */
    public static long remainingMillis(AuctionDataPacket.Row row) {
        return row.endTimeMillis() - serverNow();
    }

    /** Human countdown: "45s", "12:05", "1:23:44". */
    public static String formatRemaining(long millis) {
        // Examples: 45999 ms gives "45s", 725000 ms gives "12:05", and 5024000 ms gives "1:23:44".
        if (millis <= 0) return "0s";
        // Truncates, so 999 ms still shows "0s".
        long seconds = millis / 1000;
        if (seconds < 60) return seconds + "s";
        long minutes = seconds / 60;
        seconds %= 60;
        if (minutes < 60) return String.format("%d:%02d", minutes, seconds);
        long hours = minutes / 60;
        minutes %= 60;
        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    public static void clear() {
        data = null;
        rows = new ArrayList<>();
        offsetMillis = 0;
        // Back to the "trust the packet" sentinel, matching a fresh start.
        balanceOverride = -1L;
    }

    @Nullable
    public static AuctionDataPacket.Row rowById(UUID id) {
        // A linear scan over at most one snapshot's rows.
        for (AuctionDataPacket.Row row : rows) if (row.id().equals(id)) return row;
        return null;
    }
}
