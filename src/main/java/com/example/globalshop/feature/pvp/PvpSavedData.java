/*
 * Persists the set of opted-in player IDs with the world. get fetches the stored instance by its
 * fixed name, or creates an empty one; setWilling changes the set and flags it only when it really
 * changed. Saving writes each ID as a string under keys p0, p1, ... inside a "willing" compound,
 * and load reads every key back whatever its name.
 */
package com.example.globalshop.feature.pvp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * UUIDs of players who opted in to PvP, saved with the world.
 */
public class PvpSavedData extends SavedData {

    private static final String DATA_NAME = "globalshop_pvp";

    private final Set<UUID> willing = new HashSet<>();

    public boolean isWilling(UUID playerId) {
        return willing.contains(playerId);
    }

    /** Returns whether the state changed. */
    public boolean setWilling(UUID playerId, boolean value) {
        // add and remove return true only on a real change, so setting the same value twice
        // returns false and does not flag the data.
        boolean changed = value ? willing.add(playerId) : willing.remove(playerId);
        if (changed) {
            m_77762_();
        }
        return changed;
    }

    public int size() {
        return willing.size();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag stored = new CompoundTag();
        // Keys are renumbered from zero on every save; load ignores them and uses only the values.
        int index = 0;
        for (UUID id : willing) {
            stored.m_128359_("p" + index++, id.toString());
        }
        tag.m_128365_("willing", stored);
        return tag;
    }

    public static PvpSavedData load(CompoundTag tag) {
        PvpSavedData data = new PvpSavedData();
        CompoundTag stored = tag.m_128469_("willing");
        for (String key : stored.m_128431_()) {
            try {
                // A value that is not a valid UUID throws IllegalArgumentException, so only that
                // entry is dropped and the rest still load.
                data.willing.add(UUID.fromString(stored.m_128461_(key)));
            } catch (IllegalArgumentException ignored) {
                // Skip corrupt entries.
            }
        }
        return data;
    }

    public static PvpSavedData get(MinecraftServer server) {
        // The data is looked up under DATA_NAME; PvpSavedData::new supplies an empty set when none
        // exists yet.
        return server.m_129783_().m_8895_()
                .m_164861_(PvpSavedData::load, PvpSavedData::new, DATA_NAME);
    }
}
