package com.example.globalshop.api.economy;

import java.util.Locale;

/**
 * Outcome of an {@link EconomyService} mutation.
 *
 * <p>A non-{@link #SUCCESS} result means nothing was applied.</p>
 *
 * <p>Each constant maps to a translation key under {@code globalshop.result.*} via
 * {@link #translationKey()}.</p>
 */
public enum TransactionResult {

    /** Fully applied. */
    SUCCESS,
    /** A non-positive or out-of-range amount. */
    INVALID_AMOUNT,
    /** The debited account could not cover the amount. */
    INSUFFICIENT_FUNDS,
    /** Source and target are the same account. */
    SAME_ACCOUNT,
    /** A per-account balance ceiling was hit. */
    BALANCE_LIMIT_EXCEEDED,
    /** The operation would have overflowed the balance. */
    OVERFLOW,
    /** A required account does not exist. */
    NO_ACCOUNT;

    /** @return {@code true} only for {@link #SUCCESS} */
    public boolean isSuccess() {
        return this == SUCCESS;
    }

    /** @return the {@code globalshop.result.*} translation key for chat/UI display */
    public String translationKey() {
        // Locale.ROOT keeps the lower-casing independent of the default locale. INSUFFICIENT_FUNDS
        // becomes "globalshop.result.insufficient_funds", so renaming a constant changes its key.
        return "globalshop.result." + name().toLowerCase(Locale.ROOT);
    }
}
