// Stand-in host: plays the part of Minecraft's Slot for GlobalShop; not Mojang's code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu, backed by a slot of a container. */
public class Slot {
    private final int slot;
    /** container */
    public final Container f_40218_;
    /** x on screen */
    public final int f_40220_;
    /** y on screen */
    public final int f_40221_;
    /** The slot's index in its menu, set by addSlot. */
    public int index;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    /** getItem */
    public ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    /** hasItem */
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    /** set */
    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }

    /** setByPlayer */
    public void m_269060_(ItemStack stack) {
        m_5852_(stack);
    }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    /** mayPickup */
    public boolean m_8010_(Player player) {
        return true;
    }

    /** isActive */
    public boolean m_6659_() {
        return true;
    }

    /** getMaxStackSize */
    public int m_6641_() {
        return f_40218_.m_6893_();
    }

    /** The most of this stack the slot takes. */
    public int getMaxStackSize(ItemStack stack) {
        return Math.min(m_6641_(), stack.m_41741_());
    }

    /** setChanged */
    public void m_6654_() {
        f_40218_.m_6596_();
    }

    /** onTake */
    public void m_142406_(Player player, ItemStack stack) {
        m_6654_();
    }

    /** getContainerSlot */
    public int m_150661_() {
        return slot;
    }

    /** Takes up to {@code amount} items out of the slot. */
    public ItemStack remove(int amount) {
        return f_40218_.removeItem(slot, amount);
    }
}
