package com.example.globalshop.core.servershop;

import java.util.Locale;

/**
 * Outcome of a server shop operation.
 */
public enum ServerShopResult {

    /** Completed successfully. */
    SUCCESS,
    /** The item is not in the server catalogue. */
    NOT_IN_CATALOG,
    /** This catalogue entry does not accept items back from players. */
    BUYBACK_DISABLED,
    /** The offered/requested stack was empty. */
    EMPTY_ITEM,
    /** A price was not valid. */
    INVALID_PRICE,
    /** The buy-back price is not below the sell price. */
    BUYBACK_NOT_BELOW_SALE,
    /** An invalid bundle size was given. */
    INVALID_BUNDLE,
    /** An invalid purchase limit was given. */
    INVALID_LIMIT,
    /** An invalid quantity was given. */
    INVALID_QUANTITY,
    /** The buyer cannot cover the cost. */
    INSUFFICIENT_FUNDS,
    /** The payment would exceed the maximum balance. */
    BALANCE_LIMIT_EXCEEDED,
    /** The economy backend failed. */
    ECONOMY_ERROR,
    /** The buyer has reached this entry's purchase limit. */
    PURCHASE_LIMIT_REACHED,
    /** The buyer's daily quota is used up. */
    DAILY_QUOTA_EXHAUSTED,
    /** The player does not carry the requested number of items to sell. */
    NOT_ENOUGH_ITEMS,
    /** There was nothing to recycle. */
    NOTHING_TO_RECYCLE,
    /** A cooldown has not elapsed yet. */
    COOLDOWN,
    /** An unexpected failure. */
    INTERNAL_ERROR;

    /** True only for {@link #SUCCESS}. */
    public boolean isSuccess() {
        // Every other constant, including COOLDOWN, counts as failure.
        return this == SUCCESS;
    }

    /** Translation key for a user-visible message describing this result. */
    public String translationKey() {
        // Example: INSUFFICIENT_FUNDS gives "globalshop.servershop.result.insufficient_funds".
        // Locale.ROOT keeps keys stable under locales with unusual case rules. Renaming a constant
        // changes its key, so the language files must follow.
        return "globalshop.servershop.result." + name().toLowerCase(Locale.ROOT);
    }
}
