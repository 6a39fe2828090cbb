// Stand-in host: plays the part of Minecraft's mutable chat component for GlobalShop; not Minecraft's code.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;

/** A component whose style and siblings can be changed in place. */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    public MutableComponent(ComponentContents contents) {
        this.contents = Objects.requireNonNull(contents);
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    /** The live list of siblings. */
    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    /** Replaces the style. */
    public MutableComponent setStyle(Style newStyle) {
        this.style = Objects.requireNonNull(newStyle);
        return this;
    }

    /** append: adds a sibling shown after this component's text and earlier siblings. */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(Objects.requireNonNull(sibling));
        return this;
    }

    /** withStyle: applies a colour or format (RESET clears the style). */
    public MutableComponent m_130940_(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    /** withStyle: lays the given style over this one (its set values win). */
    public MutableComponent m_130948_(Style over) {
        return setStyle(over.applyTo(style));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && contents.equals(other.contents)
                && style.equals(other.style) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    /** The component as chat JSON. */
    @Override
    public String toString() {
        return Component.Serializer.m_130703_(this);
    }
}
