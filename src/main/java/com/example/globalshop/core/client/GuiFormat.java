package com.example.globalshop.core.client;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Small shared client formatting helpers for the GUI screens.
 */
public final class GuiFormat {

    /**
     * Formats in the client's default time zone. DateTimeFormatter is immutable, so one shared
     * instance serves every call.
     */
    private static final DateTimeFormatter CLOCK =
            DateTimeFormatter.ofPattern("MM-dd HH:mm").withZone(ZoneId.systemDefault());

    private GuiFormat() {
    }

    /** Local "MM-dd HH:mm" timestamp for an epoch-milliseconds instant. */
    public static String shortTime(long epochMillis) {
        return CLOCK.format(Instant.ofEpochMilli(epochMillis));
    }
}
