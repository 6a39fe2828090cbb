// Stand-in host: plays the part of Minecraft's MenuType for GlobalShop; not Mojang's code.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.network.IContainerFactory;

/** A kind of menu: how the receiving side builds its copy of it. */
public class MenuType<T extends AbstractContainerMenu> {
    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    /** Builds the menu for a window id, as the client does when the server opens one. */
    public T create(int containerId, Inventory inventory, @Nullable FriendlyByteBuf extraData) {
        return factory.create(containerId, inventory, extraData);
    }
}
