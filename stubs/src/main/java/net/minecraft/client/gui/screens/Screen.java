// Stand-in host: plays the part of Minecraft's Screen for GlobalShop; not Mojang's code.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * A screen: widgets added in init, drawn in order and given the mouse and keys. A click goes to
 * the first widget that takes it, which then has the focus; keys and typed characters go to the
 * focused widget.
 */
public abstract class Screen implements Renderable, GuiEventListener {
    private static final int KEY_ESCAPE = 256;
    private static boolean shiftDown;

    /** title */
    protected final Component f_96539_;
    /** minecraft */
    @Nullable
    protected Minecraft f_96541_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;
    /** renderables */
    protected final List<Renderable> f_169369_ = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component getTitle() {
        return f_96539_;
    }

    /** Shows the screen: sets the client, font and size, drops old widgets and calls init. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.font;
        this.f_96543_ = width;
        this.f_96544_ = height;
        f_169369_.clear();
        children.clear();
        m_7856_();
    }

    /** init: builds the widgets. */
    protected void m_7856_() {
    }

    /** addRenderableWidget: drawn and given input. */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        f_169369_.add(widget);
        children.add(widget);
        return widget;
    }

    public List<GuiEventListener> children() {
        return children;
    }

    /** onClose: back to no screen. */
    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** The screen is being replaced or closed. */
    public void removed() {
    }

    /** One client tick while shown. */
    public void tick() {
    }

    /** render: draws every renderable. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : new ArrayList<>(f_169369_)) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground: nothing to dim without a renderer. */
    public void m_280273_(GuiGraphics graphics) {
    }

    /** mouseClicked: the first child that takes the click gets the focus. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    /** keyPressed: escape closes; other keys go to the focused child. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        GuiEventListener focused = getFocused();
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        GuiEventListener focused = getFocused();
        return focused != null && focused.charTyped(c, modifiers);
    }

    /** mouseScrolled: to the child under the mouse. */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return child.m_6050_(mouseX, mouseY, delta);
            }
        }
        return false;
    }

    /** The focused child, if any. */
    @Nullable
    public GuiEventListener getFocused() {
        for (GuiEventListener child : children) {
            if (child.m_93696_()) {
                return child;
            }
        }
        return null;
    }

    /** Moves the focus to the child (null: none). */
    public void setFocused(@Nullable GuiEventListener focus) {
        for (GuiEventListener child : children) {
            if (child != focus && child.m_93696_()) {
                child.m_93692_(false);
            }
        }
        if (focus != null) {
            focus.m_93692_(true);
        }
    }

    /** Whether shift is held: a slot click is then a quick move. */
    public static boolean hasShiftDown() {
        return shiftDown;
    }

    /** Holds or lets go of shift, in place of a keyboard. */
    public static void setShiftDown(boolean down) {
        shiftDown = down;
    }
}
