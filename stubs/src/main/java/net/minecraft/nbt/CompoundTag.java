// Stand-in host: plays the part of Minecraft's NBT compound tag for GlobalShop; not Minecraft's code.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.annotation.Nullable;

/**
 * An NBT compound (type id 10): named tags. Getters answer 0, "", false or a new empty tag where
 * the key is missing or holds another type; number getters convert between numeric types.
 * The SRG-named members the mod calls hand on to the plain-named ones the host uses.
 */
public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    // ---- plain names (the host's own code) ----

    /** Stores a tag under the key; answers the tag it replaced. */
    @Nullable
    public Tag put(String key, Tag tag) {
        return tags.put(key, Objects.requireNonNull(tag, () -> "Invalid null NBT value with key " + key));
    }

    public void putByte(String key, byte value) {
        put(key, ByteTag.valueOf(value));
    }

    public void putShort(String key, short value) {
        put(key, ShortTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    /** Stored as a byte, 1 or 0. */
    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf(value));
    }

    /** Stored as an int array of four: most significant bits first. */
    public void putUUID(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    /** The type id of the tag under the key, 0 when there is none. */
    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /** True when the key holds a tag of that type; type 99 accepts any number. */
    public boolean contains(String key, int type) {
        int id = getTagType(key);
        return id == type || (type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE);
    }

    public byte getByte(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsByte() : 0;
    }

    public short getShort(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsShort() : 0;
    }

    public int getInt(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    public long getLong(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsLong() : 0L;
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    /** The child compound itself, or a new empty one (not stored) when absent. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list itself, or a new empty one when absent or its elements are of another type. */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    /** True when the key holds an int array of four. */
    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.size() == 4;
    }

    /** The UUID stored by putUUID; anything else throws IllegalArgumentException. */
    public UUID getUUID(String key) {
        if (!(tags.get(key) instanceof IntArrayTag a) || a.size() != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArray with 4 ints, key " + key);
        }
        int[] v = a.getAsArray();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    /** The live set of keys. */
    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    @Nullable
    public Tag remove(String key) {
        return tags.remove(key);
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    // ---- SRG names (called by the mod) ----

    /** getUUID */
    public UUID m_128342_(String key) {
        return getUUID(key);
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        putLong(key, value);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        putString(key, value);
    }

    /** putUUID */
    public void m_128362_(String key, UUID value) {
        putUUID(key, value);
    }

    /** put */
    @Nullable
    public Tag m_128365_(String key, Tag tag) {
        return put(key, tag);
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) {
        putBoolean(key, value);
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return hasUUID(key);
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        putInt(key, value);
    }

    /** contains(key, type) */
    public boolean m_128425_(String key, int type) {
        return contains(key, type);
    }

    /** getAllKeys */
    public Set<String> m_128431_() {
        return getAllKeys();
    }

    /** getList */
    public ListTag m_128437_(String key, int elementType) {
        return getList(key, elementType);
    }

    /** contains(key) */
    public boolean m_128441_(String key) {
        return contains(key);
    }

    /** getInt */
    public int m_128451_(String key) {
        return getInt(key);
    }

    /** getLong */
    public long m_128454_(String key) {
        return getLong(key);
    }

    /** isEmpty */
    public boolean m_128456_() {
        return isEmpty();
    }

    /** getString */
    public String m_128461_(String key) {
        return getString(key);
    }

    /** getCompound */
    public CompoundTag m_128469_(String key) {
        return getCompound(key);
    }

    /** getBoolean */
    public boolean m_128471_(String key) {
        return getBoolean(key);
    }

    // ---- Tag ----

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    /** A deep copy. */
    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    /** Each entry as type id, name, payload; then an end byte. */
    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /** SNBT form, e.g. {Count:1b,id:"minecraft:dirt"}. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            String key = e.getKey();
            out.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quote(key)).append(':').append(e.getValue());
        }
        return out.append('}').toString();
    }
}
