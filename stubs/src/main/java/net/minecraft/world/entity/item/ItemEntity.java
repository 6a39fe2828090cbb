// Stand-in host: plays the part of Minecraft's ItemEntity for GlobalShop; not Mojang's code.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack lying on the ground. */
public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, UUID.randomUUID());
        this.item = item;
        moveTo(x, y, z, 0.0F, 0.0F);
    }

    public ItemStack getItem() {
        return item;
    }
}
