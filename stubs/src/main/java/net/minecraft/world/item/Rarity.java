// Stand-in host: plays the part of Minecraft's Rarity for GlobalShop; not Minecraft's code.
package net.minecraft.world.item;

import net.minecraft.ChatFormatting;

/** How rare an item is; the colour of its name. */
public enum Rarity {
    COMMON(ChatFormatting.WHITE),
    UNCOMMON(ChatFormatting.YELLOW),
    RARE(ChatFormatting.AQUA),
    EPIC(ChatFormatting.LIGHT_PURPLE);

    public final ChatFormatting color;

    Rarity(ChatFormatting color) {
        this.color = color;
    }
}
