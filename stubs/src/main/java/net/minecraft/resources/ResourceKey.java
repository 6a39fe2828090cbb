// Stand-in host: plays the part of Minecraft's ResourceKey for GlobalShop; not Minecraft's code.
package net.minecraft.resources;

import java.util.Objects;
import net.minecraft.core.Registry;

/**
 * The key of a value in a registry: the registry's own id plus the value's id. Registry keys
 * themselves live in the root registry {@code minecraft:root}.
 */
public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");

    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = Objects.requireNonNull(registryName);
        this.location = Objects.requireNonNull(location);
    }

    /** The key of {@code location} in the registry whose key is given. */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location, location);
    }

    /** The key of a registry named {@code location}. */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ROOT, location);
    }

    /** The value's id. */
    public ResourceLocation location() {
        return location;
    }

    /** The id of the registry the value belongs to. */
    public ResourceLocation registry() {
        return registryName;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ResourceKey<?> other
                && registryName.equals(other.registryName) && location.equals(other.location));
    }

    @Override
    public int hashCode() {
        return 31 * registryName.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
