package com.example.globalshop;

import java.util.List;

import net.minecraft.network.chat.Component;

/** Messages read as text. */
public final class Chat {
    private Chat() {
    }

    /** The messages from {@code from} on, resolved to text, one per line. */
    public static String since(List<Component> messages, int from) {
        StringBuilder text = new StringBuilder();
        // from must be between 0 and the list size, or subList throws; from equal to the size
        // gives an empty string.
        for (Component message : messages.subList(from, messages.size())) {
            text.append(message.getString()).append('\n');
        }
        return text.toString();
    }
}
