// Stand-in host: plays the part of Minecraft's EditBox for GlobalShop; not Mojang's code.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field. Its value passes the filter and is at most the maximum length; the
 * responder hears every change. Typing goes in at the end of the text.
 */
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    @Nullable
    private Consumer<String> responder;
    private boolean editable = true;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: ignored when the filter rejects it; cut to the maximum length. */
    public void m_94144_(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            changed();
        }
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setMaxLength: a longer value is cut. */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            changed();
        }
    }

    /** setEditable */
    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    /** setVisible */
    public void m_94194_(boolean visible) {
        this.f_93624_ = visible;
    }

    /** isVisible */
    public boolean m_94213_() {
        return f_93624_;
    }

    /** setHint: the grey text shown while empty. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    @Nullable
    public Component getHint() {
        return hint;
    }

    /** Inserts text at the end, as far as the maximum length allows, if the filter accepts the result. */
    public void insertText(String text) {
        String cut = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        String next = value + cut;
        if (filter.test(next)) {
            value = next;
            changed();
        }
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && editable;
    }

    /** A typed character goes in when the box is shown, focused and editable. */
    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        insertText(String.valueOf(c));
        return true;
    }

    /** keyPressed: backspace deletes the last character. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput() || keyCode != KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            String next = value.substring(0, value.length() - 1);
            if (filter.test(next)) {
                value = next;
                changed();
            }
        }
        return true;
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }
}
