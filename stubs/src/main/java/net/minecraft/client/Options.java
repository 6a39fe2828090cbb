// Stand-in host: plays the part of Minecraft's client Options for GlobalShop; not Mojang's code.
package net.minecraft.client;

/** The client's options; only the ones the mod reads. */
public class Options {
    /** advancedItemTooltips: F3+H, tooltips show ids and durability. */
    public boolean f_92125_;
}
