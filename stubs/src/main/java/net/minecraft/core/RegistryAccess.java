// Stand-in host: plays the part of Minecraft's RegistryAccess for GlobalShop; not Minecraft's code.
package net.minecraft.core;

/** The registries a server holds; handed to creative tabs as their lookup provider. */
public interface RegistryAccess extends HolderLookup.Provider {

    /** Registry access that no longer changes (what the server answers). */
    interface Frozen extends RegistryAccess {
    }
}
