/*
 * Client screen for the server shop, built on a ServerShopMenu. Setting it up creates every widget
 * and sends a RequestServerShopDataPacket for the current tab and page; replies are read back from
 * ClientServerShopCache. On each frame tick the screen takes the tab and page of a newly seen
 * reply, clamps the selection into the cached product list and, on the manage tab, copies the
 * selected product into the admin fields. refreshWidgets then shows the active tab's controls and
 * enables them from balance, purchase limit, recycle quota and operator status. Buy, recycle and
 * admin actions each send one packet carrying the current page, and drawing runs as a background
 * pass of bevelled panels followed by text, list rows and a hover tooltip.
 */
package com.example.globalshop.core.servershop.client;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.client.ItemInfoText;
import com.example.globalshop.core.menu.ServerShopLayout;
import com.example.globalshop.core.menu.ServerShopMenu;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.servershop.ServerShopTab;
import com.example.globalshop.core.servershop.net.RequestServerShopDataPacket;
import com.example.globalshop.core.servershop.net.ServerBuyPacket;
import com.example.globalshop.core.servershop.net.ServerProductAdminPacket;
import com.example.globalshop.core.servershop.net.ServerProductView;
import com.example.globalshop.core.servershop.net.ServerRecyclePacket;
import com.example.globalshop.core.servershop.net.ServerShopDataPacket;

import java.util.List;
import java.util.OptionalInt;
import java.util.OptionalLong;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Server shop screen, drawn from raised and sunken panels. Three tabs select
 * a panel over one product list: buy from the server, recycle carried stock
 * for a buyback, or (operators) manage the catalogue.
 */
public class ServerShopScreen extends AbstractContainerScreen<ServerShopMenu> {

    // ---------- Palette ----------
    private static final int C_BLACK = 0xFF000000;
    /**
     * Every palette entry carries a full 0xFF alpha byte. drawList strips that byte and ORs in its
     * own alpha for the translucent selection and hover tints.
     */
    private static final int C_BODY = 0xFFC6C5C6;
    private static final int C_LIGHT = 0xFFFFFFFF;
    private static final int C_DARK = 0xFF555555;
    private static final int C_INSET = 0xFF8B8B8B;
    private static final int C_INSET_DARK = 0xFF373737;
    private static final int C_TEXT = 0xFF303030;
    private static final int C_TEXT_DIM = 0xFF5A5A5A;
    private static final int C_PRICE = 0xFF1B5E20;
    private static final int C_DANGER = 0xFF8B0000;
    private static final int C_SELECT = 0xFFFFD54F;
    private static final int C_HOVER = 0xFFFFFFFF;
    private static final int C_ROW_ALT = 0xFFB8B8B8;
    private static final int C_DISABLED = 0xFF7A7A7A;
    private static final int C_QUOTA_OK = 0xFF1B5E20;
    private static final int C_QUOTA_LOW = 0xFF8A6D00;
    private static final int C_QUOTA_NONE = 0xFF8B0000;
    private static final int C_ACCENT = 0xFF3C82BE;

    /**
     * Upper bound on the quantity multiplier for both the stepper buttons and typed text. The
     * number of items bought is bundle size times this multiplier, so a bundle of 16 at the cap
     * means 1024 items.
     */
    private static final int MAX_MULTIPLIER = 64;

    // ---------- Widgets ----------
    private Button tabSale;
    private Button tabRecycle;
    private Button tabManage;
    private Button pagePrev;
    private Button pageNext;
    private Button refresh;

    private Button qtyMinus;
    private Button qtyPlus;
    private Button buyButton;
    private Button recycleOneButton;
    private Button recycleAllButton;

    private Button adminSaveButton;
    private Button adminRemoveButton;

    /**
     * qtyBox belongs to the sale panel. The four boxes after it are the manage panel's entry
     * fields and are read only when the admin save button is pressed.
     */
    private EditBox qtyBox;
    private EditBox sellBox;
    private EditBox buybackBox;
    private EditBox bundleBox;
    private EditBox limitBox;

    // ---------- State ----------
    private ServerShopTab tab = ServerShopTab.SALE;
    /**
     * Zero-based page index. It is shown as page + 1 and sent as-is in every request and action
     * packet.
     */
    private int page;
    /** Selected row within the current page; -1 = none. */
    private int selected = -1;
    /**
     * Kept between 1 and MAX_MULTIPLIER by stepMultiplier and the qtyBox callback. Clicking a row
     * resets it to 1.
     */
    private int multiplier = 1;
    /** Row last time the pointer was over it — drives hover tint and tooltip. */
    private int lastHoveredRow = -1;
    /** Selection index the admin fields were last filled from; -2 = never. */
    private int filledFrom = -2;
    /** The product item they were filled from: another page or list can show another under that index. */
    private ItemStack filledItem = ItemStack.f_41583_;
    /** The server reply whose tab and page were last taken on; a later tick leaves the player's own choice. */
    @Nullable
    private ServerShopDataPacket adopted;
    /**
     * Compared with equals against the cache's status key, so the same key arriving twice in a row
     * plays only one sound.
     */
    private String lastSoundKey;

    public ServerShopScreen(ServerShopMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = ServerShopLayout.GUI_WIDTH;
        this.f_97727_ = ServerShopLayout.GUI_HEIGHT;
        this.f_97729_ = -10000;
        this.f_97731_ = -10000;
    }

    /**
     * Layout constants are relative to the GUI's top-left corner. gx and gy add the inherited
     * offsets f_97735_ and f_97736_ to turn them into screen coordinates, and hit tests use the
     * same conversion.
     */
    private int gx(int d) {
        return f_97735_ + d;
    }

    private int gy(int d) {
        return f_97736_ + d;
    }

    /**
     * Widgets are rebuilt every time this runs. Each one is passed through m_142416_, and its
     * return value is kept in a field so later code can toggle it.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // --- Tabs ---
        tabSale = m_142416_(Button.m_253074_(
                Component.m_237115_(ServerShopTab.SALE.translationKey()),
                b -> switchTab(ServerShopTab.SALE))
                .m_252987_(gx(ServerShopLayout.TAB_SALE_X), gy(ServerShopLayout.TAB_Y),
                        ServerShopLayout.TAB_SALE_W, ServerShopLayout.TAB_H).m_253136_());
        tabRecycle = m_142416_(Button.m_253074_(
                Component.m_237115_(ServerShopTab.RECYCLE.translationKey()),
                b -> switchTab(ServerShopTab.RECYCLE))
                .m_252987_(gx(ServerShopLayout.TAB_RECYCLE_X), gy(ServerShopLayout.TAB_Y),
                        ServerShopLayout.TAB_RECYCLE_W, ServerShopLayout.TAB_H).m_253136_());
        tabManage = m_142416_(Button.m_253074_(
                Component.m_237115_(ServerShopTab.MANAGE.translationKey()),
                b -> switchTab(ServerShopTab.MANAGE))
                .m_252987_(gx(ServerShopLayout.TAB_MANAGE_X), gy(ServerShopLayout.TAB_Y),
                        ServerShopLayout.TAB_MANAGE_W, ServerShopLayout.TAB_H).m_253136_());

        // --- Paging ---
        pagePrev = m_142416_(Button.m_253074_(Component.m_237113_("<"),
                b -> changePage(-1)).m_252987_(gx(ServerShopLayout.PAGE_PREV_X), gy(ServerShopLayout.TAB_Y),
                        ServerShopLayout.PAGE_BTN_W, ServerShopLayout.TAB_H).m_253136_());
        pageNext = m_142416_(Button.m_253074_(Component.m_237113_(">"),
                b -> changePage(1)).m_252987_(gx(ServerShopLayout.PAGE_NEXT_X), gy(ServerShopLayout.TAB_Y),
                        ServerShopLayout.PAGE_BTN_W, ServerShopLayout.TAB_H).m_253136_());
        refresh = m_142416_(Button.m_253074_(
                Component.m_237115_("globalshop.button.refresh"),
                b -> requestPage()).m_252987_(gx(ServerShopLayout.REFRESH_X), gy(ServerShopLayout.TAB_Y),
                        ServerShopLayout.REFRESH_W, ServerShopLayout.TAB_H).m_253136_());

        // --- Sale panel: quantity stepper and buy ---
        qtyMinus = m_142416_(Button.m_253074_(Component.m_237113_("-"),
                b -> stepMultiplier(-1)).m_252987_(gx(ServerShopLayout.QTY_MINUS_X), gy(ServerShopLayout.QTY_Y - 1),
                        ServerShopLayout.QTY_BTN_W, 16).m_253136_());
        qtyPlus = m_142416_(Button.m_253074_(Component.m_237113_("+"),
                b -> stepMultiplier(1)).m_252987_(gx(ServerShopLayout.QTY_PLUS_X), gy(ServerShopLayout.QTY_Y - 1),
                        ServerShopLayout.QTY_BTN_W, 16).m_253136_());
        qtyBox = m_142416_(new EditBox(this.f_96547_, gx(ServerShopLayout.QTY_BOX_X), gy(ServerShopLayout.QTY_Y),
                ServerShopLayout.QTY_BOX_W, 14, Component.m_237119_()));
        // Three characters are enough for any multiplier up to the cap of 64. The predicate below
        // admits only empty or all-digit text, so a minus sign cannot be typed.
        qtyBox.m_94199_(3);
        qtyBox.m_94153_(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        qtyBox.m_94144_("1");
        // The callback turns the text into a multiplier. An empty box or "0" parses to 0 and
        // becomes 1 through Math.max. "999" is clamped by parseMultiplier to 64. Text that does
        // not parse leaves the multiplier unchanged.
        qtyBox.m_94151_(s -> parseMultiplier(s).ifPresent(value -> multiplier = Math.max(1, value)));
        buyButton = m_142416_(Button.m_253074_(
                Component.m_237115_("globalshop.servershop.buy"),
                b -> sendBuy()).m_252987_(gx(ServerShopLayout.BUY_X), gy(ServerShopLayout.BUTTON_Y),
                        ServerShopLayout.BUY_W, ServerShopLayout.BUTTON_H).m_253136_());

        // --- Recycle panel ---
        recycleOneButton = m_142416_(Button.m_253074_(
                Component.m_237115_("globalshop.servershop.recycle_one"),
                b -> sendRecycle(false)).m_252987_(gx(ServerShopLayout.RECYCLE_ONE_X), gy(ServerShopLayout.BUTTON_Y),
                        ServerShopLayout.RECYCLE_ONE_W, ServerShopLayout.BUTTON_H).m_253136_());
        recycleAllButton = m_142416_(Button.m_253074_(
                Component.m_237115_("globalshop.servershop.recycle_all"),
                b -> sendRecycle(true)).m_252987_(gx(ServerShopLayout.RECYCLE_ALL_X), gy(ServerShopLayout.BUTTON_Y),
                        ServerShopLayout.RECYCLE_ALL_W, ServerShopLayout.BUTTON_H).m_253136_());

        // --- Manage panel ---
        sellBox = moneyBox(ServerShopLayout.FIELD_SELL_Y);
        buybackBox = moneyBox(ServerShopLayout.FIELD_BUYBACK_Y);
        bundleBox = intBox(ServerShopLayout.FIELD_BUNDLE_Y, 4);
        limitBox = intBox(ServerShopLayout.FIELD_LIMIT_Y, 7);
        adminSaveButton = m_142416_(Button.m_253074_(
                Component.m_237115_("globalshop.servershop.admin_save"),
                b -> sendAdminAdd()).m_252987_(gx(ServerShopLayout.ADMIN_SAVE_X), gy(ServerShopLayout.BUTTON_Y),
                        ServerShopLayout.ADMIN_SAVE_W, ServerShopLayout.BUTTON_H).m_253136_());
        adminRemoveButton = m_142416_(Button.m_253074_(
                Component.m_237115_("globalshop.servershop.admin_remove"),
                b -> sendAdminRemove()).m_252987_(gx(ServerShopLayout.ADMIN_REMOVE_X), gy(ServerShopLayout.BUTTON_Y),
                        ServerShopLayout.ADMIN_REMOVE_W, ServerShopLayout.BUTTON_H).m_253136_());

        // refreshWidgets reads every widget field, so it has to run after all of them are created
        // above. Before any reply is cached, operator() is false and the screen starts on the sale
        // tab.
        requestPage();
        refreshWidgets();
    }

    /**
     * Money text is limited to digits and dots, up to 20 characters. Whether the text is a valid
     * amount is decided later by MoneyFormat.parse when saving.
     */
    private EditBox moneyBox(int y) {
        EditBox box = new EditBox(this.f_96547_, gx(ServerShopLayout.FIELD_X), gy(y),
                ServerShopLayout.FIELD_W, ServerShopLayout.FIELD_H, Component.m_237119_());
        box.m_94199_(20);
        box.m_94153_(s -> s.isEmpty() || s.matches("[0-9.]{0,20}"));
        return m_142416_(box);
    }

    /**
     * Integer field with a caller-chosen length. Bundle uses 4 and limit uses 7, so the longest
     * typed values are 9999 and 9999999 before parsePositive caps them at 4096 and 1,000,000.
     */
    private EditBox intBox(int y, int maxLength) {
        EditBox box = new EditBox(this.f_96547_, gx(ServerShopLayout.FIELD_X), gy(y),
                ServerShopLayout.FIELD_W, ServerShopLayout.FIELD_H, Component.m_237119_());
        box.m_94199_(maxLength);
        box.m_94153_(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        return m_142416_(box);
    }

    // ---------- Accessors ----------

    private boolean operator() {
        // False until a reply has been cached. That keeps the manage tab hidden, and admin packets
        // unsent, until the server reports operator status.
        ServerShopDataPacket data = ClientServerShopCache.data();
        return data != null && data.operator();
    }

    private int pageCount() {
        ServerShopDataPacket data = ClientServerShopCache.data();
        // With no reply yet this reports a single page, so changePage clamps to page 0 and the
        // page label reads 1/1.
        return data == null ? 1 : data.pageCount();
    }

    @Nullable
    private ServerProductView selectedProduct() {
        // selected indexes the product list of the currently cached page, not the whole catalogue.
        // An index outside that list yields null.
        List<ServerProductView> products = ClientServerShopCache.products();
        if (selected < 0 || selected >= products.size()) {
            return null;
        }
        return products.get(selected);
    }

    // ---------- Actions ----------

    private void switchTab(ServerShopTab next) {
        // Re-selecting the open tab is a no-op, so no request is sent. A real switch resets page
        // and selection and sets filledFrom to -2, which forces the admin fields to refill from
        // the next selection.
        if (tab == next) {
            return;
        }
        tab = next;
        page = 0;
        selected = -1;
        filledFrom = -2;
        refreshWidgets();
        requestPage();
    }

    private void changePage(int delta) {
        // Clamps to the known page range. With 3 pages on page 2, delta +1 gives min(2, 3) = 2, so
        // nothing changes and no request goes out. A reported page count of 0 gives max(0, -1) =
        // 0.
        int next = Math.max(0, Math.min(pageCount() - 1, page + delta));
        if (next != page) {
            page = next;
            selected = -1;
            requestPage();
        }
    }

    private void requestPage() {
        // Fire-and-forget: the answer is not returned here but picked up from
        // ClientServerShopCache on a later tick.
        ModNetwork.sendToServer(new RequestServerShopDataPacket(tab, page));
    }

    private void stepMultiplier(int delta) {
        // Writes the clamped value back into qtyBox so the box and the field agree. From 64,
        // pressing plus stays at 64.
        multiplier = Math.max(1, Math.min(MAX_MULTIPLIER, multiplier + delta));
        qtyBox.m_94144_(Integer.toString(multiplier));
    }

    private int pendingItems(ServerProductView product) {
        // Example: a bundle of 16 with multiplier 3 means 48 items.
        return product.bundleSize() * multiplier;
    }

    private long pendingCost(ServerProductView product) {
        // Example: a price of 250 for 48 items costs 12000. If the product overflows a long,
        // Long.MAX_VALUE is returned instead. The affordability check then passes only when the
        // balance is itself Long.MAX_VALUE.
        try {
            return Math.multiplyExact(product.sellPrice(), pendingItems(product));
        } catch (ArithmeticException overflow) {
            return Long.MAX_VALUE;
        }
    }

    private void sendBuy() {
        // Sends the multiplier rather than an item count, along with the current page. Enabling or
        // disabling the buy button for balance and limit happens in refreshWidgets, not here.
        ServerProductView product = selectedProduct();
        if (product != null) {
            ModNetwork.sendToServer(new ServerBuyPacket(product.item(), multiplier, page));
        }
    }

    private void sendRecycle(boolean all) {
        ServerProductView product = selectedProduct();
        if (product != null) {
            // The boolean chooses between the recycle-one and recycle-all buttons. The carried
            // count and quota are only checked on the client through canRecycle in refreshWidgets.
            ModNetwork.sendToServer(new ServerRecyclePacket(product.item(), all, page));
        }
    }

    /**
     * Builds an ADD request from the four entry fields, and only for an operator. The item itself
     * is not taken from the selection: the packet carries ItemStack.f_41583_.
     */
    private void sendAdminAdd() {
        if (!operator()) {
            return;
        }
        // Sell uses MoneyFormat.parse directly, so blank sell text is accepted only if that parser
        // accepts it. A blank buyback becomes 0 through parseOptionalMoney.
        OptionalLong sell = MoneyFormat.parse(sellBox.m_94155_());
        OptionalLong buyback = parseOptionalMoney(buybackBox.m_94155_());
        OptionalInt bundle = parsePositive(bundleBox.m_94155_(), 4096);
        OptionalInt limit = parsePositive(limitBox.m_94155_(), 1_000_000);
        // A blank bundle parses to 0 and is rejected by the explicit zero check. A blank limit
        // also parses to 0 but is accepted. Example: bundle "9999" is sent as 4096.
        if (sell.isEmpty() || buyback.isEmpty() || bundle.isEmpty() || bundle.getAsInt() == 0 || limit.isEmpty()) {
            return; // invalid field content: send nothing
        }
        ModNetwork.sendToServer(new ServerProductAdminPacket(ServerProductAdminPacket.Action.ADD,
                ItemStack.f_41583_, sell.getAsLong(), buyback.getAsLong(),
                bundle.getAsInt(), limit.getAsInt(), page));
    }

    private void sendAdminRemove() {
        // Only the selected product's item identifies what to remove; the other numeric arguments
        // are fixed.
        ServerProductView product = selectedProduct();
        if (product == null || !operator()) {
            return;
        }
        ModNetwork.sendToServer(new ServerProductAdminPacket(ServerProductAdminPacket.Action.REMOVE,
                product.item(), 0L, 0L, 1, 0, page));
    }

    // ---------- Frame tick ----------

    @Override
    public void m_181908_() {
        // Runs the reply-driven updates in order. First adopt the server's tab and page, then
        // repair the selection, then refill the admin fields, then refresh the widgets, and last
        // play the result sound.
        super.m_181908_();

        ServerShopDataPacket data = ClientServerShopCache.data();
        // adopted is compared by reference, so each reply object is taken over once. On later
        // ticks the same reply no longer overrides a tab or page the player has since picked
        // locally.
        if (data != null && data != adopted) {
            adopted = data;
            if (data.tab() != tab) {
                tab = data.tab();
                selected = -1;
            }
            if (data.page() != page) {
                page = data.page();
                selected = -1;
            }
        }
        List<ServerProductView> products = ClientServerShopCache.products();
        // Any selection outside the list, including -1, is pulled into range. So with a non-empty
        // list the selection is never left empty. Example: selected -1 with 5 products becomes
        // max(0, min(4, -1)) = 0; selected 7 with 3 products becomes 2.
        if (products.isEmpty()) {
            selected = -1;
        } else if (selected < 0 || selected >= products.size()) {
            // Keep the selection when it survives, clamp when the list shrank.
            selected = Math.max(0, Math.min(products.size() - 1, selected));
        }

        // Filling runs before refreshWidgets, so the fields already match the selection when that
        // refresh runs.
        if (tab == ServerShopTab.MANAGE) {
            fillFieldsFromSelection();
        }
        refreshWidgets();
        // Play each status once per new server reply.
        String key = ClientServerShopCache.statusKey();
        // A null key plays nothing and leaves lastSoundKey unchanged.
        if (key != null && !key.equals(lastSoundKey)) {
            lastSoundKey = key;
            playResultSound(ClientServerShopCache.statusSuccess());
        }
    }

    private void playResultSound(boolean success) {
        // Returns quietly when f_96541_ or its f_91074_ is null. Success and failure choose
        // different SoundEvents, both at volume 0.7, with the failure sound lowered to pitch 0.8.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return;
        }
        this.f_96541_.f_91074_.m_5496_(success ? SoundEvents.f_11871_ : SoundEvents.f_12507_,
                0.7F, success ? 1.0F : 0.8F);
    }

    /**
     * Copies the selected product into the entry fields, but only when the selection index or its
     * item (compared with ItemStack.m_150942_) differs from the last fill. Without that guard,
     * every tick would overwrite what the operator is typing.
     */
    private void fillFieldsFromSelection() {
        ServerProductView product = selectedProduct();
        ItemStack item = product == null ? ItemStack.f_41583_ : product.item();
        if (filledFrom == selected && ItemStack.m_150942_(filledItem, item)) {
            return;
        }
        filledFrom = selected;
        filledItem = item;
        // The index and item are still recorded, so an empty selection is not re-examined every
        // tick.
        if (product == null) {
            return; // leave the entry fields alone
        }
        sellBox.m_94144_(MoneyFormat.format(product.sellPrice()));
        // A product without buyback shows "0" rather than its stored buyback price. A negative
        // purchase limit is shown as 0.
        buybackBox.m_94144_(product.allowBuyback() ? MoneyFormat.format(product.buybackPrice()) : "0");
        bundleBox.m_94144_(Integer.toString(product.bundleSize()));
        limitBox.m_94144_(Integer.toString(Math.max(0, product.purchaseLimit())));
    }

    /** Shows the active panel's widgets and applies the availability checks. */
    private void refreshWidgets() {
        // Falls back to the sale tab when operator status is missing, including when a reply has
        // just switched to MANAGE. On the three tab buttons, f_93624_ follows operator status for
        // manage only, and f_93623_ is false on the tab already open.
        boolean canManage = operator();
        tabManage.f_93624_ = canManage;
        if (!canManage && tab == ServerShopTab.MANAGE) {
            tab = ServerShopTab.SALE;
        }
        tabSale.f_93623_ = tab != ServerShopTab.SALE;
        tabRecycle.f_93623_ = tab != ServerShopTab.RECYCLE;
        tabManage.f_93623_ = canManage && tab != ServerShopTab.MANAGE;

        ServerProductView product = selectedProduct();
        boolean has = product != null;
        boolean sale = tab == ServerShopTab.SALE;
        boolean recycle = tab == ServerShopTab.RECYCLE;
        boolean manage = tab == ServerShopTab.MANAGE;

        // Both checks start false, so with nothing selected the buy button cannot be enabled.
        boolean affordable = false;
        boolean withinLimit = false;
        if (has) {
            affordable = ClientServerShopCache.balance() >= pendingCost(product);
            int remaining = product.remainingForViewer();
            // Integer.MAX_VALUE from remainingForViewer counts as no limit. Otherwise the pending
            // items must fit: 48 items against 50 remaining passes, against 40 it fails.
            withinLimit = remaining == Integer.MAX_VALUE || pendingItems(product) <= remaining;
        }
        // Recycling needs buyback allowed, at least one carried item and some of today's quota
        // left. Both recycle buttons share this one check.
        boolean canRecycle = has && product.allowBuyback() && product.carried() >= 1
                && ClientServerShopCache.remainingToday() > 0;

        qtyBox.m_94194_(sale);
        qtyMinus.f_93624_ = sale;
        qtyPlus.f_93624_ = sale;
        buyButton.f_93624_ = sale;
        // On the product panels, f_93624_ and m_94194_ follow the open tab, while f_93623_ carries
        // the checks. Buy needs a selection that is both affordable and within the limit.
        buyButton.f_93623_ = has && affordable && withinLimit;
        recycleOneButton.f_93624_ = recycle;
        recycleAllButton.f_93624_ = recycle;
        recycleOneButton.f_93623_ = canRecycle;
        recycleAllButton.f_93623_ = canRecycle;

        sellBox.m_94194_(manage);
        buybackBox.m_94194_(manage);
        bundleBox.m_94194_(manage);
        limitBox.m_94194_(manage);
        adminSaveButton.f_93624_ = manage;
        adminRemoveButton.f_93624_ = manage;
        adminSaveButton.f_93623_ = manage;
        // Save does not depend on a selection because it reads only the fields; remove needs one.
        adminRemoveButton.f_93623_ = manage && has;

        // A hidden box must not keep swallowing keystrokes.
        for (EditBox box : List.of(qtyBox, sellBox, buybackBox, bundleBox, limitBox)) {
            if (!box.m_94213_()) {
                box.m_93692_(false);
            }
        }
        // Example: on page 0 of 3, previous is disabled and next enabled; with a single page both
        // are disabled.
        pagePrev.f_93623_ = page > 0;
        pageNext.f_93623_ = page < pageCount() - 1;

        // Slot locks follow the tab too.
        this.f_97732_.setSlotsActive(manage);
    }

    // ---------- Input ----------

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left click on a product row selects it and resets the quantity to 1. Returning true
        // keeps the click from reaching super. Clicks anywhere else go to the default handling.
        if (button == 0) {
            int row = rowAt(mouseX, mouseY);
            if (row >= 0) {
                selected = row;
                multiplier = 1;
                qtyBox.m_94144_("1");
                refreshWidgets();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling only acts over a row that holds a product. Scrolling up (positive delta) moves
        // to the previous page. On a page with 3 products, scrolling over the fifth row falls
        // through to super.
        if (rowAt(mouseX, mouseY) >= 0) {
            changePage(delta > 0.0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /** Visible product row at the pointer, or -1 when it is over no row. */
    private int rowAt(double mouseX, double mouseY) {
        // The (int) casts truncate the pointer coordinates before they are made relative to the
        // list's top-left corner.
        int lx = (int) mouseX - gx(ServerShopLayout.LIST_X);
        int ly = (int) mouseY - gy(ServerShopLayout.LIST_Y);
        // Negative offsets are rejected before dividing because integer division truncates toward
        // zero. ly = -5 with a row height of 16 would otherwise give row 0.
        if (lx < 0 || lx >= ServerShopLayout.LIST_W || ly < 0) {
            return -1;
        }
        int row = ly / ServerShopLayout.ROW_H;
        if (row >= ServerShopLayout.ROWS) {
            return -1;
        }
        return row < ClientServerShopCache.products().size() ? row : -1;
    }

    // ---------- Drawing primitives ----------

    /** Raised beveled surface: black frame, body fill, light top-left, dark bottom-right. */
    private void raised(GuiGraphics g, int x0, int y0, int x1, int y1) {
        // Coordinates are inclusive. The outer black rectangle gets x1 + 1 and y1 + 1 as its far
        // corner, and the layers inside stop at x1 and y1, leaving a one-pixel black rim. The top
        // and left highlights are one pixel wide, drawn before the dark bottom and right edges.
        g.m_280509_(x0, y0, x1 + 1, y1 + 1, C_BLACK);
        g.m_280509_(x0 + 1, y0 + 1, x1, y1, C_BODY);
        g.m_280509_(x0 + 1, y0 + 1, x1, y0 + 2, C_LIGHT);
        g.m_280509_(x0 + 1, y0 + 1, x0 + 2, y1, C_LIGHT);
        g.m_280509_(x0 + 1, y1 - 1, x1, y1, C_DARK);
        g.m_280509_(x1 - 1, y0 + 1, x1, y1, C_DARK);
    }

    /** Inset display recess: the flipped bevel with an explicit face. */
    private void sunken(GuiGraphics g, int x0, int y0, int x1, int y1, int face) {
        // Same geometry as raised with the bevel colours swapped: dark top-left and light
        // bottom-right. The face colour is chosen by the caller.
        g.m_280509_(x0, y0, x1 + 1, y1 + 1, C_BLACK);
        g.m_280509_(x0 + 1, y0 + 1, x1, y1, face);
        g.m_280509_(x0 + 1, y0 + 1, x1, y0 + 2, C_INSET_DARK);
        g.m_280509_(x0 + 1, y0 + 1, x0 + 2, y1, C_INSET_DARK);
        g.m_280509_(x0 + 1, y1 - 1, x1, y1, C_LIGHT);
        g.m_280509_(x1 - 1, y0 + 1, x1, y1, C_LIGHT);
    }

    private void outline(GuiGraphics g, int x0, int y0, int x1, int y1, int colour) {
        // Four one-pixel lines whose far corners use x1 + 1 and y1 + 1, so the corner pixels at x1
        // and y1 are included.
        g.m_280509_(x0, y0, x1 + 1, y0 + 1, colour);
        g.m_280509_(x0, y1, x1 + 1, y1 + 1, colour);
        g.m_280509_(x0, y0, x0 + 1, y1 + 1, colour);
        g.m_280509_(x1, y0, x1 + 1, y1 + 1, colour);
    }

    /** One 18px recessed item cell, frame top-left at (x, y). */
    private void slotCell(GuiGraphics g, int x, int y) {
        // The dark frame reaches from one pixel before (x, y) to x + 17, y + 17. That makes an
        // 18-pixel cell around a 16-pixel face, with dark top and left edges and light bottom and
        // right edges.
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, C_INSET_DARK);
        g.m_280509_(x, y, x + 16, y + 16, C_INSET);
        g.m_280509_(x, y, x + 16, y + 1, C_INSET_DARK);
        g.m_280509_(x, y, x + 1, y + 16, C_INSET_DARK);
        g.m_280509_(x, y + 15, x + 16, y + 16, C_LIGHT);
        g.m_280509_(x + 15, y, x + 16, y + 16, C_LIGHT);
    }

    // ---------- Background ----------

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The whole chassis, plate seams included.
        raised(g, gx(0), gy(0), gx(ServerShopLayout.GUI_WIDTH - 1), gy(ServerShopLayout.GUI_HEIGHT - 1));
        // The dark seam fills from SEPARATOR_Y down to y 43, with a one-pixel light line below it.
        // The list recess also starts at y 43.
        g.m_280509_(gx(0), gy(ServerShopLayout.SEPARATOR_Y), gx(ServerShopLayout.GUI_WIDTH), gy(43),
                C_DARK);   // header seam
        g.m_280509_(gx(0), gy(43), gx(ServerShopLayout.GUI_WIDTH), gy(44), C_LIGHT);

        // Product list recess: 8 rows of 16px against the left edge.
        sunken(g, gx(5), gy(43), gx(151), gy(43 + ServerShopLayout.ROWS * ServerShopLayout.ROW_H + 4), C_INSET);
        // An empty slot cell is drawn for every row position, whether or not the page has a
        // product for it.
        for (int row = 0; row < ServerShopLayout.ROWS; row++) {
            int y = gy(ServerShopLayout.LIST_Y + row * ServerShopLayout.ROW_H);
            // 16px-tall row: icon at top
            slotCell(g, gx(ServerShopLayout.LIST_X) + ServerShopLayout.ROW_ICON_DX, y + ServerShopLayout.ROW_ICON_DY);
        }

        // Detail panel well.
        int panelHeight = tab == ServerShopTab.MANAGE ? ServerShopLayout.MANAGE_PANEL_H : ServerShopLayout.PANEL_H;
        // The manage tab uses its own panel height because its fields and slots need different
        // space.
        sunken(g, gx(ServerShopLayout.PANEL_X), gy(ServerShopLayout.PANEL_Y),
                gx(ServerShopLayout.PANEL_X + ServerShopLayout.PANEL_W - 1),
                gy(ServerShopLayout.PANEL_Y + panelHeight - 1), C_INSET);

        // Manage tab: framed template slot, plus a row of nine slots below.
        if (tab == ServerShopTab.MANAGE) {
            // The template slot gets an accent outline one pixel outside the 16-pixel face. The
            // row of INV_COLUMNS cells below it is spaced 18 pixels apart, matching the slotCell
            // size.
            slotCell(g, gx(ServerShopLayout.TEMPLATE_SLOT_X), gy(ServerShopLayout.TEMPLATE_SLOT_Y));
            outline(g, gx(ServerShopLayout.TEMPLATE_SLOT_X) - 1, gy(ServerShopLayout.TEMPLATE_SLOT_Y) - 1,
                    gx(ServerShopLayout.TEMPLATE_SLOT_X) + 16, gy(ServerShopLayout.TEMPLATE_SLOT_Y) + 16, C_ACCENT);
            for (int column = 0; column < ServerShopLayout.INV_COLUMNS; column++) {
                slotCell(g, gx(ServerShopLayout.INV_X + column * 18), gy(ServerShopLayout.INV_ROW_Y));
            }
        }
    }

    /** Text is drawn in render, so the label pass stays empty. */
    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
    }

    // Intentionally empty; hover tooltips come from drawHoverTooltip.
    @Override
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super draws first, so all text, rows and the tooltip below are painted on top of it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (this.f_96541_ == null) {
            return;
        }
        List<ServerProductView> products = ClientServerShopCache.products();
        // Hover is computed once per frame, before drawList and drawHoverTooltip, so both use the
        // same row.
        lastHoveredRow = rowAt(mouseX, mouseY);

        // Header: title plus the balance.
        draw(g, Component.m_237115_("globalshop.servershop.title"),
                ServerShopLayout.TITLE_X, ServerShopLayout.TITLE_Y, C_TEXT);
        // The balance is formatted compactly and truncated to BALANCE_MAX_W. It is right-aligned
        // so its right edge stays fixed whatever its length.
        Component balance = Component.m_237110_("globalshop.label.balance",
                MoneyFormat.formatCompact(ClientServerShopCache.balance()));
        drawRight(g, truncateComponent(balance, ServerShopLayout.BALANCE_MAX_W),
                ServerShopLayout.BALANCE_RIGHT, 8, C_PRICE);

        // Product rows.
        drawList(g, products);
        // The page label is one-based: page 0 of 3 reads 1/3.
        draw(g, (page + 1) + "/" + pageCount(), ServerShopLayout.PAGE_TEXT_X, 28, C_TEXT);

        // Detail panel for the active tab.
        switch (tab) {
            // Any tab other than RECYCLE and MANAGE gets the sale panel.
            case RECYCLE -> drawRecyclePanel(g, selectedProduct());
            case MANAGE -> drawManagePanel(g, selectedProduct());
            default -> drawSalePanel(g, selectedProduct());
        }

        // Result line at the bottom, coloured by outcome.
        Component status = ClientServerShopCache.status();
        if (status != null) {
            Component fitted = truncateComponent(status, 312);
            // The failure flag picks a light red and anything else a light green. The line is
            // centred on x 160 by subtracting half its measured width, after being cut to 312
            // pixels.
            int colour = ClientServerShopCache.statusIsFailure() ? 0xFFFF_8080 : 0xFF80_FF80;
            draw(g, fitted, 160 - this.f_96547_.m_92852_(fitted) / 2, ServerShopLayout.STATUS_Y, colour);
        }

        drawHoverTooltip(g, mouseX, mouseY);
    }

    private void drawList(GuiGraphics g, List<ServerProductView> products) {
        // Stops at the shorter of the product list and ROWS, so a longer list never draws past the
        // recess.
        for (int row = 0; row < products.size() && row < ServerShopLayout.ROWS; row++) {
            ServerProductView product = products.get(row);
            int d = ServerShopLayout.LIST_Y + row * ServerShopLayout.ROW_H;
            int left = gx(ServerShopLayout.LIST_X);
            int right = left + ServerShopLayout.LIST_W;
            if (row == selected) {
                // Row background priority is selected, then hovered, then odd-row stripe. Even
                // rows keep the recess face. The selection tint keeps the colour's RGB and sets
                // alpha 0x40, about a quarter opacity; hover uses 0x30.
                g.m_280509_(left, gy(d), right, gy(d + ServerShopLayout.ROW_H), (C_SELECT & 0x00FF_FFFF) | 0x4000_0000);
                outline(g, left - 1, gy(d) - 1, right, gy(d + ServerShopLayout.ROW_H), C_SELECT);
            } else if (row == lastHoveredRow) {
                g.m_280509_(left, gy(d), right, gy(d + ServerShopLayout.ROW_H), (C_HOVER & 0x00FF_FFFF) | 0x3000_0000);
            } else if (row % 2 == 1) {
                g.m_280509_(left, gy(d), right, gy(d + ServerShopLayout.ROW_H), C_ROW_ALT);
            }

            g.m_280480_(product.item(), left + ServerShopLayout.ROW_ICON_DX, gy(d + ServerShopLayout.ROW_ICON_DY));
            g.m_280370_(this.f_96547_, product.item(), left + ServerShopLayout.ROW_ICON_DX, gy(d + ServerShopLayout.ROW_ICON_DY));

            // The recycle tab lists buyback prices and the other tabs list sell prices, matching
            // what each panel acts on.
            long shown = tab == ServerShopTab.RECYCLE ? product.buybackPrice() : product.sellPrice();
            String price = MoneyFormat.format(shown);
            int priceRight = left + ServerShopLayout.ROW_PRICE_RIGHT;
            int nameLeft = left + ServerShopLayout.ROW_TEXT_DX;
            // The name gets what is left between its start and the price, less a 4-pixel gap. It
            // never drops below 20 pixels, so a very wide price can make the two overlap.
            int nameWidth = priceRight - this.f_96547_.m_92895_(price) - 4 - nameLeft;
            // Greying out for a used-up purchase limit only applies on the sale tab.
            boolean exhausted = tab == ServerShopTab.SALE && product.soldOutForViewer();
            draw(g, truncate(product.item().m_41786_().getString(), Math.max(20, nameWidth)),
                    nameLeft - left, d + ServerShopLayout.ROW_TEXT_DY, exhausted ? C_DISABLED : C_TEXT);
            drawRight(g, Component.m_237113_(price), priceRight - left, d + ServerShopLayout.ROW_TEXT_DY,
                    exhausted ? C_DISABLED : C_PRICE);
        }
    }

    /** Icon, name, durability, enchantment summary: the shared detail header. */
    private void drawItemHeader(GuiGraphics g, ServerProductView product) {
        // The name's room shrinks by the width of the durability text when there is one. It has a
        // floor of 30 pixels, and the durability is right-aligned to the panel's edge.
        int left = ServerShopLayout.P_X;
        int right = ServerShopLayout.PANEL_RIGHT;
        ItemStack display = product.item();
        String durability = ItemInfoText.durability(display);
        g.m_280480_(display, gx(left), gy(ServerShopLayout.P_ICON_Y));
        g.m_280370_(this.f_96547_, display, gx(left), gy(ServerShopLayout.P_ICON_Y));
        int nameMax = right - (left + ServerShopLayout.P_ICON_TEXT_DX) - 6
                - (durability == null ? 0 : this.f_96547_.m_92895_(durability));
        draw(g, truncate(display.m_41786_().getString(), Math.max(30, nameMax)),
                left + ServerShopLayout.P_ICON_TEXT_DX, 52, C_TEXT);
        if (durability != null) {
            drawRight(g, Component.m_237113_(durability), right, 52, ItemInfoText.durabilityColour(display));
        }
        // Enchantment summary under the name.
        String enchantments = ItemInfoText.enchantments(display, this.f_96547_, 128);
        // The enchantment text is requested at a width of 128 and truncated to 128 again before
        // drawing.
        if (!enchantments.isEmpty()) {
            draw(g, truncate(enchantments, 128),
                    left + ServerShopLayout.P_ICON_TEXT_DX, ServerShopLayout.P_ENCH_Y, 0xFF5A_3E9E);
        }
    }

    private void drawEmptyPanel(GuiGraphics g) {
        // This shows only when the selection is empty, which after the tick's clamping happens
        // only for an empty product list.
        draw(g, Component.m_237115_("globalshop.servershop.nothing_selected"),
                ServerShopLayout.P_X, ServerShopLayout.P_R2_Y, C_TEXT_DIM);
    }

    private void drawSalePanel(GuiGraphics g, @Nullable ServerProductView product) {
        // Lines that can grow are cut to PANEL_INNER. The bundle, carried and multiplier label
        // lines are drawn without truncation.
        int left = ServerShopLayout.P_X;
        int inner = ServerShopLayout.PANEL_INNER;
        if (product == null) {
            drawEmptyPanel(g);
            return;
        }
        drawItemHeader(g, product);
        draw(g, truncateComponent(Component.m_237110_("globalshop.servershop.sell_price",
                MoneyFormat.formatWithName(product.sellPrice())), inner), left, ServerShopLayout.P_R1_Y, C_PRICE);
        draw(g, Component.m_237110_("globalshop.servershop.bundle", product.bundleSize()),
                left, ServerShopLayout.P_R2_Y, C_TEXT);
        Component purchaseLine = product.purchaseLimit() <= 0
                ? Component.m_237110_("globalshop.servershop.purchased_unlimited", product.purchased())
                : Component.m_237110_("globalshop.servershop.purchased", product.purchased(),
                product.purchaseLimit(), product.remainingForViewer());
        // A limit of 0 or less counts as unlimited and shows only the purchased count. Otherwise
        // purchased, limit and remaining are shown, in the danger colour once the viewer is sold
        // out.
        draw(g, truncateComponent(purchaseLine, inner), left, ServerShopLayout.P_R3_Y,
                product.soldOutForViewer() ? C_DANGER : C_TEXT);
        draw(g, Component.m_237110_("globalshop.servershop.carried", product.carried()),
                left, ServerShopLayout.P_R4_Y, C_TEXT_DIM);
        // Live cost line for the chosen quantity.
        int items = pendingItems(product);
        // Live cost line. With a price of 250, bundle 16 and multiplier 3 it shows the unit price
        // times 48 items equals the formatted 12000, all through MoneyFormat.format.
        String unit = MoneyFormat.format(product.sellPrice());
        draw(g, truncate(unit + " x " + items + " = "
                + MoneyFormat.format(pendingCost(product)), inner), left, ServerShopLayout.P_R5_Y, C_PRICE);
        // The multiplier label sits at a fixed y of 145, next to the stepper rather than on a
        // panel row.
        draw(g, Component.m_237115_("globalshop.servershop.multiplier"), ServerShopLayout.QTY_LABEL_X, 145, C_TEXT);
        draw(g, truncateComponent(saleHint(product), inner), left, ServerShopLayout.P_HINT_Y, C_TEXT_DIM);
    }

    private void drawRecyclePanel(GuiGraphics g, @Nullable ServerProductView product) {
        int left = ServerShopLayout.P_X;
        int inner = ServerShopLayout.PANEL_INNER;
        // The quota figures are per day and come from the cache rather than the product, so they
        // appear even when nothing is selected.
        int limit = ClientServerShopCache.dailyLimit();
        int used = ClientServerShopCache.recycledToday();
        int remaining = ClientServerShopCache.remainingToday();
        // Quota colour example: with a limit of 64 the low threshold is 16, so 10 remaining shows
        // the low colour and 20 shows OK. With a limit of 2, limit / 4 is 0 and the threshold
        // rises to 1.
        int quotaColour = remaining <= 0 ? C_QUOTA_NONE
                : remaining <= Math.max(1, limit / 4) ? C_QUOTA_LOW : C_QUOTA_OK;
        if (product == null) {
            drawEmptyPanel(g);
            // Quota summary on the empty panel.
            draw(g, Component.m_237110_("globalshop.servershop.quota_used", used, limit),
                    left, ServerShopLayout.P_R5_Y, quotaColour);
            draw(g, Component.m_237110_("globalshop.servershop.quota_left", remaining),
                    left, 138, quotaColour);
            return;
        }
        drawItemHeader(g, product);
        draw(g, truncateComponent(Component.m_237110_("globalshop.servershop.buyback_price",
                MoneyFormat.formatWithName(product.buybackPrice())), inner), left, ServerShopLayout.P_R1_Y, C_PRICE);
        draw(g, Component.m_237110_("globalshop.servershop.carried", product.carried()),
                left, ServerShopLayout.P_R2_Y, C_TEXT);
        draw(g, truncateComponent(Component.m_237110_("globalshop.servershop.quota_used",
                used, limit), inner), left, ServerShopLayout.P_R3_Y, quotaColour);
        draw(g, truncateComponent(Component.m_237110_("globalshop.servershop.quota_left",
                remaining), inner), left, ServerShopLayout.P_R4_Y, quotaColour);
        // Live payout line for what can be recycled today.
        int sellable = Math.min(product.carried(), remaining);
        // Payout covers only what today's quota allows. Carrying 40 with 25 quota left at a
        // buyback price of 30 gives 25 items for 750. An overflowing product is shown as
        // Long.MAX_VALUE.
        long income;
        try {
            income = Math.multiplyExact(product.buybackPrice(), sellable);
        } catch (ArithmeticException overflow) {
            income = Long.MAX_VALUE;
        }
        draw(g, truncateComponent(Component.m_237110_("globalshop.servershop.recycle_value",
                sellable, MoneyFormat.formatWithName(income)), inner), left, ServerShopLayout.P_R5_Y, C_PRICE);
        // The hint takes the same remaining value that was used for the quota lines.
        draw(g, truncateComponent(recycleHint(product, remaining), inner), left, ServerShopLayout.P_HINT_Y,
                C_TEXT_DIM);
    }

    private void drawManagePanel(GuiGraphics g, @Nullable ServerProductView product) {
        int left = ServerShopLayout.P_X;
        int inner = ServerShopLayout.PANEL_INNER;
        // With a product selected its name heads the panel; otherwise a generic admin heading is
        // shown.
        if (product != null) {
            draw(g, truncate(product.item().m_41786_().getString(), inner), left, ServerShopLayout.P_NAME_Y, C_TEXT);
        } else {
            draw(g, Component.m_237115_("globalshop.servershop.admin_heading"), left, ServerShopLayout.P_NAME_Y,
                    C_TEXT);
        }
        draw(g, truncateComponent(Component.m_237115_("globalshop.servershop.admin_new_hint"), inner),
                left, 62, C_TEXT_DIM);
        // Labels line up with the four field rows (EditBox y 96/110/124/138).
        draw(g, Component.m_237115_("globalshop.servershop.field_sell"),
                left, ServerShopLayout.FIELD_SELL_Y + 3, C_TEXT);
        draw(g, Component.m_237115_("globalshop.servershop.field_buyback"),
                left, ServerShopLayout.FIELD_BUYBACK_Y + 3, C_TEXT);
        draw(g, Component.m_237115_("globalshop.servershop.field_bundle"),
                left, ServerShopLayout.FIELD_BUNDLE_Y + 3, C_TEXT);
        draw(g, Component.m_237115_("globalshop.servershop.field_limit"),
                left, ServerShopLayout.FIELD_LIMIT_Y + 3, C_TEXT);
        draw(g, truncateComponent(Component.m_237115_("globalshop.servershop.admin_zero_hint"), inner),
                left, ServerShopLayout.P_HINT2_Y, C_TEXT_DIM);
        draw(g, truncateComponent(Component.m_237115_("globalshop.servershop.admin_limit_hint"), inner),
                left, ServerShopLayout.P_HINT_Y, C_TEXT_DIM);
    }

    /** Advice line for the sale detail panel; purchase-limit exhaustion comes first. */
    private Component saleHint(ServerProductView product) {
        // The order decides which hint shows when several apply. A used-up limit wins over being
        // unable to pay, and a cost equal to the balance counts as affordable, matching
        // refreshWidgets.
        if (product.soldOutForViewer()) {
            return Component.m_237115_("globalshop.servershop.limit_reached");
        }
        if (pendingCost(product) > ClientServerShopCache.balance()) {
            return Component.m_237115_("globalshop.servershop.cannot_afford");
        }
        return Component.m_237115_("globalshop.servershop.sale_hint");
    }

    /** Does the pointer sit over the recessed admin template slot? */
    private boolean templateSlotHovered(double mouseX, double mouseY) {
        // Half-open 16 by 16 test: the pixel at x + 16 is already outside.
        int x = gx(ServerShopLayout.TEMPLATE_SLOT_X);
        int y = gy(ServerShopLayout.TEMPLATE_SLOT_Y);
        return mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16;
    }

    /** Advice line for the recycle detail panel, most specific cause first. */
    private Component recycleHint(ServerProductView product, int remaining) {
        // Most specific blocker first. Example: carrying 40 with 25 quota left gives the partial
        // hint naming 25; carrying 10 with 25 left gives the plain hint.
        if (remaining <= 0) {
            return Component.m_237115_("globalshop.servershop.quota_exhausted");
        }
        if (product.carried() <= 0) {
            return Component.m_237115_("globalshop.servershop.not_carrying");
        }
        if (product.carried() > remaining) {
            return Component.m_237110_("globalshop.servershop.recycle_partial", remaining);
        }
        return Component.m_237115_("globalshop.servershop.recycle_hint");
    }

    private void drawHoverTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // One source wins per frame: a hovered list row first, then the detail panel's icon (which
        // shows the selected product), then, on the manage tab only, the item in the menu slot
        // f_97734_ when m_6657_() holds for it.
        List<ServerProductView> products = ClientServerShopCache.products();
        ItemStack stack = null;
        if (lastHoveredRow >= 0 && lastHoveredRow < products.size()) {
            stack = products.get(lastHoveredRow).item();
        } else if (panelIconHovered(mouseX, mouseY)) {
            ServerProductView product = selectedProduct();
            stack = product == null ? null : product.item();
        } else if (tab == ServerShopTab.MANAGE && this.f_97734_ != null && this.f_97734_.m_6657_()) {
            // Manage tab: tooltip for the hovered menu slot.
            stack = this.f_97734_.m_7993_();
        }
        if (stack == null) {
            return;
        }
        // Picks one of the two TooltipFlag.Default constants from the options flag f_92125_. The
        // tooltip lines are then built for the client player f_91074_ and drawn at the pointer.
        TooltipFlag.Default tooltipFlag = this.f_96541_.f_91066_.f_92125_
                ? TooltipFlag.Default.f_256730_ : TooltipFlag.Default.f_256752_;
        g.m_280677_(this.f_96547_, stack.m_41651_(this.f_96541_.f_91074_, tooltipFlag),
                stack.m_150921_(), mouseX, mouseY);
    }

    /** Does the pointer sit over the detail panel's own icon? */
    private boolean panelIconHovered(double mouseX, double mouseY) {
        // Half-open square of P_ICON_SIZE starting at the panel icon's corner.
        int x = gx(ServerShopLayout.P_ICON_X);
        int y = gy(ServerShopLayout.P_ICON_Y);
        return mouseX >= x && mouseX < x + ServerShopLayout.P_ICON_SIZE
                && mouseY >= y && mouseY < y + ServerShopLayout.P_ICON_SIZE;
    }

    // ---------- Text helpers ----------

    private void draw(GuiGraphics g, Component text, int x, int y, int colour) {
        // Both draw overloads take GUI-relative coordinates and add the offset through gx and gy.
        // The final false argument is passed unchanged to each drawing call.
        g.m_280614_(this.f_96547_, text, gx(x), gy(y), colour, false);
    }

    private void draw(GuiGraphics g, String text, int x, int y, int colour) {
        g.m_280056_(this.f_96547_, text, gx(x), gy(y), colour, false);
    }

    /** Right-aligned to panel coordinate {@code right}. */
    private void drawRight(GuiGraphics g, Component text, int right, int y, int colour) {
        // Subtracting the measured width makes the text end exactly at x right.
        g.m_280614_(this.f_96547_, text, gx(right) - this.f_96547_.m_92852_(text), gy(y), colour, false);
    }

    private String truncate(String text, int maxWidth) {
        // Text that fits is returned unchanged. Otherwise characters are added one by one while
        // the prefix plus the next character plus "..." still fits, and the result ends in "...".
        // If not even one character fits, the result is just "...".
        if (this.f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (this.f_96547_.m_92895_(builder.toString() + text.charAt(i) + "...") > maxWidth) {
                break;
            }
            builder.append(text.charAt(i));
        }
        return builder + "...";
    }

    private Component truncateComponent(Component text, int maxWidth) {
        // Fitting text keeps the original component. A truncated result is a new literal built
        // from getString, so any styling of the original is not carried over.
        String flat = text.getString();
        return this.f_96547_.m_92895_(flat) <= maxWidth ? text : Component.m_237113_(truncate(flat, maxWidth));
    }

    private static OptionalInt parseMultiplier(String text) {
        // Shares parsePositive's rules with the cap set to MAX_MULTIPLIER: "70" yields 64 and
        // blank yields 0.
        return parsePositive(text, MAX_MULTIPLIER);
    }

    /** Blank parses to 0; negative or non-numeric text is empty. */
    private static OptionalInt parsePositive(String text, int max) {
        // Examples: "" or spaces give 0, " 12 " gives 12 after trimming, "5000" with a cap of 4096
        // gives 4096, and "-3" or "1.5" give empty. Values too large for an int also give empty.
        if (text == null || text.isBlank()) {
            return OptionalInt.of(0);
        }
        try {
            int value = Integer.parseInt(text.trim());
            return value >= 0 ? OptionalInt.of(Math.min(max, value)) : OptionalInt.empty();
        } catch (NumberFormatException notANumber) {
            return OptionalInt.empty();
        }
    }

    private static OptionalLong parseOptionalMoney(String text) {
        // Blank buyback text means 0. Anything else goes to MoneyFormat.parse, whose empty result
        // makes sendAdminAdd send nothing.
        return text == null || text.isBlank() ? OptionalLong.of(0) : MoneyFormat.parse(text);
    }
}
