// Stand-in host: plays the part of Minecraft's GuiEventListener for GlobalShop; not Mojang's code.
package net.minecraft.client.gui.components.events;

/** Receives mouse and key input; each handler answers whether it used the input. */
public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** keyPressed (GLFW key codes: 256 escape, 257 enter, 259 backspace) */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** mouseScrolled */
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** A typed character. */
    default boolean charTyped(char c, int modifiers) {
        return false;
    }

    /** Whether the point is over this listener. */
    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    /** setFocused */
    default void m_93692_(boolean focused) {
    }

    /** isFocused */
    default boolean m_93696_() {
        // Abstract in Minecraft; here focus defaults to nothing and false.
        return false;
    }
}
