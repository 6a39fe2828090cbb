// Stand-in host: plays the part of Forge's RegistryObject for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry entry known by id before it exists; answers once its registry has been filled. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    @Nullable
    private volatile T value;

    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    /** The registered value; throws NullPointerException before the registry phase, as Forge does. */
    @Override
    public T get() {
        T v = value;
        if (v == null) {
            throw new NullPointerException("Registry Object not present: " + name);
        }
        return v;
    }

    /** The entry's id. */
    public ResourceLocation getId() {
        return name;
    }

    /** Looks the value up again after its registry event. */
    @SuppressWarnings("unchecked")
    void updateReference() {
        ForgeRegistry<Object> registry = ForgeRegistries.byKey((ResourceKey<Registry<Object>>) registryKey);
        // A registry this stub lacks leaves the value unset, so get() keeps throwing; Forge also
        // resolves vanilla registries.
        if (registry != null && registry.containsKey(name)) {
            value = (T) registry.getValue(name);
        }
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + "]";
    }
}
