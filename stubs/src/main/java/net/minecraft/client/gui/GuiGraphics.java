// Stand-in host: plays the part of Minecraft's GuiGraphics for GlobalShop; not Mojang's code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Where screens draw. The stand-in has no renderer, so nothing is drawn; the text that would be
 * is kept, and text calls answer the x after the text, as the font measures it.
 */
public class GuiGraphics {
    private final List<String> text = new ArrayList<>();

    /** The text drawn so far, resolved, in order. */
    public List<String> drawnText() {
        return text;
    }

    /** drawString: returns the x after the text. */
    public int m_280056_(Font font, String line, int x, int y, int color, boolean shadow) {
        text.add(line);
        // Shadow is ignored here, while Minecraft's drawString returns one more x when shadow is
        // on.
        return x + font.m_92895_(line);
    }

    /** drawString of a Component: returns the x after the text. */
    public int m_280614_(Font font, Component line, int x, int y, int color, boolean shadow) {
        text.add(line.getString());
        return x + font.m_92852_(line);
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component line, int centerX, int y, int color) {
        text.add(line.getString());
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
    }

    /** renderItemDecorations: count and durability bar */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    /** renderTooltip */
    public void m_280677_(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
    }
}
