// Stand-in host: plays the part of Minecraft's translatable component contents for GlobalShop; not Minecraft's code.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * A translation key with arguments. The line comes from {@link Language}; {@code %s} takes the next
 * argument, {@code %1$s} the first, {@code %%} is a percent sign. A missing argument prints nothing.
 */
public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object... args) {
        this.key = Objects.requireNonNull(key);
        this.args = args == null ? new Object[0] : args.clone();
    }

    public String getKey() {
        return key;
    }

    /** A copy of the arguments (Components or plain objects). */
    public Object[] getArgs() {
        return args.clone();
    }

    @Override
    public void appendText(StringBuilder out) {
        format(Language.getInstance().getOrDefault(key), out);
    }

    private void format(String line, StringBuilder out) {
        int next = 0;
        int i = 0;
        int len = line.length();
        while (i < len) {
            char c = line.charAt(i);
            if (c != '%' || i + 1 >= len) {
                out.append(c);
                i++;
                continue;
            }
            char d = line.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i += 2;
                continue;
            }
            if (d == 's') {
                appendArg(next++, out);
                i += 2;
                continue;
            }
            int j = i + 1;
            while (j < len && Character.isDigit(line.charAt(j))) {
                j++;
            }
            if (j > i + 1 && j + 1 < len && line.charAt(j) == '$' && line.charAt(j + 1) == 's') {
                appendArg(parseIndex(line.substring(i + 1, j)), out);
                i = j + 2;
                continue;
            }
            // An unknown % sequence is copied as is here; in the game it makes the whole line show
            // unformatted.
            out.append(c);
            i++;
        }
    }

    private static int parseIndex(String digits) {
        try {
            return Integer.parseInt(digits) - 1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void appendArg(int index, StringBuilder out) {
        // A missing argument is skipped and the rest of the line still formats; the game instead
        // shows the whole line unformatted.
        if (index < 0 || index >= args.length) {
            return;
        }
        Object arg = args[index];
        out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents other && key.equals(other.key) && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
