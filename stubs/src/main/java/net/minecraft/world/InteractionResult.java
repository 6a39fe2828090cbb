// Stand-in host: plays the part of Minecraft's InteractionResult for GlobalShop; not Mojang's code.
package net.minecraft.world;

/** What became of a right-click. */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    CONSUME_PARTIAL,
    PASS,
    FAIL;

    /** True when the interaction was used up. */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL;
    }
}
