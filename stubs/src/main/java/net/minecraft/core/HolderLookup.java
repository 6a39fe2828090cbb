// Stand-in host: plays the part of Minecraft's HolderLookup for GlobalShop; not Minecraft's code.
package net.minecraft.core;

/** Lookup of registry entries; the stand-in only needs the Provider type. */
public interface HolderLookup<T> {

    /** Gives lookups for several registries (the server's registry access is one). */
    interface Provider {
    }
}
