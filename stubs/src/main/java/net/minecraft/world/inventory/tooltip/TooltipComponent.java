// Stand-in host: plays the part of Minecraft's TooltipComponent for GlobalShop; not Mojang's code.
package net.minecraft.world.inventory.tooltip;

/** An image shown in an item's tooltip (a bundle's contents, say). */
public interface TooltipComponent {
}
