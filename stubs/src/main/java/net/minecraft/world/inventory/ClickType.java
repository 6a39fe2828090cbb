// Stand-in host: plays the part of Minecraft's ClickType for GlobalShop; not Mojang's code.
package net.minecraft.world.inventory;

/** How a slot was clicked. */
public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
