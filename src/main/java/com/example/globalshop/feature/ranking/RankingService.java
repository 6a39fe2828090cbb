package com.example.globalshop.feature.ranking;

import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Builds and caches the server-wide balance ranking.
 *
 * <p>Results are cached for {@link #REFRESH_MILLIS} and only computed on a
 * cache miss. At most {@link #MAX_ROWS} entries are kept.
 */
public final class RankingService {

    /** How long a computed leaderboard is reused before it is rebuilt. */
    public static final long REFRESH_MILLIS = 5L * 60_000L;
    /** Cap on rows built and shipped to the client. */
    public static final int MAX_ROWS = 500;

    /** One leaderboard line: global position, identity, and current balance. */
    public record Row(int position, UUID playerId, String name, long balance) {}

    /**
     * Read only while building, to look up the economy for this server.
     */
    private final MinecraftServer server;

    /**
     * Starts empty; `built`, not `builtAt`, decides whether a rebuild is due, so invalidate() can
     * leave the last build time readable.
     */
    private List<Row> cache = List.of();
    private long builtAt;
    private boolean built;

    public RankingService(MinecraftServer server) {
        this.server = server;
    }

    /** Current leaderboard, rebuilt only when the cache has expired. */
    public synchronized List<Row> rows() {
        long now = System.currentTimeMillis();
        // Rebuilds if never built, invalidated, or at least REFRESH_MILLIS old. That is 300,000
        // ms, so a build at t is reused until t + 299,999.
        if (!built || now - builtAt >= REFRESH_MILLIS) {
            cache = build();
            // The timestamp is taken before build() runs, so it marks when the rebuild started.
            builtAt = now;
            built = true;
        }
        return cache;
    }

    /** Epoch millis of the cached build; 0 before the first {@link #rows()} call. */
    public synchronized long builtAt() {
        return builtAt;
    }

    /** Discard the cache so the next {@link #rows()} call rebuilds. */
    public synchronized void invalidate() {
        built = false;
    }

    /**
     * Reads and sorts every balance before truncating, so cost grows with total accounts, not
     * MAX_ROWS.
     */
    private List<Row> build() {
        EconomyService economy = EconomyServices.get(server);
        List<Map.Entry<UUID, Long>> all = new ArrayList<>(economy.allBalances().entrySet());

        // Richest first; ties break on the last known name.
        all.sort(Comparator.<Map.Entry<UUID, Long>>comparingLong(Map.Entry::getValue).reversed()
            .thenComparing(entry -> economy.getLastKnownName(entry.getKey()).orElse("")));

        List<Row> out = new ArrayList<>(Math.min(all.size(), MAX_ROWS));
        // Positions are 1-based and consecutive: equal balances still get distinct positions,
        // ordered by name.
        int position = 1;
        for (Map.Entry<UUID, Long> entry : all) {
            if (out.size() >= MAX_ROWS) {
                break;
            }
            UUID id = entry.getKey();
            String name = economy.getLastKnownName(id)
                .orElseGet(() -> id.toString().substring(0, 8));
            out.add(new Row(position++, id, name, entry.getValue()));
        }
        // Immutable, so callers sharing the cached list cannot alter it.
        return List.copyOf(out);
    }
}
