package com.example.globalshop.core.market.net;

import com.example.globalshop.core.market.ShopSort;

import java.util.Locale;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Client→Server view state — the inputs the menu controls when it asks for new catalog data.
 * Carried on requests and action results; responses ship a page-clamped copy via
 * {@link ShopDataPacket#build}.
 *
 * <p>Query and sort id are length-capped on the wire and re-validated on decode, and
 * {@link #page} is treated as a hint that the server clamps to the real pageCount before replying.
 *
 * <p>The {@code blacklist} flag is operator-only — the server turns it off for non-operators
 * when building the response.
 */
public record ShopViewState(String query, ShopSort sort, boolean mineOnly, boolean blacklist, int page) {

    /** Query length bound on the wire and after sanitizing. */
    public static final int MAX_QUERY_LENGTH = 64;

    /**
     * Starting state: empty query, default sort, all sellers, blacklist panel off, first page.
     */
    public static final ShopViewState INITIAL = new ShopViewState("", ShopSort.DEFAULT, false, false, 0);

    /** Drop control characters, cap the length and trim. */
    public static String sanitizeQuery(String raw) {
        // A null query becomes the empty query.
        if (raw == null) {
            return "";
        }
        StringBuilder cleaned = new StringBuilder(Math.min(raw.length(), MAX_QUERY_LENGTH));
        // Skipped control characters do not count toward the cap, and the loop stops once 64
        // characters are kept.
        for (int i = 0; i < raw.length() && cleaned.length() < MAX_QUERY_LENGTH; i++) {
            char c = raw.charAt(i);
            if (c < 0x20 || c == 0x7F) {
                continue;
            }
            cleaned.append(c);
        }
        // Trimming after the cap can leave fewer than 64 characters. For example, a tab, "ab c"
        // and a trailing space yield "ab c".
        return cleaned.toString().trim();
    }

    /** Returns this view with query sanitized, sort defaulted when null and page non-negative. */
    public ShopViewState validated() {
        return new ShopViewState(sanitizeQuery(query),
                sort == null ? ShopSort.DEFAULT : sort,
                mineOnly, blacklist, Math.max(0, page));
    }

    public ShopViewState withPage(int newPage) {
        return new ShopViewState(query, sort, mineOnly, blacklist, Math.max(0, newPage));
    }

    public ShopViewState withSort(ShopSort newSort) {
        // Changing the sort or the blacklist toggle returns to the first page.
        return new ShopViewState(query, newSort, mineOnly, blacklist, 0);
    }

    public ShopViewState withBlacklist(boolean on) {
        return new ShopViewState(query, sort, mineOnly, on, 0);
    }

    /** Serialize onto the wire. {@code page} is uncapped here — the server clamps it. */
    public void encode(FriendlyByteBuf buf) {
        // A null query or sort is written as empty or as the default id, so encode does not fail
        // on them.
        buf.m_130072_(query == null ? "" : query, MAX_QUERY_LENGTH);
        buf.m_130072_(sort == null ? ShopSort.DEFAULT.id() : sort.id(), 32);
        buf.writeBoolean(mineOnly);
        buf.writeBoolean(blacklist);
        // Written as a full int, so a negative page survives the trip and validated() clamps it to
        // 0 on decode.
        buf.writeInt(page);
    }

    /** Reconstruct from the wire and validate. */
    public static ShopViewState decode(FriendlyByteBuf buf) {
        String query = buf.m_130136_(MAX_QUERY_LENGTH);
        // Lower-cased before lookup, so sort ids match regardless of case. An id that byId maps to
        // null falls back to DEFAULT in validated().
        String sortId = buf.m_130136_(32).toLowerCase(Locale.ROOT);
        boolean mineOnly = buf.readBoolean();
        boolean blacklist = buf.readBoolean();
        int page = buf.readInt();
        return new ShopViewState(query, ShopSort.byId(sortId), mineOnly, blacklist, page).validated();
    }
}
