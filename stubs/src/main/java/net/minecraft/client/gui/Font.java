// Stand-in host: plays the part of Minecraft's Font for GlobalShop; not Mojang's code.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

/** Measures text: every character is {@link #CHAR_WIDTH} pixels wide, lines are 9 high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    /** lineHeight */
    public final int lineHeight = 9;

    /** width of a string */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** width of text (a Component) */
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /** plainSubstrByWidth: the longest start of the text that fits in the width. */
    public String m_92834_(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth) / CHAR_WIDTH;
        return text.length() <= chars ? text : text.substring(0, chars);
    }
}
