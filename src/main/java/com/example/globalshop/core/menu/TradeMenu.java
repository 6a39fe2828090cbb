/*
 * Builds a menu with one trade slot followed by 27 main-inventory slots and 9 hotbar slots, and
 * tracks whether the trade slot holds the player's own item or a read-only offer. showOffer
 * switches between these two states by setting offerLocked, and OfferSlot reads that flag on every
 * placement and pickup check. On the server only, m_6877_ withdraws pending items through the
 * social service and returns or mails an unlocked trade-slot item. m_7648_ moves a slot's stack
 * between the main-inventory and hotbar ranges.
 */
package com.example.globalshop.core.menu;

import com.example.globalshop.core.market.ContainerPool;
import com.example.globalshop.core.market.ItemPool;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.registry.ModMenus;
import com.example.globalshop.core.social.Mail;
import com.example.globalshop.core.social.SocialService;
import com.example.globalshop.core.social.SocialServices;
import com.example.globalshop.core.social.TradeOffer;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class TradeMenu extends AbstractContainerMenu {
    /**
     * Nine columns per row. With three main rows, the player section spans 27 + 9 = 36 slots after
     * the trade slot.
     */
    private static final int HOTBAR_COUNT = 9;
    private static final int MAIN_ROWS = 3;

    private final Inventory playerInventory;
    // 单格交易栏：1格容器
    private final Container offerContainer = new SimpleContainer(1);
    private final List<ItemPool> offerPools;
    private boolean offerLocked;
    private boolean offerSlotActive = true;

    public TradeMenu(int windowId, Inventory playerInventory) { this(windowId, playerInventory, null); }

    public TradeMenu(int windowId, Inventory playerInventory, @Nullable FriendlyByteBuf data) {
        super(ModMenus.TRADE.get(), windowId);
        this.playerInventory = playerInventory;
        // The trade slot is added first, so it is menu index 0. The ranges in m_7648_ start the
        // player section at 1 and depend on this order.
        this.m_38897_(new OfferSlot(offerContainer, 0, TradeLayout.OFFER_SLOT_X, TradeLayout.OFFER_SLOT_Y));
        for (int row = 0; row < MAIN_ROWS; ++row) {
            for (int col = 0; col < HOTBAR_COUNT; ++col) {
                // The main inventory starts at inventory index 9, after the hotbar. Row 0, col 0
                // maps to 9, and row 2, col 8 maps to 8 + 18 + 9 = 35.
                this.m_38897_(new Slot(playerInventory, col + row * HOTBAR_COUNT + HOTBAR_COUNT,
                        TradeLayout.INVENTORY_X + col * TradeLayout.CELL,
                        TradeLayout.INVENTORY_Y + row * TradeLayout.CELL));
            }
        }
        // The hotbar uses inventory indices 0–8. It lands at menu indices 28–36 because it is
        // added after the 27 main slots.
        for (int col = 0; col < HOTBAR_COUNT; ++col) {
            this.m_38897_(new Slot(playerInventory, col, TradeLayout.INVENTORY_X + col * TradeLayout.CELL,
                    TradeLayout.HOTBAR_Y));
        }
        this.offerPools = List.of(new ContainerPool(offerContainer));
    }

    public List<ItemPool> offerPools() { return offerPools; }

    /** 显示挂单物品并锁定交易栏；传 null 时解除锁定。 */
    public void showOffer(@Nullable TradeOffer offer) {
        if (offer == null) {
            // When locked, the slot holds the displayed offer, so it is cleared only then. An
            // unlocked player item stays where it is.
            if (offerLocked) offerContainer.m_6836_(0, ItemStack.f_41583_);
            offerLocked = false;
            return;
        }
        // 未锁定时交易栏里是本方放入的物品：先放回背包或邮寄
        ItemStack local = offerContainer.m_8020_(0);
        // The delivery has to happen before the overwrite below, because that overwrite replaces
        // the player's own stack in the slot.
        if (!offerLocked && !local.m_41619_() && playerInventory.f_35978_ instanceof ServerPlayer sp) {
            ShopServices.get(sp).deliverOrMail(sp, List.of(local), Mail.Source.MARKET);
        }
        // 无论是否锁定都覆盖显示挂单物品
        // 对方物品以只读形式展示，本方无法移除或替换
        offerContainer.m_6836_(0, offer.item());
        offerLocked = true;
    }

    public boolean offerLocked() { return offerLocked; }

    /** 交易栏槽：锁定时禁止任何放入/取走操作。 */
    private final class OfferSlot extends Slot {
        OfferSlot(Container container, int index, int x, int y) { super(container, index, x, y); }
        @Override public boolean m_5857_(ItemStack stack) { return !offerLocked; }
        @Override public boolean m_8010_(Player player) { return !offerLocked; }
        @Override public boolean m_6659_() { return offerSlotActive; }
    }

    /** 设置交易栏是否激活。 */
    public void setOfferSlotActive(boolean active) { this.offerSlotActive = active; }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // 客户端：不做任何服务端副作用
        if (player.m_9236_().m_5776_() || !(player instanceof ServerPlayer sp)) {
            return;
        }

        SocialService social = SocialServices.get(sp);

        // Pending items are withdrawn before the trade slot is handled. This runs on every
        // server-side call, whether or not an offer is shown.
        social.withdrawAll(sp);

        // 未锁定时，把交易栏中剩余的物品放回背包或邮寄
        if (!offerLocked) {
            ItemStack local = offerContainer.m_8020_(0);
            if (!local.m_41619_()) {
                // The slot is cleared before delivery so the same stack is not left in the
                // container as well as handed out.
                offerContainer.m_6836_(0, ItemStack.f_41583_);
                ShopServices.get(sp).deliverOrMail(sp, List.of(local), Mail.Source.MARKET);
            }
        }
    }

    public Inventory playerInventory() { return playerInventory; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        int playerStart = 1;
        // playerEnd is 1 + 27 = 28, the first hotbar index, and the hotbar runs to the end of the
        // slot list.
        int playerEnd = playerStart + HOTBAR_COUNT * MAIN_ROWS; // 主背包
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            ItemStack copy = stack.m_41777_();
            // Indices 0–27 move into the range from 28 to the end, and later indices move into
            // 1–27. For example, index 5 goes to 28–36, and index 30 goes to 1–27. Index 0, the
            // trade slot, also falls in the first branch.
            if (index < playerEnd) {
                if (!this.m_38903_(stack, playerEnd, this.f_38839_.size(), false)) return ItemStack.f_41583_;
            } else {
                if (!this.m_38903_(stack, playerStart, playerEnd, false)) return ItemStack.f_41583_;
            }
            if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
            return copy;
        }
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) { return true; }
}
