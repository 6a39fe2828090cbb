// Stand-in host: plays the part of Minecraft's NBT tag for GlobalShop; not Minecraft's code.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A value in the game's named binary tag format. */
public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_BYTE_ARRAY = 7;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_LONG_ARRAY = 12;
    /** For {@code CompoundTag.contains(key, type)}: any numeric tag. */
    int TAG_ANY_NUMERIC = 99;

    /** The type id (1 byte ... 12 long array). */
    byte getId();

    /** A deep copy (immutable tags may answer themselves). */
    Tag copy();

    /** The value as text (a string tag's own string). */
    String getAsString();

    /** Writes the payload, without type id or name. */
    void write(DataOutput out) throws IOException;
}
