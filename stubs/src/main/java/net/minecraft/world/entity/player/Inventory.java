// Stand-in host: plays the part of Minecraft's Inventory for GlobalShop; not Mojang's code.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's inventory, numbered as in the game: 0-35 the main slots (0-8 the hotbar), 36-39 the
 * armour, 40 the off hand.
 */
public class Inventory implements Container {
    public static final int MAIN_SIZE = 36;

    public final NonNullList<ItemStack> items = NonNullList.withSize(MAIN_SIZE, ItemStack.f_41583_);
    /** armor */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.withSize(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.withSize(1, ItemStack.f_41583_);
    /** player: whose inventory this is */
    public final Player f_35978_;
    /** The selected hotbar slot. */
    public int selected;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private List<ItemStack> compartment(int slot) {
        return slot < MAIN_SIZE ? items : slot < MAIN_SIZE + 4 ? f_35975_ : f_35976_;
    }

    private int offset(int slot) {
        return slot < MAIN_SIZE ? slot : slot < MAIN_SIZE + 4 ? slot - MAIN_SIZE : slot - MAIN_SIZE - 4;
    }

    @Override
    public int m_6643_() {
        return MAIN_SIZE + 4 + 1;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < m_6643_() ? compartment(slot).get(offset(slot)) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        compartment(slot).set(offset(slot), stack);
        m_6596_();
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        compartment(slot).set(offset(slot), ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6596_() {
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < m_6643_(); i++) {
            compartment(i).set(offset(i), ItemStack.f_41583_);
        }
    }

    /** The stack in the selected hotbar slot. */
    public ItemStack getSelected() {
        return items.get(selected);
    }

    /**
     * Adds a stack to the main slots as the game does, onto like stacks first, then into empty
     * slots; what fits is taken off {@code stack}.
     *
     * @return whether all of it went in
     */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            ItemStack there = items.get(i);
            if (!there.m_41619_() && ItemStack.m_150942_(there, stack)) {
                int move = Math.min(stack.m_41613_(), Math.min(there.m_41741_(), m_6893_()) - there.m_41613_());
                if (move > 0) {
                    there.m_41769_(move);
                    stack.m_41774_(move);
                }
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                int move = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_()));
                items.set(i, stack.m_255036_(move));
                stack.m_41774_(move);
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    /** How many items like {@code probe} the main slots hold. */
    public int countItem(ItemStack probe) {
        int total = 0;
        for (ItemStack stack : items) {
            if (!stack.m_41619_() && stack.m_41720_() == probe.m_41720_()) {
                total += stack.m_41613_();
            }
        }
        return total;
    }
}
