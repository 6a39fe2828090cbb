package com.example.globalshop.core.market;

import java.util.Locale;

/**
 * Every distinguishable outcome of a market operation.
 *
 * <p>Each value maps to a translation key so the message shown to the player is
 * localized in one place.</p>
 */
public enum ShopResult {

    /** The operation completed. */
    SUCCESS,

    /* ---- Listing ownership / lookup ---- */
    /** The listing id does not exist. */
    LISTING_NOT_FOUND,
    /** The action is restricted to the listing's seller. */
    NOT_THE_OWNER,
    /** A player cannot buy their own listing. */
    CANNOT_BUY_OWN,
    /** The listing is sold out. */
    SOLD_OUT,
    /** The listing is past its expiry and can no longer trade. */
    EXPIRED,
    /** The seller has reached the listing limit. */
    LISTING_LIMIT_REACHED,
    /** Listing is disabled. */
    LISTING_DISABLED,

    /* ---- Mail ---- */
    /** The mailbox is full. */
    MAILBOX_FULL,
    /** The mail has expired. */
    MAIL_EXPIRED,
    /** No such mail id. */
    MAIL_NOT_FOUND,

    /* ---- Messaging ---- */
    /** The message was empty. */
    MESSAGE_EMPTY,
    /** The message was too long. */
    MESSAGE_TOO_LONG,

    /* ---- Player lookup ---- */
    /** The named player is unknown. */
    UNKNOWN_PLAYER,
    /** A player cannot message themselves. */
    CANNOT_MESSAGE_SELF,

    /* ---- Two-party (P2P) trading ---- */
    /** This player already has a trade in progress. */
    TRADE_ALREADY_OPEN,
    /** No trade is open. */
    NO_TRADE_OPEN,
    /** A trade action was attempted outside the caller's own trade. */
    NOT_YOUR_TRADE,
    /** The trade has no priced item. */
    TRADE_NOT_PRICED,
    /** The price changed. */
    PRICE_CHANGED,

    /* ---- Validation ---- */
    INVALID_PRICE,
    INVALID_STOCK,
    INVALID_MIN,
    INVALID_MAX,
    INVALID_QUANTITY,
    /** Buyer asked for fewer than the listing's per-trade minimum. */
    BELOW_MINIMUM,
    /** Buyer asked for more than the listing's per-trade maximum. */
    ABOVE_MAXIMUM,
    INSUFFICIENT_STOCK,
    EMPTY_ITEM,

    /* ---- Inventory / economy ---- */
    /** Not enough of the items are available. */
    NOT_ENOUGH_ITEMS,
    /** Not enough room to receive the items. */
    NOT_ENOUGH_ROOM,
    /** The item may not be traded. */
    FORBIDDEN_ITEM,
    INSUFFICIENT_FUNDS,
    BALANCE_LIMIT_EXCEEDED,
    ECONOMY_ERROR,

    /* ---- Misc ---- */
    COOLDOWN,
    INTERNAL_ERROR;

    public boolean isSuccess() {
        return this == SUCCESS;
    }

    /** Translation key for the feedback message shown to the player. */
    public String translationKey() {
        // For example, INSUFFICIENT_FUNDS becomes "globalshop.result.insufficient_funds", so
        // renaming a constant changes its key. Locale.ROOT keeps the lowercasing independent of
        // the server's default locale, such as Turkish dotless-i rules.
        return "globalshop.result." + this.name().toLowerCase(Locale.ROOT);
    }
}
