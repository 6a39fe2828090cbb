// Stand-in host: plays the part of Minecraft's LivingEntity for GlobalShop; not Mojang's code.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/** An entity with health that can be hurt and die. */
public abstract class LivingEntity extends Entity {
    public static final float MAX_HEALTH = 20.0F;
    private float health = MAX_HEALTH;

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    /** getMainHandItem */
    public abstract ItemStack m_21205_();

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(MAX_HEALTH, health));
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    /**
     * Hurts the entity as the game does: LivingAttackEvent first (canceled: no damage), then the
     * health falls, and at none left LivingDeathEvent is posted and the entity is healed again.
     *
     * @return whether any damage was dealt
     */
    public boolean hurt(DamageSource source, float amount) {
        if (isDeadOrDying() || MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        setHealth(health - amount);
        if (isDeadOrDying()) {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
            setHealth(MAX_HEALTH);
        }
        return true;
    }
}
