package com.example.globalshop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

/** What a player does on the attached client's screen beyond pressing buttons: clicks, typing, reading. */
public final class Gui {
    private static final int KEY_ENTER = 257;
    private static final int KEY_BACKSPACE = 259;

    private Gui() {
    }

    /** A click with the mouse button (0 left, 1 right) at a GUI position, then a client tick. */
    public static void click(double x, double y, int button) {
        // The screen gets the click directly; the client tick then lets the client act on what the
        // click queued.
        GameServer.screen().m_6375_(x, y, button);
        Minecraft.m_91087_().tick();
    }

    /** Presses a button by its label, then a client tick. */
    public static void press(String label) {
        GameServer.press(label);
        Minecraft.m_91087_().tick();
    }

    /** Whether the visible button with this label can be pressed. */
    public static boolean active(String label) {
        for (GuiEventListener child : GameServer.screen().children()) {
            if (child instanceof Button button && button.f_93624_
                    && button.getMessage().getString().equals(label)) {
                // Unlike GameServer.press, an inactive button is still found, so its state can be
                // read.
                return button.f_93623_;
            }
        }
        throw new AssertionError("no button '" + label + "' on " + GameServer.screen());
    }

    /** The text fields shown, in the order the screen lays them out. */
    public static List<EditBox> fields() {
        List<EditBox> fields = new ArrayList<>();
        for (GuiEventListener child : GameServer.screen().children()) {
            if (child instanceof EditBox box && box.m_94213_()) {
                fields.add(box);
            }
        }
        return fields;
    }

    /** Clicks into a field, clears it and types the text. */
    public static void type(EditBox field, String text) {
        Screen screen = GameServer.screen();
        // Clicks 2 pixels inside the field's top-left corner so the field has focus before the
        // keys arrive.
        screen.m_6375_(field.getX() + 2, field.getY() + 2, 0);
        // Relies on each backspace removing one character from the focused field; otherwise the
        // loop never ends.
        while (!field.m_94155_().isEmpty()) {
            screen.m_7933_(KEY_BACKSPACE, 0, 0);
        }
        for (char c : text.toCharArray()) {
            // Characters go through the screen to the focused field; no client tick follows the
            // typing.
            screen.charTyped(c, 0);
        }
    }

    /** Presses Enter on the open screen. */
    public static void enter() {
        GameServer.screen().m_7933_(KEY_ENTER, 0, 0);
        Minecraft.m_91087_().tick();
    }

    /** The text the open screen draws, one entry per string drawn. */
    public static List<String> text() {
        GuiGraphics graphics = new GuiGraphics();
        // Draws once, with the mouse at 0,0 and a partial tick of 0, into a graphics object that
        // records the strings.
        GameServer.screen().m_88315_(graphics, 0, 0, 0F);
        return graphics.drawnText();
    }
}
