// Stand-in host: plays the part of Minecraft's AbstractContainerMenu for GlobalShop; not Mojang's code.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A window of slots a player has open. */
public abstract class AbstractContainerMenu {
    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.create();
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    @Nullable
    private Player owner;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    @Nullable
    public MenuType<?> getType() {
        return menuType;
    }

    /** Records the player the menu is open for, so changes reach that player's client. */
    public void setOwner(@Nullable Player owner) {
        this.owner = owner;
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return f_38839_.get(index);
    }

    /** quickMoveStack: shift-click on a slot. */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** removed: the menu was closed; what the cursor held goes back to the player. */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            if (!player.m_150109_().add(carried)) {
                player.m_36176_(carried, false);
            }
            carried = ItemStack.f_41583_;
        }
    }

    /** broadcastChanges: the slots' contents go to the owner's client, if one is attached. */
    public void m_38946_() {
        if (owner instanceof ServerPlayer sp && sp.connection != null) {
            List<ItemStack> stacks = new ArrayList<>(f_38839_.size());
            for (Slot slot : f_38839_) {
                stacks.add(slot.m_7993_().m_41777_());
            }
            sp.connection.syncSlots(containerId, stacks);
        }
    }

    /** Puts the owner's client's copy of the slots in step with the server's. */
    public void setAll(List<ItemStack> stacks) {
        for (int i = 0; i < stacks.size() && i < f_38839_.size(); i++) {
            f_38839_.get(i).f_40218_.m_6836_(f_38839_.get(i).m_150661_(), stacks.get(i));
        }
    }

    /**
     * moveItemStackTo: merges the stack into the slots from {@code start} (inclusive) to {@code end}
     * (exclusive), first onto like stacks, then into empty slots that accept it.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end);
                    i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack there = slot.m_7993_();
                if (!there.m_41619_() && ItemStack.m_150942_(stack, there)) {
                    int limit = slot.getMaxStackSize(stack);
                    int total = there.m_41613_() + stack.m_41613_();
                    if (total <= limit) {
                        stack.m_41764_(0);
                        there.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (there.m_41613_() < limit) {
                        stack.m_41774_(limit - there.m_41613_());
                        there.m_41764_(limit);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.m_41619_()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    int limit = slot.getMaxStackSize(stack);
                    ItemStack part = stack.m_255036_(Math.min(stack.m_41613_(), limit));
                    stack.m_41774_(part.m_41613_());
                    slot.m_269060_(part);
                    slot.m_6654_();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    /** The stack held on the mouse cursor. */
    public ItemStack getCarried() {
        return carried;
    }

    /**
     * A click on a slot, as the client sends it. QUICK_MOVE is a shift-click: quickMoveStack until
     * nothing more moves. PICKUP with the left button (0) takes the slot's stack onto the cursor,
     * puts the carried stack down, merges it onto a like stack or swaps the two; with the right
     * button (1) it takes half or puts one down.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) {
            return;
        }
        Slot slot = f_38839_.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && ItemStack.m_150942_(slot.m_7993_(), moved)) {
                moved = m_7648_(player, slotId);
            }
            return;
        }
        ItemStack there = slot.m_7993_();
        if (there.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                int put = Math.min(button == 0 ? carried.m_41613_() : 1, slot.getMaxStackSize(carried));
                ItemStack part = carried.m_255036_(put);
                carried.m_41774_(put);
                slot.m_269060_(part);
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                int take = button == 0 ? there.m_41613_() : (there.m_41613_() + 1) / 2;
                carried = slot.remove(take);
                slot.m_142406_(player, carried);
            } else if (ItemStack.m_150942_(there, carried) && slot.m_5857_(carried)) {
                int put = Math.min(button == 0 ? carried.m_41613_() : 1,
                        slot.getMaxStackSize(carried) - there.m_41613_());
                if (put > 0) {
                    there.m_41769_(put);
                    carried.m_41774_(put);
                    slot.m_6654_();
                }
            } else if (slot.m_5857_(carried) && carried.m_41613_() <= slot.getMaxStackSize(carried)) {
                ItemStack taken = there;
                slot.m_269060_(carried);
                carried = taken;
            }
        }
        if (carried.m_41619_()) {
            carried = ItemStack.f_41583_;
        }
    }
}
