package com.example.globalshop.core.market;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Item-stack predicates and pool arithmetic shared by the trade paths.
 *
 * <ul>
 *   <li><b>Item identity</b> ignores stack size but compares item and tags; see
 *       {@link #matches}.</li>
 *   <li><b>Placeable slots</b> only — for a player inventory just the hotbar and
 *       main storage, so a stack is never routed into an armour slot or the
 *       off-hand. See {@link #placeableSlots}.</li>
 * </ul>
 */
public final class ItemStacks {

    /** A player's hotbar + main storage: the only slots a stack may be routed into. */
    public static final int PLAYER_SLOTS = 36;

    private ItemStacks() {
    }

    /**
     * True when {@code a} and {@code b} are both non-empty and have the same item
     * and tags. Stack size is ignored.
     */
    public static boolean matches(ItemStack a, ItemStack b) {
        // The two emptiness checks mean two empty stacks never match, even though they would
        // compare equal on item and tags.
        return !a.m_41619_() && !b.m_41619_() && ItemStack.m_150942_(a, b);
    }

    /** A single-item copy of {@code stack}, or the empty stack when it is empty. */
    private static ItemStack identityOf(ItemStack stack) {
        // The count-1 copy keeps the probe's own count from mattering, and the caller's stack is
        // never mutated.
        return stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
    }

    /** Sum the item counts of every stack within {@code pools} matching {@code probe}. */
    public static int countMatching(ItemStack probe, List<ItemPool> pools) {
        // An empty probe counts as zero instead of counting empty slots.
        ItemStack identity = identityOf(probe);
        if (identity.m_41619_()) {
            return 0;
        }
        int total = 0;
        for (ItemPool pool : pools) {
            for (int i = 0; i < pool.slotCount(); i++) {
                ItemStack slot = pool.get(i);
                if (matches(slot, identity)) {
                    total += slot.m_41613_();
                }
            }
        }
        return total;
    }

    /**
     * Escrow: remove exactly {@code needed} items of {@code probe}'s identity from
     * {@code sources}. Nothing is removed unless the full amount is available — so
     * a {@code false} result means the pools are untouched. Emptied slots are
     * cleared.
     *
     * @return {@code true} when all {@code needed} items were taken
     */
    public static boolean escrow(ItemStack probe, int needed, List<ItemPool> sources) {
        ItemStack identity = identityOf(probe);
        if (identity.m_41619_() || needed <= 0) {
            return false;
        }
        // This pre-count makes the call all-or-nothing. Without it, the loop below could drain
        // part of the sources and then report false.
        if (countMatching(identity, sources) < needed) {
            return false;
        }
        int remaining = needed;
        for (ItemPool pool : sources) {
            boolean touched = false;
            for (int i = 0; i < pool.slotCount() && remaining > 0; i++) {
                ItemStack slot = pool.get(i);
                if (matches(slot, identity)) {
                    int take = Math.min(remaining, slot.m_41613_());
                    // Shrinking in place relies on get returning the live slot stack, not a copy.
                    slot.m_41774_(take); // ItemStack#shrink(int)
                    remaining -= take;
                    touched = true;
                    if (slot.m_41619_()) {
                        // An emptied slot is replaced explicitly, so the pool holds the shared
                        // empty stack.
                        pool.set(i, ItemStack.f_41583_);
                    }
                }
            }
            // Only pools that were actually taken from are marked changed.
            if (touched) {
                pool.markChanged();
            }
        }
        return remaining == 0;
    }

    /**
     * Number of slots a stack may be routed into: the player's hotbar + main
     * storage (slots {@code 0..35}) for an {@link Inventory}, or the whole grid
     * for any other container.
     */
    public static int placeableSlots(Container container) {
        int size = container.m_6643_();
        // For example, a 41-slot player Inventory reports 36, while a 27-slot chest reports 27.
        return container instanceof Inventory ? Math.min(size, PLAYER_SLOTS) : size;
    }

    /**
     * Whether {@code stack} would fully fit into the {@linkplain #placeableSlots
     * placeable} slots of {@code inventory} without any partial overflow.
     */
    public static boolean wouldFit(Inventory inventory, ItemStack stack) {
        int remaining = stack.m_41613_();
        int max = Math.min(stack.m_41741_(), inventory.m_6893_());
        // Each empty slot is credited with max items; with max at zero or below nothing can fit.
        if (max <= 0) {
            return false;
        }
        int size = placeableSlots(inventory);
        for (int i = 0; i < size && remaining > 0; i++) {
            ItemStack slot = inventory.m_8020_(i);
            if (slot.m_41619_()) {
                // For example, 100 items with max 64, one empty slot and one like stack of 50
                // (limit 64): 100 - 14 - 64 = 22 left over, so the answer is false.
                remaining -= max;
            } else if (ItemStack.m_150942_(slot, stack)) {
                // The outer Math.max keeps an over-full like stack from adding negative room.
                remaining -= Math.max(0, Math.min(max, slot.m_41741_()) - slot.m_41613_());
            }
        }
        return remaining <= 0;
    }

    /**
     * Insert {@code stack} into {@code inventory}'s placeable slots (merging into
     * like stacks first, then empty slots). Anything that does not fit is
     * returned; the rest is placed — never dropped.
     *
     * @return the leftover (empty when everything fit)
     */
    public static ItemStack insertIntoInventory(Inventory inventory, ItemStack stack) {
        // The work is done on a copy, so the caller's stack is untouched and only the returned
        // leftover tells what did not fit.
        ItemStack remaining = stack.m_41777_();
        int size = placeableSlots(inventory);
        // Merge into existing like stacks first.
        for (int i = 0; i < size && !remaining.m_41619_(); i++) {
            ItemStack slot = inventory.m_8020_(i);
            if (slot.m_41619_() || !ItemStack.m_150942_(slot, remaining)) {
                continue;
            }
            // A like stack is filled only up to the smaller of the two stacks' limits.
            int limit = Math.min(slot.m_41741_(), remaining.m_41741_());
            int space = limit - slot.m_41613_();
            if (space > 0) {
                int move = Math.min(space, remaining.m_41613_());
                slot.m_41769_(move);
                remaining.m_41774_(move);
                inventory.m_6596_();
            }
        }
        // Then the first empty slots.
        for (int i = 0; i < size && !remaining.m_41619_(); i++) {
            if (inventory.m_8020_(i).m_41619_()) {
                int move = Math.min(remaining.m_41741_(), remaining.m_41613_());
                // A fresh copy is placed, so the slot and remaining never share one stack object
                // before remaining is shrunk.
                inventory.m_6836_(i, remaining.m_255036_(move));
                remaining.m_41774_(move);
                inventory.m_6596_();
            }
        }
        return remaining;
    }

    /**
     * Deliver {@code stack} to {@code player}, dropping whatever does not fit.
     */
    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        ItemStack leftover = insertIntoInventory(player.m_150109_(), stack);
        if (!leftover.m_41619_()) {
            // Only the part that did not fit is passed on; everything else is already in the
            // inventory.
            player.m_36176_(leftover, false);
        }
        player.f_36095_.m_38946_();
    }

    /**
     * Whether an item may be listed at all: any non-empty stack that is not air.
     */
    public static boolean isListable(ItemStack stack) {
        // Air is rejected on its own in addition to the emptiness check.
        if (stack.m_41619_() || stack.m_41720_() == Items.f_41852_) {
            return false;
        }
        return true;
    }
}
