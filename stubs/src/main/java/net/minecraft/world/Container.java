// Stand-in host: plays the part of Minecraft's Container for GlobalShop; not Mojang's code.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** A numbered set of item slots. */
public interface Container extends Clearable {
    /** getContainerSize */
    int m_6643_();

    /** getItem */
    ItemStack m_8020_(int slot);

    /** setItem */
    void m_6836_(int slot, ItemStack stack);

    /** removeItemNoUpdate: take the whole stack out of a slot. */
    ItemStack m_8016_(int slot);

    /** setChanged */
    void m_6596_();

    /** getMaxStackSize */
    default int m_6893_() {
        return 64;
    }

    /** Splits up to {@code count} items off a slot. */
    default ItemStack removeItem(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = stack.m_255036_(Math.min(count, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        if (stack.m_41619_()) {
            m_6836_(slot, ItemStack.f_41583_);
        }
        m_6596_();
        return taken;
    }

    /** True when every slot is empty. */
    default boolean isEmpty() {
        for (int i = 0; i < m_6643_(); i++) {
            if (!m_8020_(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }
}
