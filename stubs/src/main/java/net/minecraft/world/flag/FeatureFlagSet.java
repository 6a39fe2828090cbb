// Stand-in host: plays the part of Minecraft's FeatureFlagSet for GlobalShop; not Minecraft's code.
package net.minecraft.world.flag;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** A set of enabled feature flags (by id). */
public final class FeatureFlagSet {
    private final Set<ResourceLocation> flags;

    FeatureFlagSet(Set<ResourceLocation> flags) {
        this.flags = Set.copyOf(flags);
    }

    /** True when the flag with that id is in the set. */
    public boolean contains(ResourceLocation flag) {
        return flags.contains(flag);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FeatureFlagSet other && flags.equals(other.flags);
    }

    @Override
    public int hashCode() {
        return flags.hashCode();
    }

    @Override
    public String toString() {
        return "FeatureFlagSet" + flags;
    }
}
