package com.example.globalshop.feature.teleport;

import java.util.Locale;

/** Outcome of a teleport action; the translation key is shown to the player. */
public enum TeleportResult {
    SUCCESS,
    NO_SUCH_PLAYER,
    THAT_IS_YOU,
    WRONG_DIMENSION,
    ON_COOLDOWN,
    NO_SAFE_SPOT,
    NO_REQUEST,
    INSUFFICIENT_FUNDS;

    /**
     * Renaming a constant changes its key: NO_SAFE_SPOT gives
     * globalshop.teleport.result.no_safe_spot, lower-cased under Locale.ROOT.
     */
    public String translationKey() {
        return "globalshop.teleport.result." + name().toLowerCase(Locale.ROOT);
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }
}
