// Stand-in host: plays the part of Minecraft's component contents for GlobalShop; not Minecraft's code.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.LiteralContents;

/** The own text of a component, before its siblings: literal or translatable. */
public interface ComponentContents {
    /** The contents of Component.empty(): no text. */
    ComponentContents EMPTY = new LiteralContents("");

    /** Appends the plain text of these contents, translations resolved. */
    void appendText(StringBuilder out);
}
