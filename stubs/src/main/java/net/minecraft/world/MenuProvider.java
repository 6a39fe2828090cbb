// Stand-in host: plays the part of Minecraft's MenuProvider for GlobalShop; not Mojang's code.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuConstructor;

/** Names a menu and creates it for a player. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();

    @Override
    AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
