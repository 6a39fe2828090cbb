package com.example.globalshop.core.market;

import net.minecraft.world.item.ItemStack;

/**
 * One bucket of item storage the market can read from or write to while
 * settling a trade.
 */
public interface ItemPool {

    /** Number of slots in the pool. */
    int slotCount();

    /** Item in {@code index} (empty for an empty slot). */
    ItemStack get(int index);

    /** Replace the contents of {@code index} (use {@link ItemStack#EMPTY} to clear). */
    void set(int index, ItemStack stack);

    /** Mark the pool dirty so its owner persists the change. */
    void markChanged();
}
