// Stand-in host: plays the part of Minecraft's NarratableEntry for GlobalShop; not Mojang's code.
package net.minecraft.client.gui.narration;

/** Something the narrator could read out; nothing is narrated in the stand-in. */
public interface NarratableEntry {
}
