// Stand-in host: plays the part of Minecraft's chat formatting codes for GlobalShop; not Minecraft's code.
package net.minecraft;

import java.util.Locale;
import javax.annotation.Nullable;

/** The 16 chat colours, the text formats and RESET, each with its legacy code character. */
public enum ChatFormatting {
    BLACK('0', 0x000000),
    DARK_BLUE('1', 0x0000AA),
    DARK_GREEN('2', 0x00AA00),
    DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', null),
    BOLD('l', null),
    STRIKETHROUGH('m', null),
    UNDERLINE('n', null),
    ITALIC('o', null),
    RESET('r', null);

    private final char code;
    @Nullable
    private final Integer color;

    ChatFormatting(char code, @Nullable Integer color) {
        this.code = code;
        this.color = color;
    }

    /** The legacy code character ('a' for GREEN). */
    public char getChar() {
        return code;
    }

    /** True for the 16 colours. */
    public boolean isColor() {
        return color != null;
    }

    /** True for bold, italic, underline, strikethrough and obfuscated. */
    public boolean isFormat() {
        return color == null && this != RESET;
    }

    /** The colour as 0xRRGGBB, or null for a format. */
    @Nullable
    public Integer getColor() {
        return color;
    }

    /** The lower-case name used in JSON ("dark_red"). */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The formatting with that JSON name, or null. */
    @Nullable
    public static ChatFormatting getByName(@Nullable String name) {
        if (name == null) {
            return null;
        }
        for (ChatFormatting f : values()) {
            if (f.getName().equals(name.toLowerCase(Locale.ROOT))) {
                return f;
            }
        }
        return null;
    }

    /** The legacy section-sign code, as the game prints it. */
    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
