// Stand-in host: plays the part of Minecraft's FluidState for GlobalShop; not Minecraft's code.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** The fluid at a place (Fluids.EMPTY where there is none). */
public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() {
        return fluid;
    }

    /** isEmpty: no fluid here. */
    public boolean m_76178_() {
        return fluid == Fluids.EMPTY;
    }

    /** is: the fluid belongs to the tag. */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }

    @Override
    public String toString() {
        return "FluidState[" + fluid + "]";
    }
}
