// Stand-in host: plays the part of Minecraft's formatted text for GlobalShop; not Minecraft's code.
package net.minecraft.network.chat;

/** Text that can be measured and drawn; here only its plain string is kept. */
public interface FormattedText {
    /** The text with translations resolved and formatting left out. */
    String getString();
}
