// Stand-in host: plays the part of Minecraft's SoundEvents for GlobalShop; not Minecraft's code.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** The sounds the mod plays. */
public final class SoundEvents {
    /** EXPERIENCE_ORB_PICKUP. */
    public static final SoundEvent f_11871_ = register("entity.experience_orb.pickup");
    /** VILLAGER_NO. */
    public static final SoundEvent f_12507_ = register("entity.villager.no");

    private SoundEvents() {
    }

    private static SoundEvent register(String path) {
        return SoundEvent.createVariableRangeEvent(new ResourceLocation(path));
    }
}
