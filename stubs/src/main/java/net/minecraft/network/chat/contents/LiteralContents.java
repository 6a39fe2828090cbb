// Stand-in host: plays the part of Minecraft's literal component contents for GlobalShop; not Minecraft's code.
package net.minecraft.network.chat.contents;

import java.util.Objects;
import net.minecraft.network.chat.ComponentContents;

/** Plain text, shown as it is. */
public record LiteralContents(String text) implements ComponentContents {
    public LiteralContents {
        Objects.requireNonNull(text);
    }

    @Override
    public void appendText(StringBuilder out) {
        out.append(text);
    }
}
