// Stand-in host: the link between a server player and a game client attached to it; stands in for
// Minecraft's connection and packet listeners. Not Mojang's code.
package net.minecraft.server.network;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/** What the server sends a client: work for its main thread, menus, slot contents and chat. */
public interface ClientConnection {
    /** The server player this client plays as. */
    ServerPlayer player();

    /** Runs work on the client's main thread. */
    void execute(Runnable work);

    /** The server opened a menu for the player. */
    void openMenu(@Nullable MenuType<?> type, int containerId, Component title);

    /** The server's copy of an open menu's slots. */
    void syncSlots(int containerId, List<ItemStack> stacks);

    /** A chat line the player is sent. */
    void chat(Component message);
}
