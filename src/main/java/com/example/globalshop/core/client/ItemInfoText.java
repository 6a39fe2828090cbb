/*
 * Formats item durability and enchantments as short GUI strings, with colour constants for
 * durability levels; enchantment text is shortened to a pixel width using the given Font and a
 * localised count of hidden entries.
 */
package com.example.globalshop.core.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Shared item facts (durability, enchantments) formatted for GUI text.
 */
public final class ItemInfoText {

    public static final int COLOUR_OK = 0xFF1B5E20;
    public static final int COLOUR_WORN = 0xFF8A6D00;
    public static final int COLOUR_LOW = 0xFF8B0000;
    public static final int COLOUR_ENCHANT = 0xFF5A3E9E;

    private ItemInfoText() {
    }

    @Nullable
    public static String durability(ItemStack stack) {
        if (!stack.m_41763_()) {
            return null;
        }
        int max = stack.m_41776_();
        if (max <= 0) {
            return null;
        }
        // Remaining over maximum, floored at 0: max 250 with 100 damage gives "150/250".
        return Math.max(0, max - stack.m_41773_()) + "/" + max;
    }

    public static int durabilityColour(ItemStack stack) {
        // Clamping max to at least 1 avoids dividing by zero when the maximum is 0 or negative.
        int max = Math.max(1, stack.m_41776_());
        float remaining = (float) Math.max(0, max - stack.m_41773_()) / max;
        if (remaining > 0.5F) {
            return COLOUR_OK;
        }
        // Above half is OK, above a fifth WORN, otherwise LOW: max 100 with 60 damage leaves 0.4,
        // giving COLOUR_WORN.
        return remaining > 0.2F ? COLOUR_WORN : COLOUR_LOW;
    }

    public static String enchantments(ItemStack stack, Font font, int maxWidth) {
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(stack);
        if (enchantments.isEmpty()) {
            return "";
        }

        List<Map.Entry<Enchantment, Integer>> entries = new ArrayList<>(enchantments.entrySet());
        // Sorting by displayed name makes the output order independent of map iteration order.
        entries.sort(Comparator.comparing(it -> it.getKey().m_44700_(it.getValue()).getString()));

        StringBuilder fitted = new StringBuilder();
        int shown = 0;
        for (Map.Entry<Enchantment, Integer> entry : entries) {
            String name = entry.getKey().m_44700_(entry.getValue()).getString();
            String candidate = shown == 0 ? name : fitted + ", " + name;
            int hiddenIfAdded = entries.size() - (shown + 1);
            // Each candidate is measured with the hidden-count suffix it would need, so the final
            // string still fits once that suffix is appended.
            String suffix = hiddenIfAdded > 0 ? " " + more(hiddenIfAdded) : "";
            if (font.m_92895_(candidate + suffix) > maxWidth) {
                // Stops at the first name that does not fit; later, shorter names are not tried.
                break;
            }
            fitted.setLength(0);
            fitted.append(candidate);
            shown++;
        }

        int hidden = entries.size() - shown;
        if (shown == 0) {
            // If even the first name does not fit, only the hidden count is returned, covering all
            // entries.
            return more(hidden);
        }
        return hidden > 0 ? fitted + " " + more(hidden) : fitted.toString();
    }

    private static String more(int count) {
        return Component.m_237110_("globalshop.label.enchantments_more", count).getString();
    }
}
