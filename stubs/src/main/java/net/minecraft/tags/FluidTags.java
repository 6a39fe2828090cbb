// Stand-in host: plays the part of Minecraft's FluidTags for GlobalShop; not Minecraft's code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/** The fluid tags; which fluids belong to each is said by the fluids themselves (see Fluids). */
public final class FluidTags {
    /** WATER: #minecraft:water. */
    public static final TagKey<Fluid> f_13131_ = TagKey.create(Registries.FLUID, new ResourceLocation("water"));
    /** LAVA: #minecraft:lava. */
    public static final TagKey<Fluid> f_13132_ = TagKey.create(Registries.FLUID, new ResourceLocation("lava"));

    private FluidTags() {
    }
}
