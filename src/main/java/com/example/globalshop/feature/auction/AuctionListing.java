package com.example.globalshop.feature.auction;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * One auction: a seller lists an item with a starting price and an end time, and players bid against
 * each other until time runs out or someone buys it out.
 *
 * <p>The listing holds the item itself. Only the current top bid is held as money at any time; when a
 * bid is replaced, the previous top bid is handed back to the caller for refunding.</p>
 */
public final class AuctionListing {

    /**
     * These keys are the saved format. Renaming one makes existing saves read as missing for that
     * field.
     */
    private static final String TAG_ID = "Id";
    private static final String TAG_SELLER = "Seller";
    private static final String TAG_SELLER_NAME = "SellerName";
    private static final String TAG_ITEM = "Item";
    private static final String TAG_START = "StartPrice";
    private static final String TAG_INCREMENT = "MinIncrement";
    private static final String TAG_BUYOUT = "BuyoutPrice";
    private static final String TAG_CREATED = "CreatedAt";
    private static final String TAG_ENDS = "EndsAt";
    private static final String TAG_TOP_BIDDER = "TopBidder";
    private static final String TAG_TOP_BIDDER_NAME = "TopBidderName";
    private static final String TAG_TOP_BID = "TopBid";
    private static final String TAG_STATE = "State";
    private static final String TAG_ITEM_DELIVERED = "ItemDelivered";
    private static final String TAG_PAID_OUT = "PaidOut";
    private static final String TAG_EXTENSIONS = "Extensions";

    /**
     * A late call to {@link #applySnipeWindow} within this window before the end extends the auction,
     * so nobody can be sniped by a bid that lands a heartbeat before close.
     */
    public static final long SNIPE_WINDOW_MILLIS = 30_000L;

    /** How far, measured from "now", each late bid pushes the ending out to. */
    public static final long SNIPE_RESET_MILLIS = 30_000L;

    /**
     * Saved by name. A renamed or unknown name loads as ACTIVE.
     */
    public enum State {
        /** On auction. */
        ACTIVE,
        /** Sold to a winner. */
        SOLD,
        /** Ended without a sale. */
        EXPIRED
    }

    private final UUID id;
    private final UUID sellerId;
    private final String sellerName;
    private final ItemStack item;

    private final long startPrice;
    private final long minIncrement;
    private final long buyoutPrice;
    private final long createdAt;
    private long endTimeMillis;

    /** {@code null} until the first bid. */
    @Nullable
    private UUID topBidderId;
    private String topBidderName = "";
    private long topBid;

    private State state = State.ACTIVE;
    private boolean itemDelivered;
    private boolean paidOut;
    private int extensions;

    public AuctionListing(UUID id, UUID sellerId, String sellerName, ItemStack item,
                          long startPrice, long minIncrement, long buyoutPrice,
                          long createdAt, long endTimeMillis) {
        this.id = id;
        this.sellerId = sellerId;
        // A null name is stored as an empty string, so save never writes null.
        this.sellerName = sellerName == null ? "" : sellerName;
        // Copied on the way in, so later changes to the caller's stack cannot reach the listing.
        this.item = item.m_41777_();
        this.startPrice = startPrice;
        this.minIncrement = minIncrement;
        this.buyoutPrice = buyoutPrice;
        this.createdAt = createdAt;
        this.endTimeMillis = endTimeMillis;
    }

    public UUID id() {
        return id;
    }

    public UUID sellerId() {
        return sellerId;
    }

    public String sellerName() {
        return sellerName;
    }

    /** A copy, so mutating the returned stack can never reach into the stored listing. */
    public ItemStack item() {
        return item.m_41777_();
    }

    public long startPrice() {
        return startPrice;
    }

    public long minIncrement() {
        return minIncrement;
    }

    public long buyoutPrice() {
        return buyoutPrice;
    }

    /** {@code true} when the seller set a buyout price. */
    public boolean hasBuyout() {
        // Zero or negative means no buyout.
        return buyoutPrice > 0L;
    }

    public long createdAt() {
        return createdAt;
    }

    public long endTimeMillis() {
        return endTimeMillis;
    }

    public State state() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean itemDelivered() {
        return itemDelivered;
    }

    public void markItemDelivered() {
        this.itemDelivered = true;
    }

    public boolean paidOut() {
        return paidOut;
    }

    public void markPaidOut() {
        this.paidOut = true;
    }

    public int extensions() {
        return extensions;
    }

    @Nullable
    public UUID topBidderId() {
        return topBidderId;
    }

    public String topBidderName() {
        return topBidderName;
    }

    public long topBid() {
        return topBid;
    }

    public boolean hasBid() {
        // Needs both a bidder and a positive amount. A bidder recorded with a zero bid counts as
        // no bid.
        return topBidderId != null && topBid > 0L;
    }

    /** The top bid, or the start price while there is no bid. */
    public long currentPrice() {
        return hasBid() ? topBid : startPrice;
    }

    /** The smallest acceptable bid: the start price, or the top bid plus the minimum increment. */
    public long minimumBid() {
        // For example, a top bid of 100 with an increment of 10 makes 110 the minimum.
        return hasBid() ? topBid + minIncrement : startPrice;
    }

    /**
     * Records {@code bidderId} as the new top bidder at {@code amount}.
     *
     * @return the previous top-bidder amount, which the caller must refund to the previous bidder,
     *         or {@code 0} when this is the opening bid
     */
    public long applyBid(UUID bidderId, String bidderName, long amount) {
        // Checks nothing itself. State, minimum bid and bidder identity must be checked by the
        // caller before recording.
        long refund = hasBid() ? topBid : 0L;
        this.topBidderId = bidderId;
        this.topBidderName = bidderName == null ? "" : bidderName;
        this.topBid = amount;
        return refund;
    }

    /**
     * Extends the auction when {@code now} falls inside the snipe window and reports whether it did.
     */
    public boolean applySnipeWindow(long now) {
        if (state != State.ACTIVE) {
            return false;
        }
        // For example, with the end at 100 000 and now at 75 000, 25 000 is left. That is within
        // 30 000, so the end moves to 105 000. This also fires after the end has passed while the
        // state is still ACTIVE.
        if (endTimeMillis - now > SNIPE_WINDOW_MILLIS) {
            return false;
        }
        // Resets from now rather than adding to the old end, so the auction always closes 30 s
        // after the latest late call.
        this.endTimeMillis = now + SNIPE_RESET_MILLIS;
        this.extensions++;
        return true;
    }

    /** Whether the auction has run out, whether or not it has been settled yet. */
    public boolean isExpired(long now) {
        // The exact end instant already counts as expired.
        return now >= endTimeMillis;
    }

    /**
     * {@code true} once the listing has nothing left to hold: it has ended, had its item handed over,
     * and, if sold, been paid out.
     */
    public boolean isFinished() {
        // EXPIRED needs only the item handed over; SOLD also needs the payout.
        return state != State.ACTIVE && itemDelivered && (state != State.SOLD || paidOut);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_(TAG_ID, id);
        tag.m_128362_(TAG_SELLER, sellerId);
        tag.m_128359_(TAG_SELLER_NAME, sellerName);
        tag.m_128365_(TAG_ITEM, item.m_41739_(new CompoundTag()));
        tag.m_128356_(TAG_START, startPrice);
        tag.m_128356_(TAG_INCREMENT, minIncrement);
        tag.m_128356_(TAG_BUYOUT, buyoutPrice);
        tag.m_128356_(TAG_CREATED, createdAt);
        tag.m_128356_(TAG_ENDS, endTimeMillis);
        // Written only when present; load leaves the bidder null when the key is absent.
        if (topBidderId != null) {
            tag.m_128362_(TAG_TOP_BIDDER, topBidderId);
        }
        tag.m_128359_(TAG_TOP_BIDDER_NAME, topBidderName);
        tag.m_128356_(TAG_TOP_BID, topBid);
        tag.m_128359_(TAG_STATE, state.name());
        tag.m_128379_(TAG_ITEM_DELIVERED, itemDelivered);
        tag.m_128379_(TAG_PAID_OUT, paidOut);
        tag.m_128405_(TAG_EXTENSIONS, extensions);
        return tag;
    }

    @Nullable
    public static AuctionListing load(CompoundTag tag) {
        // A tag without id or seller yields null, and the caller skips it.
        if (!tag.m_128403_(TAG_ID) || !tag.m_128403_(TAG_SELLER)) {
            return null;
        }
        ItemStack item = ItemStack.m_41712_(tag.m_128469_(TAG_ITEM));
        // A listing whose item does not load is dropped rather than kept empty.
        if (item.m_41619_()) {
            return null;
        }
        AuctionListing listing = new AuctionListing(tag.m_128342_(TAG_ID), tag.m_128342_(TAG_SELLER),
                tag.m_128461_(TAG_SELLER_NAME), item, tag.m_128454_(TAG_START), tag.m_128454_(TAG_INCREMENT),
                tag.m_128454_(TAG_BUYOUT), tag.m_128454_(TAG_CREATED), tag.m_128454_(TAG_ENDS));
        if (tag.m_128403_(TAG_TOP_BIDDER)) {
            listing.topBidderId = tag.m_128342_(TAG_TOP_BIDDER);
        }
        listing.topBidderName = tag.m_128461_(TAG_TOP_BIDDER_NAME);
        listing.topBid = tag.m_128454_(TAG_TOP_BID);
        // Defaults to ACTIVE when the stored name matches no state.
        State state = State.ACTIVE;
        for (State candidate : State.values()) {
            if (candidate.name().equals(tag.m_128461_(TAG_STATE))) {
                state = candidate;
                break;
            }
        }
        listing.state = state;
        listing.itemDelivered = tag.m_128471_(TAG_ITEM_DELIVERED);
        listing.paidOut = tag.m_128471_(TAG_PAID_OUT);
        listing.extensions = tag.m_128451_(TAG_EXTENSIONS);
        return listing;
    }
}
