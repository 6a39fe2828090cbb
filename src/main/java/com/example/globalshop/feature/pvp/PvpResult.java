package com.example.globalshop.feature.pvp;

import java.util.Locale;

/**
 * Outcome of {@link PvpService} operations; only SUCCESS counts as success.
 */
public enum PvpResult {

    /** The operation succeeded. */
    SUCCESS,

    /** The target has not opted in to PvP. */
    THEY_DECLINED,

    /** You have not opted in to PvP. */
    YOU_DECLINED,

    /** You cannot challenge yourself. */
    THAT_IS_YOU,

    /** No such player. */
    NO_SUCH_PLAYER,

    /** The two players are in different dimensions. */
    WRONG_DIMENSION,

    /** At least one side is already duelling. */
    ALREADY_DUELLING,

    /** There is no duel to end. */
    NO_DUEL;

    /** Translation key for this result. */
    public String translationKey() {
        // The key comes from the constant's name, so renaming a constant changes its key. For
        // example, THEY_DECLINED becomes globalshop.pvp.result.they_declined. Locale.ROOT keeps
        // the lowercasing independent of the default locale.
        return "globalshop.pvp.result." + name().toLowerCase(Locale.ROOT);
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }
}
