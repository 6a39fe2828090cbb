// Stand-in host: plays the part of Minecraft's DamageSource for GlobalShop; not Mojang's code.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Where damage comes from. */
public class DamageSource {
    @Nullable
    private final Entity attacker;

    public DamageSource(@Nullable Entity attacker) {
        this.attacker = attacker;
    }

    /** getEntity: the entity responsible, or null. */
    @Nullable
    public Entity m_7639_() {
        return attacker;
    }
}
