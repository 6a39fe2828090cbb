package com.example.globalshop.feature.checkin;

import java.util.Locale;

/**
 * Outcome of a check-in collect attempt, with a translation key for the
 * player-facing feedback.
 */
public enum CheckinResult {
    SUCCESS,
    /** That day has already been collected in the current week. */
    ALREADY_CLAIMED,
    /** The day has not come yet (no pre-claiming the future). */
    NOT_YET,
    /** The requested day index is outside the week. */
    NO_SUCH_DAY,
    /** The player cannot pay the make-up fee for a late claim. */
    CANNOT_AFFORD_MAKEUP,
    /** The reward could not be paid; any fee taken is refunded. */
    ECONOMY_ERROR;

    public String translationKey() {
        // The key is the constant's name lowercased with Locale.ROOT. For example,
        // CANNOT_AFFORD_MAKEUP becomes "globalshop.checkin.result.cannot_afford_makeup", so
        // renaming a constant changes its translation key.
        return "globalshop.checkin.result." + this.name().toLowerCase(Locale.ROOT);
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }
}
