// Stand-in host: plays the part of Minecraft's chat click event for GlobalShop; not Minecraft's code.
package net.minecraft.network.chat;

import java.util.Locale;
import java.util.Objects;
import javax.annotation.Nullable;

/** What happens when a player clicks a piece of chat text. */
public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = Objects.requireNonNull(action);
        this.value = Objects.requireNonNull(value);
    }

    public Action getAction() {
        return action;
    }

    /** The URL, command or text the action uses. */
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClickEvent other && action == other.action && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return 31 * action.hashCode() + value.hashCode();
    }

    @Override
    public String toString() {
        return "ClickEvent{action=" + action + ", value='" + value + "'}";
    }

    /** The kinds of click action, with their JSON names. */
    public enum Action {
        OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD;

        /** The JSON name ("run_command"). */
        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** The action with that JSON name, or null. */
        @Nullable
        public static Action getByName(String name) {
            for (Action a : values()) {
                if (a.getName().equals(name)) {
                    return a;
                }
            }
            return null;
        }
    }
}
