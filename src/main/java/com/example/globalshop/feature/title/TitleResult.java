package com.example.globalshop.feature.title;

import java.util.Locale;

public enum TitleResult {
    SUCCESS,
    TOO_LONG,
    INVALID_CHARACTER,
    EMPTY,
    INSUFFICIENT_FUNDS,
    UNCHANGED;

    /** Translation key of the message shown for this outcome. */
    public String translationKey() {
        // Locale.ROOT keeps the lowercasing independent of the server locale. INSUFFICIENT_FUNDS
        // gives "globalshop.title.result.insufficient_funds", so renaming a constant changes its
        // key.
        return "globalshop.title.result." + name().toLowerCase(Locale.ROOT);
    }

    /** True for outcomes that are not errors: success, or nothing to change. */
    public boolean isSuccess() {
        return this == SUCCESS || this == UNCHANGED;
    }
}
