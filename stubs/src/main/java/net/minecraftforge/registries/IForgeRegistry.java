// Stand-in host: plays the part of Forge's IForgeRegistry for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry of values by id; iterating gives the values in registration order. */
public interface IForgeRegistry<V> extends Iterable<V> {

    /** The key naming this registry (e.g. minecraft:item). */
    ResourceKey<Registry<V>> getRegistryKey();

    /** Adds a value under an id; a taken id or a value already registered throws. */
    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    /** The value under the id; else the registry's default (air for items and blocks) or null. */
    @Nullable
    V getValue(ResourceLocation key);

    /** The id of the value; else the registry's default id or null. */
    @Nullable
    ResourceLocation getKey(V value);

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();
}
