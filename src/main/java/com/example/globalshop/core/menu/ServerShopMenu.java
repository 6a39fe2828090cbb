/*
 * Server shop container that holds one template slot of its own plus the player's inventory
 * indices 0 to 8. All ten slots return the shared slotsActive flag from m_6659_, so a single
 * setSlotsActive call switches them together. templateStack exposes the template stack. On
 * m_6877_, the stack returned by the template container's m_8016_ goes back to the player through
 * ItemStacks.giveOrDrop.
 */
package com.example.globalshop.core.menu;

import com.example.globalshop.core.market.ItemStacks;
import com.example.globalshop.core.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** 服务器商店容器：INDEX 0 是模板槽，1..9 是下方玩家 9 格互动栏。 */
public class ServerShopMenu extends AbstractContainerMenu {
    public static final int TEMPLATE_SLOT = 0;
    public static final int HOTBAR_SLOT = 1;
    public static final int SLOT_COUNT = 10;

    private final SimpleContainer template = new SimpleContainer(1);
    /**
     * The flag starts false, so every slot returns false from m_6659_ until setSlotsActive(true)
     * is called.
     */
    private boolean slotsActive;

    public ServerShopMenu(int windowId, Inventory inv) {
        super(ModMenus.SERVER_SHOP.get(), windowId);
        this.m_38897_(new Slot(template, 0, ServerShopLayout.TEMPLATE_SLOT_X, ServerShopLayout.TEMPLATE_SLOT_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return true;
            }

            @Override
            public boolean m_6659_() {
                return slotsActive;
            }

            @Override
            public int m_6641_() {
                // The template slot returns 1 from m_6641_, and its m_5857_ returns true for any
                // stack.
                return 1;
            }
        });
        for (int i = 0; i < ServerShopLayout.INV_COLUMNS; i++) {
            this.m_38897_(new Slot(inv, i, ServerShopLayout.INV_X + i * 18, ServerShopLayout.INV_ROW_Y) {
                @Override
                public boolean m_6659_() {
                    return slotsActive;
                }
            });
        }
    }

    /**
     * This is the constructor that receives a buffer; the buffer is ignored, so both constructors
     * build the same ten slots.
     */
    public ServerShopMenu(int windowId, Inventory inv, FriendlyByteBuf data) {
        this(windowId, inv);
    }

    public void setSlotsActive(boolean active) {
        this.slotsActive = active;
    }

    public boolean slotsActive() {
        return slotsActive;
    }

    public ItemStack templateStack() {
        return template.m_8020_(0);
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    /** 不支持 SHIFT 快速搬运。 */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        ItemStack leftover = template.m_8016_(0);
        // The leftover is handed out only to a ServerPlayer; for any other Player, nothing is
        // given here.
        if (!leftover.m_41619_() && player instanceof ServerPlayer sp) {
            ItemStacks.giveOrDrop(sp, leftover);
        }
    }
}
