// Stand-in host: plays the part of Minecraft's MultiPlayerGameMode for GlobalShop; not Mojang's code.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/** Sends the client player's actions to the server, as the game's packets do. */
public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /**
     * A click on a slot of the open menu: on the server thread, the server player's menu with that
     * id takes the click and sends its slots back.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        serverPlayer.m_20194_().execute(() -> {
            AbstractContainerMenu menu = serverPlayer.f_36096_;
            if (menu.containerId == containerId) {
                menu.clicked(slotId, button, type, serverPlayer);
                menu.m_38946_();
            }
        });
    }

    /** The client closed a menu: the server player's menu with that id closes too. */
    public void closeContainer(int containerId) {
        serverPlayer.m_20194_().execute(() -> {
            if (serverPlayer.f_36096_.containerId == containerId) {
                serverPlayer.closeContainer();
            }
        });
    }
}
