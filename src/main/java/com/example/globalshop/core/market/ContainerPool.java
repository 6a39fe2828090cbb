package com.example.globalshop.core.market;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * {@link ItemPool} view over any vanilla {@link Container}.
 *
 * <p>Only the container's placeable slots are exposed, and every
 * {@link #markChanged()} marks the container as changed.</p>
 */
public final class ContainerPool implements ItemPool {

    private final Container container;
    private final int slotCount;

    public ContainerPool(Container container) {
        this.container = container;
        // The slot count is fixed at construction. For a player Inventory it is capped at 36, so
        // armour and off-hand slots are never read or written through this pool.
        this.slotCount = ItemStacks.placeableSlots(container);
    }

    @Override
    public int slotCount() {
        return slotCount;
    }

    @Override
    public ItemStack get(int index) {
        return container.m_8020_(index);
    }

    @Override
    public void set(int index, ItemStack stack) {
        container.m_6836_(index, stack);
    }

    @Override
    public void markChanged() {
        container.m_6596_();
    }

    /** The backing container. */
    public Container container() {
        return container;
    }
}
