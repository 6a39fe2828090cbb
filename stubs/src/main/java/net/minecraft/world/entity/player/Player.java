// Stand-in host: plays the part of Minecraft's Player for GlobalShop; not Mojang's code.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: a profile, an inventory and the menu open. */
public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    /** inventoryMenu */
    public final InventoryMenu f_36095_;
    /** containerMenu */
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, GameProfile profile) {
        super(level, profile.getId());
        this.profile = profile;
        this.f_36095_ = new InventoryMenu(inventory);
        this.f_36096_ = f_36095_;
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getMainHandItem */
    @Override
    public ItemStack m_21205_() {
        return inventory.getSelected();
    }

    /** displayClientMessage: chat or the action bar; both reach the player as a message. */
    public void m_5661_(Component message, boolean actionBar) {
        m_213846_(message);
    }

    /** openMenu */
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Closes the open menu, back to the player's own inventory. */
    public void closeContainer() {
        if (f_36096_ != f_36095_) {
            f_36096_.m_6877_(this);
            f_36096_ = f_36095_;
        }
    }

    /** drop: throws the stack onto the ground in front of the player. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.5, m_20189_(), stack);
        m_9236_().addFreshEntity(entity);
        return entity;
    }

    @Override
    public Component getName() {
        return Component.m_237113_(profile.getName());
    }
}
