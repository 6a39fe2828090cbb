// Stand-in host: plays the part of Minecraft's InteractionHand for GlobalShop; not Mojang's code.
package net.minecraft.world;

/** The hand a player uses. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
