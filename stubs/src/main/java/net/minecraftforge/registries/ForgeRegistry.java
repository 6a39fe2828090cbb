// Stand-in host: plays the part of Forge's ForgeRegistry for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The stand-in's registry: ids to values, in registration order, each value with a numeric id
 * (its place in that order) as used on the wire. A registry with a default id answers the
 * default's value and id for unknown ones, as Forge's defaulted registries (items, blocks) do.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private final ResourceKey<Registry<V>> key;
    @Nullable
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byName = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> names = new IdentityHashMap<>();
    private final Map<V, Integer> ids = new IdentityHashMap<>();
    private final List<V> byId = new ArrayList<>();
    /** Makes sure the vanilla entries are in (initialises e.g. {@code Items}); run before each use. */
    @Nullable
    private final Runnable bootstrap;

    ForgeRegistry(ResourceKey<Registry<V>> key, @Nullable ResourceLocation defaultKey, @Nullable Runnable bootstrap) {
        this.key = key;
        this.defaultKey = defaultKey;
        this.bootstrap = bootstrap;
    }

    /**
     * Runs the bootstrap: the first call initialises the class holding the vanilla entries, a
     * call from another thread meanwhile waits for that, a call from the initialising thread
     * itself (it is registering those entries) returns at once, and later calls cost nothing.
     */
    private void bootstrap() {
        if (bootstrap != null) {
            bootstrap.run();
        }
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public ResourceKey<? extends Registry<V>> key() {
        return key;
    }

    @Override
    public void register(ResourceLocation name, V value) {
        bootstrap();
        synchronized (this) {
            if (byName.containsKey(name)) {
                throw new IllegalStateException("Duplicate id " + name + " in registry " + key.location());
            }
            if (names.containsKey(value)) {
                throw new IllegalStateException("The value " + value + " is already registered as "
                        + names.get(value) + " in registry " + key.location());
            }
            byName.put(name, value);
            names.put(value, name);
            ids.put(value, byId.size());
            byId.add(value);
        }
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        bootstrap();
        synchronized (this) {
            return byName.containsKey(name);
        }
    }

    @Override
    @Nullable
    public V getValue(ResourceLocation name) {
        bootstrap();
        synchronized (this) {
            V value = byName.get(name);
            return value != null || defaultKey == null ? value : byName.get(defaultKey);
        }
    }

    @Override
    @Nullable
    public ResourceLocation getKey(V value) {
        ResourceLocation name = getExactKey(value);
        return name != null ? name : defaultKey;
    }

    /** The id of the value only if it is registered (no default). */
    @Nullable
    private ResourceLocation getExactKey(V value) {
        bootstrap();
        synchronized (this) {
            return names.get(value);
        }
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        bootstrap();
        synchronized (this) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(byName.keySet()));
        }
    }

    @Override
    public Collection<V> getValues() {
        bootstrap();
        synchronized (this) {
            return Collections.unmodifiableList(new ArrayList<>(byId));
        }
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    /** The numeric id of a registered value, or -1. */
    public int getID(V value) {
        bootstrap();
        synchronized (this) {
            Integer id = ids.get(value);
            return id == null ? -1 : id;
        }
    }

    /** The value with that numeric id, or null. */
    @Nullable
    public V getValue(int id) {
        bootstrap();
        synchronized (this) {
            return id >= 0 && id < byId.size() ? byId.get(id) : null;
        }
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
