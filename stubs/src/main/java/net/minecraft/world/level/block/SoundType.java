// Stand-in host: plays the part of Minecraft's SoundType for GlobalShop; not Minecraft's code.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** The sounds a block makes, with their volume and pitch. */
public class SoundType {
    public static final SoundType STONE = of(1.0F, 1.0F, "stone");
    /** METAL. */
    public static final SoundType f_56743_ = of(1.0F, 1.5F, "metal");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound,
                     SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    /** The sounds minecraft:block.&lt;material&gt;.break / step / place / hit / fall. */
    private static SoundType of(float volume, float pitch, String material) {
        return new SoundType(volume, pitch, sound(material, "break"), sound(material, "step"),
                sound(material, "place"), sound(material, "hit"), sound(material, "fall"));
    }

    /**
     * Each call builds a fresh event from the name block.<material>.<action>, while the game's
     * SoundType takes the shared SoundEvents constants, so these events are not those objects.
     */
    private static SoundEvent sound(String material, String action) {
        return SoundEvent.createVariableRangeEvent(new ResourceLocation("block." + material + "." + action));
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getStepSound() {
        return stepSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }

    public SoundEvent getFallSound() {
        return fallSound;
    }
}
