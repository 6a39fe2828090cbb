/*
 * Shop container with one input slot, followed by the player's 27 main inventory slots and then 9
 * hotbar slots. Menu indices are therefore 0 for input, 1 to 27 for the main inventory and 28 to
 * 36 for the hotbar. escrowPools wraps the input container and the player inventory in
 * ContainerPool, in that order. m_7648_ routes stacks between these index ranges, and m_6877_
 * hands the input slot's contents to a ServerPlayer.
 */
package com.example.globalshop.core.menu;

import com.example.globalshop.core.market.ContainerPool;
import com.example.globalshop.core.market.ItemPool;
import com.example.globalshop.core.market.ItemStacks;
import com.example.globalshop.core.registry.ModMenus;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ShopMenu extends AbstractContainerMenu {
    public static final int INPUT_SLOT_INDEX = 0;
    private static final int PLAYER_SLOT_COUNT = 36;
    private static final int MAIN_INV_COUNT = 27;
    private static final int HOTBAR_COUNT = 9;

    private final SimpleContainer inputContainer;
    private final Inventory playerInventory;
    /**
     * This list is built once in the constructor with List.of, so it is fixed; the input pool
     * comes first.
     */
    private final List<ItemPool> escrowPools;

    public ShopMenu(int windowId, Inventory inventory) {
        this(windowId, inventory, null);
    }

    public ShopMenu(int windowId, Inventory inventory, FriendlyByteBuf data) {
        super(ModMenus.SHOP.get(), windowId);
        this.inputContainer = new SimpleContainer(1);
        this.playerInventory = inventory;

        this.m_38897_(new InputSlot(this.inputContainer, 0, ShopLayout.INPUT_X, ShopLayout.INPUT_Y));

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < HOTBAR_COUNT; ++col) {
                // The main inventory maps to inventory indices 9 to 35: for example, row 2, column
                // 8 gives 8 + 18 + 9 = 35, placed at x 223, y 196.
                this.m_38897_(new Slot(inventory, col + row * HOTBAR_COUNT + HOTBAR_COUNT,
                        ShopLayout.INVENTORY_X + col * ShopLayout.CELL,
                        ShopLayout.INVENTORY_Y + row * ShopLayout.CELL));
            }
        }

        // Hotbar slots use inventory indices 0 to 8 and are added last, so they become menu
        // indices 28 to 36.
        for (int col = 0; col < HOTBAR_COUNT; ++col) {
            this.m_38897_(new Slot(inventory, col, ShopLayout.INVENTORY_X + col * ShopLayout.CELL,
                    ShopLayout.HOTBAR_Y));
        }

        this.escrowPools = List.of(new ContainerPool(this.inputContainer), new ContainerPool(inventory));
    }

    public ItemStack inputStack() {
        return this.inputContainer.m_8020_(0);
    }

    public List<ItemPool> escrowPools() {
        return this.escrowPools;
    }

    public Inventory playerInventory() {
        return this.playerInventory;
    }

    @Override
    public ItemStack m_7648_(Player player, int slotIndex) {
        Slot slot = this.f_38839_.get(slotIndex);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // With one input slot these values are 1, 37 and 28, so the player range is 1 to 36 and
        // the main inventory ends just before 28.
        int inputEnd = INPUT_SLOT_INDEX + 1;
        int playerEnd = inputEnd + PLAYER_SLOT_COUNT;
        int mainInvEnd = inputEnd + MAIN_INV_COUNT;

        // A stack from the input slot may go anywhere in 1 to 36, with true as the last argument;
        // from any other slot, the input slot is tried first.
        if (slotIndex == INPUT_SLOT_INDEX) {
            if (!this.m_38903_(stack, inputEnd, playerEnd, true)) {
                return ItemStack.f_41583_;
            }
        } else if (!this.m_38903_(stack, INPUT_SLOT_INDEX, inputEnd, false)) {
            // If the input slot cannot take the stack, main inventory slots fall back to the
            // hotbar range and hotbar slots fall back to the main inventory; for example, slot 5
            // tries 0 and then 28 to 36.
            if (slotIndex < mainInvEnd) {
                if (!this.m_38903_(stack, mainInvEnd, playerEnd, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (!this.m_38903_(stack, inputEnd, mainInvEnd, false)) {
                return ItemStack.f_41583_;
            }
        }

        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        // When m_41613_ matches the copy taken before routing, f_41583_ is returned and m_142406_
        // is skipped.
        if (stack.m_41613_() == copy.m_41613_()) {
            return ItemStack.f_41583_;
        }
        slot.m_142406_(player, stack);
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Only a ServerPlayer triggers this step, and the stack from m_8016_ is passed to
        // ItemStacks.giveOrDrop only when m_41619_ is false.
        if (player instanceof ServerPlayer sp) {
            ItemStack leftover = this.inputContainer.m_8016_(0);
            this.inputContainer.m_6596_();
            if (!leftover.m_41619_()) {
                ItemStacks.giveOrDrop(sp, leftover);
            }
        }
    }

    /** 投入槽：接收任何非空物品，上限为物品自身的最大堆叠数。 */
    private static final class InputSlot extends Slot {
        InputSlot(Container container, int idx, int x, int y) {
            super(container, idx, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return !stack.m_41619_();
        }

        @Override
        public int m_6641_() {
            ItemStack stack = this.m_7993_();
            return stack.m_41619_() ? 64 : stack.m_41741_();
        }
    }
}
