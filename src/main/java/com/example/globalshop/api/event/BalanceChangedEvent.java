/*
 * Immutable event carrying one player's balance before and after a change plus a reason string;
 * the difference is derived on demand rather than stored.
 */
package com.example.globalshop.api.event;

import java.util.UUID;

import net.minecraftforge.eventbus.api.Event;

/** 玩家经济余额发生变化时广播（余额前/余额后/变更原因）。 */
public class BalanceChangedEvent extends Event {

    private final UUID playerId;
    private final long before;
    private final long after;
    private final String reason;

    public BalanceChangedEvent(UUID playerId, long before, long after, String reason) {
        this.playerId = playerId;
        this.before = before;
        this.after = after;
        // A null reason becomes an empty string, so reason() never returns null.
        this.reason = reason == null ? "" : reason;
    }

    public UUID playerId() {
        return playerId;
    }

    public long balanceBefore() {
        return before;
    }

    public long balanceAfter() {
        return after;
    }

    /** 变更原因（未标注时为 ""）。 */
    public String reason() {
        return reason;
    }

    /**
     * Signed change: before 100 and after 70 gives -30.
     */
    public long delta() {
        return after - before;
    }
}
