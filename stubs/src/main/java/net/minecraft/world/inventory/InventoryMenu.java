// Stand-in host: plays the part of Minecraft's InventoryMenu for GlobalShop; not Mojang's code.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own inventory, always open: window id 0, the 36 main slots. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        // Real menu adds crafting, armour and offhand slots.
        for (int i = 0; i < 36; i++) {
            m_38897_(new Slot(inventory, i, 0, 0));
        }
        setOwner(inventory.f_35978_);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
