// Stand-in host: plays the part of Minecraft's Fluids for GlobalShop; not Minecraft's code.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

/** The fluids: none, water and lava. */
public final class Fluids {
    /**
     * Lacks the game's flowing water and lava.
     */
    public static final Fluid EMPTY = new Fluid(new ResourceLocation("empty"), Set.of());
    public static final Fluid WATER = new Fluid(new ResourceLocation("water"), Set.of(FluidTags.f_13131_));
    public static final Fluid LAVA = new Fluid(new ResourceLocation("lava"), Set.of(FluidTags.f_13132_));

    private Fluids() {
    }
}
