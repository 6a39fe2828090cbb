package com.example.globalshop.feature.bank;

import java.util.Locale;

/**
 * Every outcome of a bank operation. Each value maps to a {@code globalshop.bank.result.*} key so the
 * service never hands back text and the caller never hard-codes a message.
 */
public enum BankResult {
    SUCCESS,
    /** The wallet does not hold enough currency for the operation. */
    INSUFFICIENT_FUNDS,
    /** The account holds less on deposit than the requested withdrawal. */
    INSUFFICIENT_DEPOSIT,
    /** Non-positive amount. */
    INVALID_AMOUNT,
    /** The loan would push the total above the configured loan limit. */
    LOAN_LIMIT_REACHED,
    /** There is no debt to repay. */
    NOTHING_OWED,
    OVERFLOW;

    /** Translation key for the user-facing line for this result. */
    public String translationKey() {
        // Example: INSUFFICIENT_FUNDS gives "globalshop.bank.result.insufficient_funds".
        // Locale.ROOT keeps the lowercasing the same whatever the server's default locale is.
        return "globalshop.bank.result." + name().toLowerCase(Locale.ROOT);
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }
}
