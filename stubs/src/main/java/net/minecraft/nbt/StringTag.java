// Stand-in host: plays the part of Minecraft's NBT string tag for GlobalShop; not Minecraft's code.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/** An NBT string (type id 8), written as modified UTF-8 like the game. */
public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "Null string not allowed");
    }

    /** valueOf: a string tag. */
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    /** Plain-named twin of {@link #m_129297_} for the host's own code. */
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    /** Immutable: the copy is the tag itself. */
    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /** SNBT form: the string quoted. */
    @Override
    public String toString() {
        return quote(value);
    }

    /** Quotes a string for SNBT, escaping backslashes and quotes. */
    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '"') {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append('"').toString();
    }
}
