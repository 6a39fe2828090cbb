// Stand-in host: plays the part of Minecraft's FeatureFlags for GlobalShop; not Minecraft's code.
package net.minecraft.world.flag;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** The game's feature flags (1.20.1: vanilla, bundle, trade_rebalance). */
public final class FeatureFlags {
    /** REGISTRY. */
    public static final FeatureFlagRegistry f_244280_ = new FeatureFlagRegistry(Set.of(
            new ResourceLocation("vanilla"), new ResourceLocation("bundle"),
            new ResourceLocation("trade_rebalance")));

    private FeatureFlags() {
    }
}
