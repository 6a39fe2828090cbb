// Stand-in host: plays the part of Minecraft's AbstractContainerScreen for GlobalShop; not Mojang's code.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A screen over a menu: the GUI image is centred, the slot under the mouse is the hovered slot,
 * a click on a slot goes to the server as the game's click packet does, and closing the screen
 * closes the menu on both sides.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    /**
     * Fixed to E here, while Minecraft checks the rebindable inventory key binding.
     */
    private static final int KEY_INVENTORY = 69;
    /** imageWidth */
    protected int f_97726_ = 176;
    /** imageHeight */
    protected int f_97727_ = 166;
    protected int titleLabelX = 8;
    /** titleLabelY */
    protected int f_97729_ = 6;
    protected int inventoryLabelX = 8;
    /** inventoryLabelY */
    protected int f_97731_;
    /** menu */
    protected final T f_97732_;
    protected final Component playerInventoryTitle;
    /** hoveredSlot */
    @Nullable
    protected Slot f_97734_;
    /** leftPos */
    protected int f_97735_;
    /** topPos */
    protected int f_97736_;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.playerInventoryTitle = Component.m_237115_("container.inventory");
        this.f_97731_ = f_97727_ - 94;
    }

    @Override
    public T getMenu() {
        return f_97732_;
    }

    /** init: centres the GUI image. */
    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** render: background, widgets, slots (finding the hovered one), then labels. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        f_97734_ = slotAt(mouseX, mouseY);
        for (Slot slot : f_97732_.f_38839_) {
            if (slot.m_6659_()) {
                graphics.m_280480_(slot.m_7993_(), f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_);
                graphics.m_280370_(f_96547_, slot.m_7993_(), f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_);
            }
        }
        m_280003_(graphics, mouseX, mouseY);
    }

    /** renderLabels: the title and the inventory label. */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, titleLabelX, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, playerInventoryTitle, inventoryLabelX, f_97731_, 0x404040, false);
    }

    /** renderTooltip: the hovered slot's item, when nothing is carried. */
    protected void m_280072_(GuiGraphics graphics, int x, int y) {
        if (f_97732_.getCarried().m_41619_() && f_97734_ != null && f_97734_.m_6657_()) {
            ItemStack stack = f_97734_.m_7993_();
            graphics.m_280677_(f_96547_, m_280553_(stack), stack.m_150921_(), x, y);
        }
    }

    /** getTooltipFromContainerItem: the stack's tooltip lines, advanced when F3+H is on. */
    protected List<Component> m_280553_(ItemStack stack) {
        boolean advanced = f_96541_ != null && f_96541_.f_91066_.f_92125_;
        return stack.m_41651_(f_96541_ == null ? null : f_96541_.f_91074_,
                advanced ? TooltipFlag.Default.f_256730_ : TooltipFlag.Default.f_256752_);
    }

    /** containerTick */
    protected void m_181908_() {
    }

    @Override
    public void tick() {
        super.tick();
        m_181908_();
    }

    /** The active slot under the mouse, or null. */
    @Nullable
    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            double x = mouseX - f_97735_ - slot.f_40220_;
            double y = mouseY - f_97736_ - slot.f_40221_;
            if (slot.m_6659_() && x >= -1 && x < 17 && y >= -1 && y < 17) {
                return slot;
            }
        }
        return null;
    }

    /** mouseClicked: widgets first, then a slot: a click (quick move with shift) sent to the server. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        Slot slot = slotAt(mouseX, mouseY);
        // Only left and right clicks on a slot reach the server. Minecraft also handles
        // middle-click pick, dragging, and dropping the carried stack outside the GUI.
        if (slot == null || f_96541_ == null || f_96541_.f_91074_ == null || (button != 0 && button != 1)) {
            return false;
        }
        ClickType type = hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
        f_96541_.gameMode.handleInventoryMouseClick(f_97732_.containerId, slot.index, button, type, f_96541_.f_91074_);
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** keyPressed: a key the focused widget does not take and that is the inventory key (E) closes. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (keyCode == KEY_INVENTORY) {
            m_7379_();
            return true;
        }
        // Hotbar number keys and the drop key do nothing here, unlike in Minecraft.
        return false;
    }

    /** onClose: the menu closes on both sides, then the screen. */
    @Override
    public void m_7379_() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.closeContainer();
        }
        super.m_7379_();
    }

    /** removed: the client's copy of the menu is told it closed. */
    @Override
    public void removed() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            f_97732_.m_6877_(f_96541_.f_91074_);
        }
    }
}
