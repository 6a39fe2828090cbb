// Stand-in host: plays the part of Forge's IContainerFactory for GlobalShop; not Forge's code.
package net.minecraftforge.network;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Builds a menu from its window id, the player's inventory and the extra data sent with it. */
@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> {
    T create(int windowId, Inventory inventory, @Nullable FriendlyByteBuf data);
}
