// Stand-in host: plays the part of Minecraft's Fluid for GlobalShop; not Minecraft's code.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A kind of fluid (or none), with the tags it belongs to. */
public class Fluid {
    private final ResourceLocation id;
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState;

    Fluid(ResourceLocation id, Set<TagKey<Fluid>> tags) {
        this.id = id;
        this.tags = Set.copyOf(tags);
        this.defaultState = new FluidState(this);
    }

    /** The full (source) state of this fluid. */
    public FluidState defaultFluidState() {
        return defaultState;
    }

    /** True when this fluid belongs to the tag. */
    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
