// Stand-in host: plays the part of Minecraft's chat style for GlobalShop; not Minecraft's code.
package net.minecraft.network.chat;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

/**
 * An immutable chat style: colour, the five formats and a click event. An unset value (null)
 * is inherited from the style it is applied over.
 */
public final class Style {
    /** The style with nothing set. */
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);

    @Nullable private final ChatFormatting color;
    @Nullable private final Boolean bold;
    @Nullable private final Boolean italic;
    @Nullable private final Boolean underlined;
    @Nullable private final Boolean strikethrough;
    @Nullable private final Boolean obfuscated;
    @Nullable private final ClickEvent clickEvent;

    private Style(@Nullable ChatFormatting color, @Nullable Boolean bold, @Nullable Boolean italic,
                  @Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated,
                  @Nullable ClickEvent clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
    }

    @Nullable public ChatFormatting getColor() { return color; }
    @Nullable public Boolean getBold() { return bold; }
    @Nullable public Boolean getItalic() { return italic; }
    @Nullable public Boolean getUnderlined() { return underlined; }
    @Nullable public Boolean getStrikethrough() { return strikethrough; }
    @Nullable public Boolean getObfuscated() { return obfuscated; }
    @Nullable public ClickEvent getClickEvent() { return clickEvent; }

    /** True when nothing is set. */
    public boolean isEmpty() {
        return equals(f_131099_);
    }

    /** withColor: this style with a legacy colour (null clears it); a non-colour is ignored. */
    public Style m_131140_(@Nullable ChatFormatting newColor) {
        if (newColor != null && !newColor.isColor()) {
            return this;
        }
        return new Style(newColor, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    /** withClickEvent: this style with a click action (null clears it). */
    public Style m_131142_(@Nullable ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event);
    }

    /** Sets the given colour or format; RESET gives the empty style. */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case RESET -> f_131099_;
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated, clickEvent);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated, clickEvent);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated, clickEvent);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, clickEvent);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, clickEvent);
            default -> m_131140_(f);
        };
    }

    /** This style laid over {@code base}: what this one leaves unset comes from {@code base}. */
    public Style applyTo(Style base) {
        return new Style(color != null ? color : base.color, bold != null ? bold : base.bold,
                italic != null ? italic : base.italic, underlined != null ? underlined : base.underlined,
                strikethrough != null ? strikethrough : base.strikethrough,
                obfuscated != null ? obfuscated : base.obfuscated,
                clickEvent != null ? clickEvent : base.clickEvent);
    }

    /** Builds a style from its parts; used by the JSON reader. */
    static Style of(@Nullable ChatFormatting color, @Nullable Boolean bold, @Nullable Boolean italic,
                    @Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated,
                    @Nullable ClickEvent clickEvent) {
        return new Style(color != null && color.isColor() ? color : null, bold, italic, underlined,
                strikethrough, obfuscated, clickEvent);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && color == s.color && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(clickEvent, s.clickEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? null : color.getName()) + ", bold=" + bold + ", italic=" + italic
                + ", underlined=" + underlined + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated
                + ", clickEvent=" + clickEvent + "}";
    }
}
