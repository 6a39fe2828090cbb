package com.example.globalshop.feature.checkin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists each player's check-in record so claims survive restarts.
 *
 * <p>One {@link Record} per player holds the week key plus two day bitmasks
 * ({@code claimed} and {@code madeUp}). The week key is ISO (Monday-anchored); a
 * stored record whose week differs from the requested one is treated as empty and
 * is replaced by a fresh record on the next claim.
 */
public class CheckinSavedData extends SavedData {

    /**
     * Bit (day - 1) of each mask stands for day 1..7, so day 1 is bit 0 and day 7 is bit 6 (value
     * 64). Days are not range-checked here; callers must pass 1..7.
     */
    public static final class Record {
        private final String week;
        private int claimedMask;
        private int madeUpMask;

        public Record(String week) {
            this.week = week;
        }

        public boolean isClaimed(int day) {
            return (claimedMask & (1 << (day - 1))) != 0;
        }

        public int claimedMask() {
            return claimedMask;
        }

        public int madeUpMask() {
            return madeUpMask;
        }

        public String week() {
            return week;
        }

        public boolean isMadeUp(int day) {
            return (madeUpMask & (1 << (day - 1))) != 0;
        }

        /** Marks {@code day} collected this week. A {@code madeUp} flag records a late claim. */
        public void markClaimed(int day, boolean wasMakeUp) {
            claimedMask |= (1 << (day - 1));
            if (wasMakeUp) madeUpMask |= (1 << (day - 1));
        }
    }

    private static final String DATA_NAME = "globalshop_checkin";

    private final Map<UUID, Record> records = new HashMap<>();

    /** Returns the player's record for {@code week}, or a fresh record if the stored one is for another week. */
    public Record record(UUID playerId, String week) {
        Record existing = records.get(playerId);
        if (existing != null && existing.week.equals(week)) {
            return existing;
        }
        // The fresh record is returned without being stored. Reading a stale week leaves the old
        // entry in the map until the next claim replaces it.
        return new Record(week);
    }

    /** Marks {@code day} collected for {@code playerId} in {@code week}, persisting the change. */
    public void markClaimed(UUID playerId, String week, int day, boolean wasMakeUp) {
        Record existing = records.get(playerId);
        // A record from any other week is replaced here. This is how both masks reset when the
        // week rolls over.
        if (existing == null || !existing.week.equals(week)) {
            existing = new Record(week);
            records.put(playerId, existing);
        }
        existing.markClaimed(day, wasMakeUp);
        this.m_77762_();
    }

    /** Number of players that have a stored record (any week). */
    public int size() {
        return records.size();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag stored = new CompoundTag();
        for (Map.Entry<UUID, Record> entry : records.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.m_128359_("week", entry.getValue().week);
            one.m_128405_("claimed", entry.getValue().claimedMask);
            one.m_128405_("madeUp", entry.getValue().madeUpMask);
            stored.m_128365_(entry.getKey().toString(), one);
        }
        tag.m_128365_("records", stored);
        return tag;
    }

    public static CheckinSavedData load(CompoundTag tag) {
        CheckinSavedData data = new CheckinSavedData();
        CompoundTag stored = tag.m_128469_("records");
        // Each key is the player UUID string written by the save method.
        for (String key : stored.m_128431_()) {
            try {
                CompoundTag one = stored.m_128469_(key);
                Record record = new Record(one.m_128461_("week"));
                record.claimedMask = one.m_128451_("claimed");
                record.madeUpMask = one.m_128451_("madeUp");
                // UUID.fromString throws IllegalArgumentException on a bad key, so only that one
                // entry is lost.
                data.records.put(UUID.fromString(key), record);
            } catch (IllegalArgumentException ignored) {
                // Skip malformed entry rather than crash the whole level load.
            }
        }
        return data;
    }

    /** Removes a player's check-in record. */
    public void clear(UUID playerId) {
        if (records.remove(playerId) != null) {
            this.m_77762_();
        }
    }

    /**
     * Unlike record, this ignores the week and returns whatever is stored, or null when the player
     * has nothing.
     */
    @Nullable
    public Record stored(UUID playerId) {
        return records.get(playerId);
    }

    /** The server-wide instance, lazily created and loaded from the overworld. */
    public static CheckinSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
            .m_164861_(CheckinSavedData::load, CheckinSavedData::new, DATA_NAME);
    }
}
