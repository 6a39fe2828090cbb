package com.example.globalshop.internal.economy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Internal economy account storage.
 *
 * <p><b>Data location.</b> Stored per-world at
 * {@code <world>/data/globalshop_economy.dat} (global per
 * world, not per dimension).
 *
 * <p><b>Global account.</b> The economy ledger is global to the world/save: a
 * player shares one balance across overworld/nether/end and across dimensions.
 *
 * <p>The NBT tag names ({@code Accounts} / {@code Id} / {@code Amount} / {@code Name}) and
 * data name ({@code globalshop_economy}) are <b>fixed NBT field names and must
 * never be renamed, translated, generated from config, or reused for another
 * field</b>; deserialization depends on them.
 *
 * <p>This class does no locking itself; callers synchronize on the instance.
 */
public class EconomySavedData extends SavedData {

    /** Data name (without the {@code .dat} suffix). This is a fixed value. */
    public static final String DATA_NAME = "globalshop_economy";

    // Fixed NBT field names. Do not edit.
    private static final String TAG_ACCOUNTS = "Accounts";
    private static final String TAG_ID = "Id";
    private static final String TAG_AMOUNT = "Amount";
    /** Last known player name per account — for display only; never a lookup key. */
    private static final String TAG_NAME = "Name";

    /** Balance map: player UUID -> balance. */
    private final Map<UUID, Long> balances = new HashMap<>();
    /** Last known player name per account, so names can be shown instead of UUIDs.
     *  Display-only side data — balances remain keyed by UUID throughout. */
    private final Map<UUID, String> names = new HashMap<>();

    /** Deserializes from an NBT tag. */
    public static EconomySavedData load(CompoundTag tag) {
        EconomySavedData data = new EconomySavedData();
        ListTag accounts = tag.m_128437_(TAG_ACCOUNTS, Tag.TAG_COMPOUND);
        for (int i = 0; i < accounts.size(); i++) {
            CompoundTag entry = accounts.m_128728_(i);
            if (!entry.m_128441_(TAG_ID) || !entry.m_128425_(TAG_AMOUNT, Tag.TAG_LONG)) {
                // WHY: one bad record should not abort the entire load.
                // Records without an id or a long amount are skipped; the rest still loads.
                continue;
            }
            UUID id;
            try {
                id = entry.m_128342_(TAG_ID);
            } catch (RuntimeException malformedId) {
                // ID values such as the wrong array length only fail at
                // UUID conversion. Apply the same "skip one bad record"
                // policy here.
                continue;
            }
            if (id == null) {
                continue;
            }
            // Balances are stored as read, without clamping.
            data.balances.put(id, entry.m_128454_(TAG_AMOUNT));
            if (entry.m_128425_(TAG_NAME, Tag.TAG_STRING)) {
                data.names.put(id, entry.m_128461_(TAG_NAME));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag accounts = new ListTag();
        // WHY: Fix the order by sorting UUID strings so that the output is stable
        // across repeated saves.
        List<UUID> ids = new ArrayList<>(this.balances.keySet());
        ids.sort(Comparator.comparing(UUID::toString));
        for (UUID id : ids) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_(TAG_ID, id);
            entry.m_128356_(TAG_AMOUNT, this.balances.getOrDefault(id, 0L));
            // WHY: Write only the known names. If the name is unknown in old
            // data, it remains unknown.
            String name = this.names.get(id);
            if (name != null && !name.isEmpty()) {
                entry.m_128359_(TAG_NAME, name);
            }
            accounts.add(entry);
        }
        tag.m_128365_(TAG_ACCOUNTS, accounts);
        return tag;
    }

    /** Fetches the SavedData from the overworld. It is shared across all dimensions. */
    public static EconomySavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(EconomySavedData::load, EconomySavedData::new, DATA_NAME);
    }

    /** Returns the balance, or 0 if there is no account. */
    public long balanceOf(UUID playerId) {
        Long value = this.balances.get(playerId);
        return value == null ? 0L : value;
    }

    /** Returns whether an account exists. The distinction between an account
     *  and a 0 balance is required by the NO_ACCOUNT check. */
    public boolean accountExists(UUID playerId) {
        return this.balances.containsKey(playerId);
    }

    /** Returns the last known player name (account holder display only), if any. */
    public Optional<String> nameOf(UUID playerId) {
        return Optional.ofNullable(this.names.get(playerId));
    }

    /** Returns the number of accounts (including 0-balance accounts). */
    public int accountCount() {
        return this.balances.size();
    }

    /** Returns a copy of all balances (e.g. export or aggregation). */
    public Map<UUID, Long> allBalances() {
        return new HashMap<>(this.balances);
    }

    /**
     * Creates a new instance having the same content as {@code original},
     * via a save/load round trip.
     */
    public static EconomySavedData reload(EconomySavedData original) {
        CompoundTag tag = original.m_7176_(new CompoundTag());
        return EconomySavedData.load(tag);
    }

    /** Overwrites the balance of {@code playerId} without clamping. */
    void putBalance(UUID playerId, long amount) {
        this.balances.put(playerId, amount);
    }

    /** Remembers the player's latest name for display. No-op for null/blank names,
     *  so callers can pass a possibly-missing profile name safely. */
    void rememberName(UUID playerId, @Nullable String name) {
        if (name != null && !name.isBlank()) {
            this.names.put(playerId, name);
        }
    }
}
