// Stand-in host: plays the part of Minecraft's FeatureFlagRegistry for GlobalShop; not Minecraft's code.
package net.minecraft.world.flag;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** The known feature flags. */
public final class FeatureFlagRegistry {
    private final FeatureFlagSet all;

    FeatureFlagRegistry(Set<ResourceLocation> flags) {
        this.all = new FeatureFlagSet(flags);
    }

    /** allFlags: every known flag. */
    public FeatureFlagSet m_247355_() {
        return all;
    }
}
