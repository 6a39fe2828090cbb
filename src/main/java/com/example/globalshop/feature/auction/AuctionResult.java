/*
 * Fixed set of auction outcomes, each pairing a player-facing translation key with a success flag.
 */
package com.example.globalshop.feature.auction;

/**
 * The outcome of every auction write, each carrying the translation key shown to the player and
 * whether it counts as a success.
 */
public enum AuctionResult {
    /**
     * The only constant built with true, so isSuccess separates it from every failure.
     */
    SUCCESS("globalshop.auction.result.success", true),

    INVALID_PRICE("globalshop.auction.result.invalid_price", false),
    INVALID_DURATION("globalshop.auction.result.invalid_duration", false),
    ITEM_REQUIRED("globalshop.auction.result.item_required", false),
    TOO_MANY_LISTINGS("globalshop.auction.result.too_many", false),
    MAILBOX_FULL("globalshop.auction.result.mailbox_full", false),

    NO_SUCH_AUCTION("globalshop.auction.result.no_such_auction", false),
    AUCTION_ENDED("globalshop.auction.result.ended", false),
    ALREADY_TOP_BIDDER("globalshop.auction.result.already_top", false),
    CANNOT_BID_ON_OWN("globalshop.auction.result.own_auction", false),
    BID_TOO_LOW("globalshop.auction.result.bid_too_low", false),

    NO_BUYOUT("globalshop.auction.result.no_buyout", false),
    /**
     * Shares its key with CANNOT_BID_ON_OWN, so players see one message for both while callers can
     * still tell the cases apart.
     */
    CANNOT_BUYOUT_OWN("globalshop.auction.result.own_auction", false),

    INSUFFICIENT_FUNDS("globalshop.auction.result.insufficient_funds", false),

    INTERNAL_ERROR("globalshop.auction.result.internal_error", false);

    private final String key;
    private final boolean success;

    AuctionResult(String key, boolean success) {
        this.key = key;
        this.success = success;
    }

    public String translationKey() {
        return key;
    }

    public boolean isSuccess() {
        return success;
    }
}
