// Stand-in host: plays the part of Minecraft's Registry for GlobalShop; not Minecraft's code.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A registry of values by id; the stand-in's registries are Forge's (see ForgeRegistry). */
public interface Registry<T> {

    /** The key naming this registry. */
    ResourceKey<? extends Registry<T>> key();
}
