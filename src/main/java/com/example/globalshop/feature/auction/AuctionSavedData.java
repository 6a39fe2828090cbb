package com.example.globalshop.feature.auction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every stored auction, with the item still inside it, persisted in the overworld's saved data.
 */
public class AuctionSavedData extends SavedData {

    public static final String DATA_NAME = "globalshop_auctions";

    private static final String TAG_AUCTIONS = "Auctions";

    /**
     * Insertion-ordered, so saving and listing keep the order in which auctions were added or
     * loaded.
     */
    private final Map<UUID, AuctionListing> auctions = new LinkedHashMap<>();

    public static AuctionSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(AuctionSavedData::load, AuctionSavedData::new, DATA_NAME);
    }

    /**
     * Builds a detached copy of the stored data by saving the current store and loading it again.
     */
    public static AuctionSavedData reload(MinecraftServer server) {
        // A round trip through the saved form. Edits to the copy never reach the stored data, and
        // listings that fail to load are absent from it.
        return load(get(server).m_7176_(new CompoundTag()));
    }

    public static AuctionSavedData load(CompoundTag tag) {
        AuctionSavedData data = new AuctionSavedData();
        ListTag list = tag.m_128437_(TAG_AUCTIONS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            AuctionListing listing = AuctionListing.load(list.m_128728_(i));
            if (listing != null) {
                // A later entry with a duplicate id replaces the earlier one.
                data.auctions.put(listing.id(), listing);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (AuctionListing listing : auctions.values()) {
            list.add(listing.save());
        }
        tag.m_128365_(TAG_AUCTIONS, list);
        return tag;
    }

    /** Every auction regardless of state. */
    public Collection<AuctionListing> all() {
        // A new list, but the listings in it are the stored objects themselves. Changing them
        // edits the store without the m_77762_ call that put and remove make.
        return new ArrayList<>(auctions.values());
    }

    /** Only auctions in the {@code ACTIVE} state. */
    public List<AuctionListing> active() {
        List<AuctionListing> open = new ArrayList<>();
        for (AuctionListing listing : auctions.values()) {
            if (listing.state() == AuctionListing.State.ACTIVE) {
                open.add(listing);
            }
        }
        return open;
    }

    @Nullable
    public AuctionListing byId(UUID id) {
        return auctions.get(id);
    }

    public void put(AuctionListing listing) {
        // Replaces any listing with the same id.
        auctions.put(listing.id(), listing);
        m_77762_();
    }

    /** Drops a listing outright. Only safe once {@link AuctionListing#isFinished} holds. */
    public boolean remove(UUID id) {
        if (auctions.remove(id) != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    public int size() {
        return auctions.size();
    }

    /** How many active auctions this player is currently running. */
    public int openCountFor(UUID sellerId) {
        int count = 0;
        for (AuctionListing listing : auctions.values()) {
            if (listing.state() == AuctionListing.State.ACTIVE && listing.sellerId().equals(sellerId)) {
                count++;
            }
        }
        return count;
    }

    /** Money the auction system is holding on players' behalf, summed over every listing. */
    public long heldTotal() {
        long total = 0L;
        for (AuctionListing listing : auctions.values()) {
            total += heldBy(listing);
        }
        return total;
    }

    /**
     * Money held on one listing's behalf at this instant: the top bid, unless the listing has no bid,
     * has expired, or has already been paid out.
     */
    public static long heldBy(AuctionListing listing) {
        if (!listing.hasBid()) {
            return 0L;
        }
        // An expired listing never counts as holding money, even if a bid is still recorded.
        if (listing.state() == AuctionListing.State.EXPIRED) {
            return 0L;
        }
        // A sold listing holds its top bid until it is marked paid out.
        return listing.paidOut() ? 0L : listing.topBid();
    }

    /** How much one player currently has held here: the held top bid on each auction they lead. */
    public long heldFor(UUID bidderId) {
        long total = 0L;
        for (AuctionListing listing : auctions.values()) {
            // Counts only listings this bidder currently leads; outbid amounts were already handed
            // back by applyBid.
            if (listing.hasBid() && bidderId.equals(listing.topBidderId())) {
                total += heldBy(listing);
            }
        }
        return total;
    }

    /**
     * Checks the invariants a correct implementation can never violate and returns one complaint per
     * violation found.
     */
    public List<String> audit() {
        // Reports only and changes nothing.
        List<String> complaints = new ArrayList<>();
        for (AuctionListing listing : auctions.values()) {
            if (listing.hasBid() && listing.topBid() <= 0L) {
                complaints.add(listing.id() + ": has a bidder but no held money");
            }
            if (!listing.hasBid() && listing.topBid() != 0L) {
                complaints.add(listing.id() + ": holds money with no bidder");
            }
            if (listing.topBid() < 0L) {
                complaints.add(listing.id() + ": negative held money");
            }
            if (listing.state() == AuctionListing.State.SOLD && !listing.hasBid()) {
                complaints.add(listing.id() + ": sold with no bidder");
            }
            if (listing.state() == AuctionListing.State.EXPIRED && listing.hasBid()) {
                complaints.add(listing.id() + ": expired while holding a bid");
            }
            // item() returns a copy, so this costs one stack copy per listing.
            if (listing.item().m_41619_()) {
                complaints.add(listing.id() + ": holds no item");
            }
            if (listing.paidOut() && listing.state() != AuctionListing.State.SOLD) {
                complaints.add(listing.id() + ": paid out without a sale");
            }
        }
        return complaints;
    }
}
