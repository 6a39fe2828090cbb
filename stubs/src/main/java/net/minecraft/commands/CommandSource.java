// Stand-in host: plays the part of Minecraft's CommandSource for GlobalShop; not Minecraft's code.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whatever receives the messages of a command: a player, the console, or nothing. */
public interface CommandSource {
    /** A source that drops every message. */
    CommandSource NULL = message -> {
    };

    /** sendSystemMessage: show a message to this source. */
    void m_213846_(Component message);
}
