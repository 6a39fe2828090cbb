package com.example.globalshop.feature.title;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every player's current title, persisted in the level save.
 */
public class TitleSavedData extends SavedData {

    private static final String DATA_NAME = "globalshop_titles";

    private final Map<UUID, String> titles = new HashMap<>();

    @Nullable
    public String titleOf(UUID playerId) {
        return titles.get(playerId);
    }

    /** Sets or, for null or empty, clears a title. */
    public void setTitle(UUID playerId, @Nullable String title) {
        if (title == null || title.isEmpty()) {
            // The data is marked dirty only when something was actually removed.
            if (titles.remove(playerId) != null) m_77762_();
            return;
        }
        // put returns the old value, so the data is marked dirty only when the title really
        // differs.
        if (!title.equals(titles.put(playerId, title))) m_77762_();
    }

    public int size() {
        return titles.size();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag stored = new CompoundTag();
        for (Map.Entry<UUID, String> entry : titles.entrySet()) {
            // Keys are UUID strings; load parses them back with UUID.fromString.
            stored.m_128359_(entry.getKey().toString(), entry.getValue());
        }
        tag.m_128365_("titles", stored);
        return tag;
    }

    public static TitleSavedData load(CompoundTag tag) {
        TitleSavedData data = new TitleSavedData();
        CompoundTag stored = tag.m_128469_("titles");
        for (String key : stored.m_128431_()) {
            try {
                // A malformed key makes fromString throw IllegalArgumentException.
                data.titles.put(UUID.fromString(key), stored.m_128461_(key));
            } catch (IllegalArgumentException ignored) {
                // A corrupted UUID cannot identify any player; drop the entry.
            }
        }
        return data;
    }

    /** The overworld owns titles globally: one data file, not one per dimension. */
    public static TitleSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(TitleSavedData::load, TitleSavedData::new, DATA_NAME);
    }
}
