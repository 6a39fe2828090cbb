// Stand-in host: plays the part of Forge's RegisterEvent for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.registries;

import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Posted on each mod bus once per registry, in {@link #phaseOrder()}; listeners add their
 * entries to the registry named by {@link #getRegistryKey()}.
 */
public class RegisterEvent extends net.minecraftforge.eventbus.api.Event {
    private static final List<ResourceKey<? extends Registry<?>>> PHASE_ORDER = List.of(
            ForgeRegistries.Keys.BLOCKS, ForgeRegistries.Keys.ITEMS, ForgeRegistries.Keys.MENU_TYPES,
            Registries.f_279569_);

    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    /** The registries in the order the loader posts this event for them. */
    public static List<ResourceKey<? extends Registry<?>>> phaseOrder() {
        return PHASE_ORDER;
    }

    /** The registry being filled. */
    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Registers the supplied value under {@code name} if this event is for that registry. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        if (!registryKey.equals(key)) {
            return;
        }
        ForgeRegistry<T> registry = ForgeRegistries.byKey(key);
        if (registry == null) {
            throw new IllegalStateException("The stand-in has no registry " + key.location());
        }
        registry.register(name, valueSupplier.get());
    }

    @Override
    public String toString() {
        return "RegisterEvent[" + registryKey.location() + "]";
    }
}
