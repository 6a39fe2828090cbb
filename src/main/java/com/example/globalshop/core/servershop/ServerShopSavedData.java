/*
 * Keeps the server shop's persistent state as world saved data: the offer catalog, per-player
 * daily recycle counters, a stamp for the built-in offer set, and a bounded trade log. load
 * rebuilds an instance from NBT and drops malformed catalog entries, counters and log lines, while
 * m_7176_ writes everything back. get obtains the shared instance through the server's data
 * storage, with load and the constructor as its two factories. None of the mutators here calls
 * m_77762_, so callers must mark the data dirty. Day boundaries come from ShopClock through
 * currentDate.
 */
package com.example.globalshop.core.servershop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public class ServerShopSavedData extends SavedData {
    /**
     * Storage key passed to the data storage in get.
     */
    public static final String DATA_NAME = "globalshop_servershop";

    private static final String TAG_CATALOG = "Catalog";
    private static final String TAG_RECYCLE = "Recycle";
    private static final String TAG_PLAYER = "Player";
    private static final String TAG_LAST_DATE = "LastRecycleDate";
    private static final String TAG_COUNT = "Count";
    private static final String TAG_SEEDED = "SeededDefaults";
    /**
     * Written on every save next to the older SeededDefaults boolean; load prefers it whenever it
     * is present.
     */
    private static final String TAG_SEEDED_VERSION = "SeededVersion";

    /* The current version of the built-in offer set. */
    public static final int DEFAULTS_VERSION = 3;

    /**
     * Kept in insertion order; find returns the first entry that stocks a probe, so this order
     * decides which entry wins when several match.
     */
    private final List<ServerShopEntry> catalog = new ArrayList<>();
    /**
     * A counter is not cleared when its day ends; recycledToday treats a stale date as zero and
     * recordRecycle resets it on the next write.
     */
    private final Map<UUID, RecycleCounter> recycle = new HashMap<>();
    /* The defaults version this save was last stamped with; 0 means never. */
    private int seededVersion;

    /**
     * The date is compared by exact string equality with currentDate, so a counter counts only
     * while both strings match.
     */
    private static final class RecycleCounter {
        private String lastRecycleDate;
        private int count;

        RecycleCounter(String lastRecycleDate, int count) {
            this.lastRecycleDate = lastRecycleDate;
            this.count = count;
        }
    }

    public static String currentDate() {
        return ShopClock.todayIso();
    }

    public static ServerShopSavedData load(CompoundTag tag) {
        ServerShopSavedData data = new ServerShopSavedData();

        ListTag entries = tag.m_128437_(TAG_CATALOG, Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            // Entries for which ServerShopEntry.load returns null are skipped without error.
            ServerShopEntry entry = ServerShopEntry.load(entries.m_128728_(i));
            if (entry != null) {
                data.catalog.add(entry);
            }
        }

        ListTag counters = tag.m_128437_(TAG_RECYCLE, Tag.TAG_COMPOUND);
        for (int i = 0; i < counters.size(); i++) {
            CompoundTag nbt = counters.m_128728_(i);
            // Counters without a player id, with a count of zero or less, or with a blank date are
            // skipped; save never writes counts of zero or less either.
            if (!nbt.m_128403_(TAG_PLAYER)) {
                continue;
            }
            int count = nbt.m_128451_(TAG_COUNT);
            String date = nbt.m_128461_(TAG_LAST_DATE);
            if (count > 0 && !date.isBlank()) {
                data.recycle.put(nbt.m_128342_(TAG_PLAYER), new RecycleCounter(date, count));
            }
        }

        /* Newer saves carry the applied version directly. Older ones only have the boolean:
           true maps to version 1, false or missing to 0. */
        data.seededVersion = tag.m_128441_(TAG_SEEDED_VERSION)
                ? tag.m_128451_(TAG_SEEDED_VERSION)
                : (tag.m_128471_(TAG_SEEDED) ? 1 : 0);

        // Sequence numbers resume after the highest loaded one: lines with seq 5, 9 and 7 give
        // nextSeq 10, and an empty log gives 1.
        ListTag lines = tag.m_128437_(TAG_LOG, Tag.TAG_COMPOUND);
        long highest = 0L;
        for (int i = 0; i < lines.size(); i++) {
            LogLine line = LogLine.load(lines.m_128728_(i));
            if (line != null) {
                data.log.add(line);
                highest = Math.max(highest, line.seq());
            }
        }
        data.nextSeq = Math.max(1, highest + 1);

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entries = new ListTag();
        for (ServerShopEntry entry : catalog) {
            entries.add(entry.save(new CompoundTag()));
        }
        tag.m_128365_(TAG_CATALOG, entries);

        ListTag counters = new ListTag();
        // Sorting by the UUID string gives the same output order on every save, whatever order the
        // HashMap iterates in.
        List<UUID> players = new ArrayList<>(recycle.keySet());
        players.sort(Comparator.comparing(UUID::toString));
        for (UUID player : players) {
            RecycleCounter counter = recycle.get(player);
            if (counter == null || counter.count <= 0) {
                continue;
            }
            CompoundTag nbt = new CompoundTag();
            nbt.m_128362_(TAG_PLAYER, player);
            nbt.m_128359_(TAG_LAST_DATE, counter.lastRecycleDate);
            nbt.m_128405_(TAG_COUNT, counter.count);
            counters.add(nbt);
        }
        tag.m_128365_(TAG_RECYCLE, counters);

        tag.m_128405_(TAG_SEEDED_VERSION, seededVersion);
        // True only once the current version is stamped; a save at version 1 writes false here.
        tag.m_128379_(TAG_SEEDED, seededVersion >= DEFAULTS_VERSION);

        ListTag lines = new ListTag();
        for (LogLine line : log) {
            lines.add(line.save());
        }
        tag.m_128365_(TAG_LOG, lines);

        return tag;
    }

    /** True when this save already carries the current built-in offer set. */
    public boolean isSeeded() {
        return seededVersion >= DEFAULTS_VERSION;
    }

    /** The defaults-version applied to this save (0 = never stamped). */
    public int seededVersion() {
        return seededVersion;
    }

    /** Stamps this save as carrying the current built-in offer set. */
    public void markSeeded() {
        this.seededVersion = DEFAULTS_VERSION;
    }

    /**
     * The returned instance is the one shared by the whole server, which is why ServerShopService
     * synchronizes on it.
     */
    public static ServerShopSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                ServerShopSavedData::load, ServerShopSavedData::new, DATA_NAME
        );
    }

    /** A fresh in-memory copy built from the current state. */
    public static ServerShopSavedData reload(ServerShopSavedData existing) {
        // A round trip through save and load, so anything save omits or load rejects is absent
        // from the copy, such as counters at zero.
        return load(existing.m_7176_(new CompoundTag()));
    }

    public List<ServerShopEntry> entries() {
        // The list is an unmodifiable snapshot, but it holds the same entry objects, so changing
        // an entry changes the catalog.
        return List.copyOf(catalog);
    }

    public int size() {
        return catalog.size();
    }

    @Nullable
    public ServerShopEntry find(ItemStack probe) {
        // An empty probe never matches any entry.
        if (probe.m_41619_()) {
            return null;
        }
        for (ServerShopEntry entry : catalog) {
            if (entry.stocks(probe)) {
                return entry;
            }
        }
        return null;
    }

    public ServerShopEntry put(ItemStack template, long sellPrice, long buybackPrice, int bundleSize,
            boolean allowBuyback, int purchaseLimit) {
        // Works as an upsert: a matching entry keeps its template and its place in the catalog,
        // and only its prices, bundle size, buyback flag and limit are replaced.
        ServerShopEntry existing = find(template);
        if (existing != null) {
            existing.setPrices(sellPrice, buybackPrice);
            existing.setBundleSize(bundleSize);
            existing.setAllowBuyback(allowBuyback);
            existing.setPurchaseLimit(purchaseLimit);
            return existing;
        }
        ServerShopEntry entry = new ServerShopEntry(template, sellPrice, buybackPrice, bundleSize,
                allowBuyback, purchaseLimit);
        catalog.add(entry);
        return entry;
    }

    @Nullable
    public ServerShopEntry remove(ItemStack probe) {
        ServerShopEntry entry = find(probe);
        if (entry != null) {
            catalog.remove(entry);
        }
        return entry;
    }

    /* ---------------- daily recycle counters ---------------- */

    public int recycledToday(UUID playerId) {
        RecycleCounter counter = recycle.get(playerId);
        // A counter from an earlier day reads as zero here without being changed.
        if (counter == null || !counter.lastRecycleDate.equals(currentDate())) {
            return 0;
        }
        return counter.count;
    }

    @Nullable
    public String lastRecycleDate(UUID playerId) {
        RecycleCounter counter = recycle.get(playerId);
        // Returns the stored date even when it is not today.
        return counter == null ? null : counter.lastRecycleDate;
    }

    /**
     * Adds to {@code playerId}'s count for the current day, starting fresh on a new
     * date, and returns the new daily total.
     */
    public int recordRecycle(UUID playerId, int items) {
        String today = currentDate();
        RecycleCounter counter = recycle.get(playerId);
        if (counter == null) {
            counter = new RecycleCounter(today, 0);
            recycle.put(playerId, counter);
        } else if (!counter.lastRecycleDate.equals(today)) {
            // Example: a count of 40 dated yesterday, then recordRecycle(id, 5) today, resets to 0
            // and returns 5. A negative amount adds nothing, but it still creates or rolls over
            // the counter.
            counter.count = 0;
            counter.lastRecycleDate = today;
        }
        counter.count += Math.max(0, items);
        return counter.count;
    }

    /** Resets one player's daily counter, or every counter when {@code playerId} is null. */
    public void resetDaily(@Nullable UUID playerId) {
        if (playerId == null) {
            recycle.clear();
        } else {
            recycle.remove(playerId);
        }
    }

    /**
     * Drops the daily counters of players not in {@code known}, and their entries in
     * the catalog's per-player records. Returns how many counters were dropped.
     */
    public int forgetPlayers(Set<UUID> known) {
        int before = recycle.size();
        // removeIf on the key-set view removes the matching map entries themselves.
        recycle.keySet().removeIf(id -> !known.contains(id));
        int dropped = before - recycle.size();
        for (ServerShopEntry entry : catalog) {
            // Catalog records are pruned too, but the return value counts only the recycle
            // counters that were dropped.
            entry.forgetPlayers(known);
        }
        return dropped;
    }

    /** Players with a nonzero counter for the current day. */
    public Set<UUID> recyclersToday() {
        String today = currentDate();
        Set<UUID> active = new HashSet<>();
        for (Map.Entry<UUID, RecycleCounter> entry : recycle.entrySet()) {
            // The count check leaves out counters that recordRecycle created or rolled over with
            // zero items.
            if (entry.getValue().lastRecycleDate.equals(today) && entry.getValue().count > 0) {
                active.add(entry.getKey());
            }
        }
        return active;
    }

    /* ---------------- trade log ---------------- */

    public enum Action {
        BUY,
        RECYCLE;

        public String translationKey() {
            // RECYCLE gives "globalshop.servershop.action.recycle"; Locale.ROOT keeps the
            // lowercasing independent of the server's default locale.
            return "globalshop.servershop.action." + name().toLowerCase(Locale.ROOT);
        }
    }

    /** One persisted history line. */
    public record LogLine(long seq, long time, Action action, UUID playerId, String playerName,
            ItemStack item, int items, long money) {
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_(TAG_SEQ, seq);
            tag.m_128356_(TAG_TIME, time);
            tag.m_128359_(TAG_ACTION, action.name());
            tag.m_128362_(TAG_PLAYER_ID, playerId);
            // A null name is stored as an empty string, so after a reload it comes back as ""
            // rather than null.
            tag.m_128359_(TAG_PLAYER_NAME, playerName == null ? "" : playerName);
            tag.m_128365_(TAG_ITEM, item.m_41739_(new CompoundTag()));
            tag.m_128405_(TAG_ITEMS, items);
            tag.m_128356_(TAG_MONEY, money);
            return tag;
        }

        @Nullable
        static LogLine load(CompoundTag tag) {
            ItemStack stack = ItemStack.m_41712_(tag.m_128469_(TAG_ITEM));
            // Lines with an empty item or no player id are dropped on load, as are lines whose
            // action name is not a constant of Action.
            if (stack.m_41619_() || !tag.m_128403_(TAG_PLAYER_ID)) {
                return null;
            }
            Action action;
            try {
                action = Action.valueOf(tag.m_128461_(TAG_ACTION));
            } catch (IllegalArgumentException e) {
                return null;
            }
            return new LogLine(tag.m_128454_(TAG_SEQ), tag.m_128454_(TAG_TIME), action,
                    tag.m_128342_(TAG_PLAYER_ID), tag.m_128461_(TAG_PLAYER_NAME), stack,
                    tag.m_128451_(TAG_ITEMS), tag.m_128454_(TAG_MONEY));
        }
    }

    private static final String TAG_LOG = "TradeLog";
    private static final String TAG_SEQ = "Seq";
    private static final String TAG_TIME = "Time";
    private static final String TAG_ACTION = "Action";
    private static final String TAG_PLAYER_ID = "PlayerId";
    private static final String TAG_PLAYER_NAME = "PlayerName";
    private static final String TAG_ITEM = "Item";
    private static final String TAG_ITEMS = "Items";
    private static final String TAG_MONEY = "Money";
    /**
     * Upper bound enforced by appendLog; loading does not trim a longer stored log.
     */
    private static final int LOG_CAPACITY = 2000;

    /* Oldest first, capped at LOG_CAPACITY lines. */
    private final List<LogLine> log = new ArrayList<>();
    /**
     * Not saved directly; load derives it from the highest stored seq.
     */
    private long nextSeq = 1L;

    /** Allocates the next line sequence number. */
    public long nextSeq() {
        // Post-increment hands out the current value and then advances. A number handed out but
        // never appended can be reused after a reload, because load derives the counter only from
        // stored lines.
        return nextSeq++;
    }

    /** Appends a line, dropping the oldest lines beyond the capacity. */
    public void appendLog(LogLine line) {
        log.add(line);
        while (log.size() > LOG_CAPACITY) {
            // Each removal at index 0 shifts the rest of the ArrayList, and the loop repeats until
            // the size is back at LOG_CAPACITY.
            log.remove(0);
        }
    }

    /** Newest first, capped at {@code limit}. */
    public List<LogLine> recentLog(int limit) {
        int from = Math.max(0, log.size() - Math.max(0, limit));
        // The copy detaches the result from the log, so later appends and trims do not affect it.
        List<LogLine> tail = new ArrayList<>(log.subList(from, log.size()));
        Collections.reverse(tail);
        return tail;
    }

    public int logSize() {
        return log.size();
    }
}
