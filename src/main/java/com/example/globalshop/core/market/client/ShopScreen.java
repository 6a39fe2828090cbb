/*
 * Client container screen for a shop with four tabs: the market grid, the viewer's own listings, a
 * sell form and a blacklist. Every widget is built once per m_7856_ call; refreshWidgets then
 * shows only the controls for the current tab and column page. Data flows one way. Each button
 * sends a packet carrying currentView() through ModNetwork, and later the screen reads listings,
 * balance and status back from ClientShopCache on every tick and frame. A second column page swaps
 * all controls and item slots for a grid of feature-place cells. It keeps the replaced slots in
 * realSlots so it can put them back.
 */
package com.example.globalshop.core.market.client;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.api.feature.client.ClientFeaturePlaces;
import com.example.globalshop.api.feature.net.FeaturePlaceUsePacket;
import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.core.client.ClientShopCache;
import com.example.globalshop.core.market.ItemStacks;
import com.example.globalshop.core.market.ShopSort;
import com.example.globalshop.core.market.net.CreateListingPacket;
import com.example.globalshop.core.market.net.ListingView;
import com.example.globalshop.core.market.net.ModifyListingPacket;
import com.example.globalshop.core.market.net.PurchasePacket;
import com.example.globalshop.core.market.net.RequestShopDataPacket;
import com.example.globalshop.core.market.net.RestockPacket;
import com.example.globalshop.core.market.net.ShopDataPacket;
import com.example.globalshop.core.market.net.ShopViewState;
import com.example.globalshop.core.market.net.UnlistAllPacket;
import com.example.globalshop.core.market.net.UnlistPacket;
import com.example.globalshop.core.menu.ShopLayout;
import com.example.globalshop.core.menu.ShopMenu;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.social.net.BlacklistPacket;
import com.example.globalshop.core.social.net.OpenTradePacket;
import com.example.globalshop.core.social.net.RequestMailboxPacket;
import com.example.globalshop.core.vip.net.VipActionPacket;
import com.example.globalshop.feature.bank.net.BankActionPacket;
import com.example.globalshop.feature.checkin.net.CheckinActionPacket;
import com.example.globalshop.feature.pvp.net.PvpActionPacket;
import com.example.globalshop.feature.ranking.net.RequestRankingPacket;
import com.example.globalshop.feature.teleport.net.TeleportActionPacket;
import com.example.globalshop.feature.title.net.TitleActionPacket;
import com.example.globalshop.feature.tradelog.net.RequestTradeLogPacket;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;

public class ShopScreen extends AbstractContainerScreen<ShopMenu> {
    private static final int C_BLACK = 0xFF000000;
    private static final int C_BODY = 0xFFC6C6C6;
    private static final int C_LIGHT = 0xFFFFFFFF;
    private static final int C_DARK = 0xFF555555;
    private static final int C_INSET = 0xFF8B8B8B;
    private static final int C_INSET_SOFT = 0xFFB2B2B2;
    private static final int C_INSET_DARK = 0xFF373737;
    private static final int C_TEXT = 0xFF303030;
    private static final int C_TEXT_DIM = 0xFF5A5A5A;
    private static final int C_PRICE = 0xFF1B5E20;
    private static final int C_DANGER = 0xFF8B0000;
    private static final int C_STATUS_OK = 0xFF3FBF3F;
    private static final int C_STATUS_BAD = 0xFFFF5555;
    /**
     * Translucent backing behind the status banner, so the coloured status text stays readable
     * over the grid and panel.
     */
    private static final int C_STATUS_BACKING = 0xE0101010;
    private static final int C_OWNED = 0xFF960096;
    private static final int C_VIP = 0xFF9600C8;
    private static final int C_RANK_NORMAL = 0xFF7A7A7A;
    /**
     * Translucent veil drawn over the icon of an expired listing; the item still shows through.
     */
    private static final int C_EXPIRED_VEIL = 0x99000000;
    /**
     * Colour of the double frame drawn around the selected listing or blacklist entry.
     */
    private static final int C_SELECT = 0xFFFFD54F;

    /**
     * Single frame around the grid cell under the mouse when that cell is not the selected one.
     */
    private static final int C_HOVER = 0xFFFFFFFF;
    /**
     * Outline around the sell slot well, drawn only while the SELL tab is active.
     */
    private static final int C_ACCENT = 0xFF3C82BE;

    /* --------- Color theme --------- */
    private static final int C_STATUS = 0xFFFFE070;
    // Enchantment colour
    private static final int C_ENCHANT = 0xFF5A3E9E;

    /* durability indicator: green -> amber -> red */
    private static final int C_DURABLE_OK = 0xFF1B5E20;
    /**
     * Used by durabilityColour when more than 20% but at most 50% of durability is left.
     */
    private static final int C_DURABLE_WARN = 0xFF8A6D00;
    /**
     * Used at 20% remaining durability or less; also reused as the colour for expired and sold-out
     * footers on the MINE tab.
     */
    private static final int C_DURABLE_LOW = 0xFF8B0000;

    /* tabs */
    private enum Tab {
        /**
         * Each constant carries the key its tab button label is built from.
         */
        MARKET("globalshop.tab.market"),
        MINE("globalshop.tab.mine"),
        SELL("globalshop.tab.sell"),

        /**
         * No tab button leads here; the screen reaches BLACKLIST only through toggleBlacklist, and
         * that button is shown only to operators.
         */
        BLACKLIST("globalshop.tab.blacklist");

        private final String key;

        Tab(String key) {
            this.key = key;
        }

        /**
         * Builds a new Component from the key on each call; the result is only used when the tab
         * buttons are constructed.
         */
        Component label() {
            return Component.m_237115_(this.key);
        }
    }

    /* widgets */

    private EditBox searchBox;
    /**
     * Digit-only box; every edit that parses to a non-negative number is copied into quantity, and
     * blank text leaves quantity unchanged.
     */
    private EditBox qtyBox;
    /**
     * The four mine* boxes are filled from the selected owned listing by selectListing and are
     * read back by sendModify.
     */
    private EditBox minePrice;
    private EditBox mineStock;
    private EditBox mineMin;
    private EditBox mineMax;
    /**
     * The four sell* boxes are partly prefilled from the input slot by prefillSellFromInput and
     * are read by sendCreate.
     */
    private EditBox sellPrice;
    private EditBox sellStock;
    private EditBox sellMin;
    private EditBox sellMax;
    /**
     * Buy buttons, unlist
     **/
    private Button buyButton;
    /**
     * Placed at the same spot as buyButton; refreshWidgets shows exactly one of them on the market
     * tab, depending on whether the selected listing belongs to the viewer.
     */
    private Button marketUnlistButton;
    private Button qtyMinusButton;
    private Button qtyPlusButton;
    private Button mineSaveButton;
    private Button mineRestockButton;
    private Button mineUnlistButton;
    private Button mineUnlistAllButton;
    /**
     * ranking, trade log and blacklist buttons
     **/
    private Button rankingButton;
    private Button tradeLogButton;
    private Button blacklistButton;
    private Button mailboxButton;
    private Button auctionButton;
    private Button titleButton;
    private Button checkinButton;
    private Button teleportButton;
    private Button pvpButton;
    private Button bankButton;
    /**
     * column pager
     **/
    private Button pagerBackButton;
    private Button pagerForwardButton;
    /**
     * 0 is the normal layout and 1 is the feature-place page; switchColumnPage clamps it to the
     * range 0 to COLUMN_PAGES - 1.
     */
    private int columnPage;

    /**
     * left-column feature buttons shown on column page 1
     **/
    private final List<Button> columnPageOne = new ArrayList<>();
    /**
     * non-menu widgets currently hidden on page 2 (restored intact)
     **/
    private final List<AbstractWidget> hiddenForPageTwo = new ArrayList<>();
    /**
     * Rebuilt by buildPageTwoCells on every m_7856_ call; index in this list equals the place
     * index sent in FeaturePlaceUsePacket.
     */
    private final List<Button> pageTwoCells = new ArrayList<>();
    private Button tradeButton;
    private Button blockAddButton;
    private Button blockRemoveButton;
    private Button sellButton;
    private Button tabMarketButton;
    private Button tabMineButton;
    private Button tabSellButton;
    /**
     * Holds every form box that can be hidden, so that refreshWidgets can drop focus from the
     * hidden ones in one loop; it is cleared and refilled on each m_7856_ call.
     */
    private final List<EditBox> toggleableBoxes = new ArrayList<>();

    /* view state */

    private Tab tab = Tab.MARKET;
    /**
     * Query last sent to the server; it trails typedQuery until the debounce in m_181908_ fires.
     */
    private String query = "";
    private ShopSort sort = ShopSort.DEFAULT;
    /**
     * Zero-based page index; the header shows it plus one, and m_181908_ overwrites it with the
     * page the server last reported.
     */
    private int page;
    @Nullable
    private UUID selectedId;
    /**
     * Purchase amount; stepQuantity, selectListing and sendPurchase clamp it to the selected
     * listing's per-buy range.
     */
    private int quantity = 1;
    /**
     * selected blacklist entry
     **/
    @Nullable
    private String selectedBlocked;
    /**
     * debounced search text
     **/
    private String typedQuery = "";
    /**
     * Time of the last keystroke in the search box, used for the 350 ms debounce.
     */
    private long typedQueryAt;
    /**
     * Input stack seen on the last prefill check; a stack that matches it skips the prefill, so
     * fields the user edited are not overwritten on every tick.
     */
    private ItemStack lastSellInput = ItemStack.f_41583_;
    /**
     * Status key that already played a sound; a sound plays only when the cached key changes.
     */
    private String lastSoundKey;
    /**
     * Set once the cached server view has been copied, so later m_7856_ calls keep the screen's
     * own query, sort, page and tab.
     */
    private boolean adoptedServerView;
    /**
     * Last mouse position seen by the render method, used for the badge hover highlight.
     */
    private int lastMouseX;
    private int lastMouseY;

    /**
     * Sizes the container to the fixed ShopLayout box before m_7856_ places any widget relative to
     * it.
     */
    public ShopScreen(ShopMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // fixed layout; vanilla labels pushed off-screen
        this.f_97726_ = ShopLayout.GUI_WIDTH;
        this.f_97727_ = ShopLayout.GUI_HEIGHT;
        this.f_97729_ = -10000;
        this.f_97731_ = -10000;
    }

    /* widget construction */

    @Override
    protected void m_7856_() {
        // Called first so the position fields read by gx and gy are set before any widget is
        // placed.
        super.m_7856_();
        ShopDataPacket cached = ClientShopCache.data();
        // Only the first m_7856_ with cached data adopts its view. A cached blacklist view comes
        // back as MARKET, because only mineOnly is read here.
        if (!this.adoptedServerView && cached != null) {
            this.query = cached.view().query();
            this.sort = cached.view().sort();
            this.page = cached.view().page();
            this.tab = cached.view().mineOnly() ? Tab.MINE : Tab.MARKET;
            this.typedQuery = this.query;
            this.adoptedServerView = true;
        }

        // -- corner controls --
        this.searchBox = m_142416_(new EditBox(this.f_96547_, gx(ShopLayout.SEARCH_X), gy(ShopLayout.ROW_A_Y),
                ShopLayout.SEARCH_W, ShopLayout.FIELD_H, Component.m_237115_("globalshop.search")));
        // Capped at the query length ShopViewState allows, so a typed query never exceeds what the
        // view object accepts.
        this.searchBox.m_94199_(ShopViewState.MAX_QUERY_LENGTH);
        this.searchBox.m_94144_(this.query);
        // Typing only records the text and a timestamp; the request is sent later by m_181908_
        // once typing has paused.
        this.searchBox.m_94151_(text -> {
            this.typedQuery = text;
            this.typedQueryAt = System.currentTimeMillis();
        });
        // Each tab button calls switchTab; refreshWidgets makes the button of the current tab the
        // inactive one.
        this.tabMarketButton = m_142416_(Button.m_253074_(Tab.MARKET.label(), b -> switchTab(Tab.MARKET))
                .m_252987_(gx(ShopLayout.TAB_MARKET_X), gy(ShopLayout.ROW_B_Y), ShopLayout.TAB_MARKET_W,
                        ShopLayout.TAB_H).m_253136_());
        this.tabMineButton = m_142416_(Button.m_253074_(Tab.MINE.label(), b -> switchTab(Tab.MINE))
                .m_252987_(gx(ShopLayout.TAB_MINE_X), gy(ShopLayout.ROW_B_Y), ShopLayout.TAB_MINE_W,
                        ShopLayout.TAB_H).m_253136_());
        this.tabSellButton = m_142416_(Button.m_253074_(Tab.SELL.label(), b -> switchTab(Tab.SELL))
                .m_252987_(gx(ShopLayout.TAB_SELL_X), gy(ShopLayout.ROW_B_Y), ShopLayout.TAB_SELL_W,
                        ShopLayout.TAB_H).m_253136_());
        // Paging buttons; changePage clamps the target page against the cached page count and
        // sends a request only if the page really changes.
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> changePage(-1))
                .m_252987_(gx(ShopLayout.PAGE_PREV_X), gy(ShopLayout.ROW_B_Y), ShopLayout.PAGE_BTN_W,
                        16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> changePage(1))
                .m_252987_(gx(ShopLayout.PAGE_NEXT_X), gy(ShopLayout.ROW_B_Y), ShopLayout.PAGE_BTN_W,
                        16).m_253136_());
        // Price and time buttons each toggle between two directions; the seller button sets one
        // fixed sort.
        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.sort.short.price"), b -> togglePriceSort())
                .m_252987_(gx(ShopLayout.SORT_X), gy(ShopLayout.ROW_A_Y), ShopLayout.SORT_W, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.sort.short.time"), b -> toggleTimeSort())
                .m_252987_(gx(ShopLayout.SORT_X + ShopLayout.SORT_STEP), gy(ShopLayout.ROW_A_Y), ShopLayout.SORT_W,
                        16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.sort.short.seller"), b -> setSort(ShopSort.SELLER))
                .m_252987_(gx(ShopLayout.SORT_X + 2 * ShopLayout.SORT_STEP), gy(ShopLayout.ROW_A_Y),
                        ShopLayout.SORT_W, 16).m_253136_());
        // Refresh sends a fresh request with the current view and leaves all local state
        // unchanged.
        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.refresh"), b -> requestData())
                .m_252987_(gx(ShopLayout.REFRESH_X), gy(ShopLayout.ROW_B_Y), ShopLayout.REFRESH_W,
                        16).m_253136_());

        // -- market panel --
        this.qtyMinusButton = m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> stepQuantity(-1))
                .m_252987_(gx(ShopLayout.P_QTY_MINUS_X), gy(ShopLayout.P_QTY_Y - 1), ShopLayout.P_QTY_BTN_W,
                        16).m_253136_());
        // qtyBox starts at "1", which matches the default quantity field.
        this.qtyBox = m_142416_(intBox(ShopLayout.P_QTY_BOX_X, ShopLayout.P_QTY_Y, ShopLayout.P_QTY_BOX_W, 9));
        this.qtyBox.m_94144_("1");
        // Negative, blank or unparsable text leaves quantity as it was; a value beyond int range
        // is clamped to Integer.MAX_VALUE.
        this.qtyBox.m_94151_(text -> parsePositive(text).ifPresent(v -> this.quantity = clampToInt(v)));
        this.qtyPlusButton = m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> stepQuantity(1))
                .m_252987_(gx(ShopLayout.P_QTY_PLUS_X), gy(ShopLayout.P_QTY_Y - 1), ShopLayout.P_QTY_BTN_W,
                        16).m_253136_());
        // Buy and market unlist use the same bounds; visibility alone decides which one can be
        // clicked.
        this.buyButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.buy"), b -> sendPurchase())
                .m_252987_(gx(ShopLayout.P_X), gy(ShopLayout.P_BUTTON_Y), ShopLayout.P_WIDE_BUTTON_W,
                        ShopLayout.P_BUTTON_H).m_253136_());
        this.marketUnlistButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.unlist"), b -> sendUnlist())
                .m_252987_(gx(ShopLayout.P_X), gy(ShopLayout.P_BUTTON_Y), ShopLayout.P_WIDE_BUTTON_W,
                        ShopLayout.P_BUTTON_H).m_253136_());

        // -- mine panel --
        this.minePrice = m_142416_(moneyBox(ShopLayout.FIELD_X, ShopLayout.F1_Y, ShopLayout.FIELD_W));
        this.mineStock = m_142416_(intBox(ShopLayout.FIELD_X, ShopLayout.F2_Y, ShopLayout.FIELD_STOCK_W, 9));
        this.mineMin = m_142416_(intBox(ShopLayout.ALT_X, ShopLayout.F2_Y, ShopLayout.ALT_W, 9));
        this.mineMax = m_142416_(intBox(ShopLayout.FIELD_X, ShopLayout.F3_Y, ShopLayout.FIELD_W, 9));
        // Side column buttons are added to columnPageOne further down, so they all vanish together
        // when the column is not on page 0.
        this.rankingButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.ranking"), b -> requestRanking())
                .m_252987_(gx(ShopLayout.SIDE_X), gy(ShopLayout.RANKING_BUTTON_Y), ShopLayout.SIDE_W,
                        ShopLayout.SIDE_H).m_253136_());
        this.tradeLogButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.trade_log"), b -> requestTradeLog())
                .m_252987_(gx(ShopLayout.SIDE_X), gy(ShopLayout.TRADE_LOG_BUTTON_Y), ShopLayout.SIDE_W,
                        ShopLayout.SIDE_H).m_253136_());
        this.blacklistButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.blacklist"), b -> toggleBlacklist())
                .m_252987_(gx(ShopLayout.SIDE_X), gy(ShopLayout.BLACKLIST_BUTTON_Y), ShopLayout.SIDE_W,
                        ShopLayout.SIDE_H).m_253136_());
        this.mailboxButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.mailbox"), b -> requestMailbox())
                .m_252987_(gx(ShopLayout.SIDE_X), gy(ShopLayout.MAILBOX_BUTTON_Y), ShopLayout.SIDE_W,
                        ShopLayout.SIDE_H).m_253136_());

        // trade and feature buttons
        this.tradeButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.trade"), b -> requestTrade())
                .m_252987_(gx(ShopLayout.TRADE_BUTTON_X), gy(ShopLayout.TRADE_BUTTON_Y), ShopLayout.TRADE_BUTTON_W,
                        ShopLayout.TRADE_BUTTON_H).m_253136_());
        // The auction button opens another client screen directly and sends no packet.
        this.auctionButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.auction"), b -> ClientScreens.openAuction())
                .m_252987_(gx(ShopLayout.SIDE_X), gy(ShopLayout.AUCTION_BUTTON_Y), ShopLayout.SIDE_W,
                        ShopLayout.SIDE_H).m_253136_());
        // The title button is not added to columnPageOne, so on page 0 it stays visible however
        // the column page flags are set.
        this.titleButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.title"),
                b -> ModNetwork.sendToServer(new TitleActionPacket(TitleActionPacket.OPEN, "")))
                .m_252987_(gx(ShopLayout.TITLE_BUTTON_X), gy(ShopLayout.TITLE_BUTTON_Y), ShopLayout.TITLE_BUTTON_W,
                        ShopLayout.TITLE_BUTTON_H).m_253136_());
        this.checkinButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.checkin"),
                b -> ModNetwork.sendToServer(new CheckinActionPacket(CheckinActionPacket.OPEN, 0)))
                .m_252987_(gx(ShopLayout.SIDE_X), gy(ShopLayout.CHECKIN_BUTTON_Y), ShopLayout.SIDE_W,
                        ShopLayout.SIDE_H).m_253136_());
        this.teleportButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.teleport"),
                b -> ModNetwork.sendToServer(new TeleportActionPacket(TeleportActionPacket.OPEN, "")))
                .m_252987_(gx(ShopLayout.SIDE_X), gy(ShopLayout.TELEPORT_BUTTON_Y), ShopLayout.SIDE_W,
                        ShopLayout.SIDE_H).m_253136_());
        this.pvpButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.pvp"),
                b -> ModNetwork.sendToServer(new PvpActionPacket(PvpActionPacket.OPEN, "")))
                .m_252987_(gx(ShopLayout.SIDE_X), gy(ShopLayout.PVP_BUTTON_Y), ShopLayout.SIDE_W,
                        ShopLayout.SIDE_H).m_253136_());
        // Adding each button right after it is created keeps the list in step with the widgets
        // built in this call.
        this.columnPageOne.add(this.pvpButton);
        this.bankButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.bank"),
                b -> ModNetwork.sendToServer(new BankActionPacket(BankActionPacket.OPEN, "")))
                .m_252987_(gx(ShopLayout.SIDE_X), gy(ShopLayout.BANK_BUTTON_Y), ShopLayout.SIDE_W,
                        ShopLayout.SIDE_H).m_253136_());
        this.columnPageOne.add(this.bankButton);
        // The pager buttons sit below the side column; switchColumnPage moves by one page and
        // clamps.
        this.pagerBackButton = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> switchColumnPage(-1))
                .m_252987_(gx(ShopLayout.PAGER_BACK_X), gy(ShopLayout.PAGER_BUTTON_Y), ShopLayout.PAGER_HALF_W,
                        ShopLayout.SIDE_H).m_253136_());
        this.pagerForwardButton = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> switchColumnPage(1))
                .m_252987_(gx(ShopLayout.PAGER_FORWARD_X), gy(ShopLayout.PAGER_BUTTON_Y), ShopLayout.PAGER_HALF_W,
                        ShopLayout.SIDE_H).m_253136_());
        this.columnPageOne.add(this.rankingButton);
        this.columnPageOne.add(this.tradeLogButton);
        this.columnPageOne.add(this.blacklistButton);
        this.columnPageOne.add(this.mailboxButton);
        this.columnPageOne.add(this.auctionButton);
        this.columnPageOne.add(this.checkinButton);
        this.columnPageOne.add(this.teleportButton);

        // page 2: 4x8 feature place cells
        buildPageTwoCells();

        // -- blacklist panel --
        this.blockAddButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.block_add"), b -> blockFromSlot())
                .m_252987_(gx(ShopLayout.BLOCK_ADD_X), gy(ShopLayout.P_BUTTON_Y), ShopLayout.BLOCK_ADD_W,
                        ShopLayout.P_BUTTON_H).m_253136_());
        this.blockRemoveButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.block_remove"), b -> unblockSelected())
                .m_252987_(gx(ShopLayout.BLOCK_REMOVE_X), gy(ShopLayout.P_BUTTON_Y), ShopLayout.BLOCK_REMOVE_W,
                        ShopLayout.P_BUTTON_H).m_253136_());

        // -- mine actions (same row) --
        this.mineRestockButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.restock"), b -> sendRestock())
                .m_252987_(gx(ShopLayout.MINE_RESTOCK_X), gy(ShopLayout.P_BUTTON_Y), ShopLayout.MINE_RESTOCK_W,
                        ShopLayout.P_BUTTON_H).m_253136_());
        this.mineUnlistAllButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.unlist_all"), b -> sendUnlistAll())
                .m_252987_(gx(ShopLayout.MINE_UNLIST_ALL_X), gy(ShopLayout.P_BUTTON_Y), ShopLayout.MINE_UNLIST_ALL_W,
                        ShopLayout.P_BUTTON_H).m_253136_());
        this.mineSaveButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.save"), b -> sendModify())
                .m_252987_(gx(ShopLayout.MINE_SAVE_X), gy(ShopLayout.P_BUTTON_Y), ShopLayout.MINE_SAVE_W,
                        ShopLayout.P_BUTTON_H).m_253136_());
        this.mineUnlistButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.unlist"), b -> sendUnlist())
                .m_252987_(gx(ShopLayout.MINE_UNLIST_X), gy(ShopLayout.P_BUTTON_Y), ShopLayout.MINE_UNLIST_W,
                        ShopLayout.P_BUTTON_H).m_253136_());

        // -- sell panel --
        this.sellPrice = m_142416_(moneyBox(ShopLayout.FIELD_X, ShopLayout.F1_Y, ShopLayout.FIELD_W));
        // Stock, min and max boxes accept digits only; the price box also accepts separators.
        this.sellStock = m_142416_(intBox(ShopLayout.FIELD_X, ShopLayout.F2_Y, ShopLayout.FIELD_STOCK_W, 9));
        this.sellMin = m_142416_(intBox(ShopLayout.ALT_X, ShopLayout.F2_Y, ShopLayout.ALT_W, 9));
        this.sellMax = m_142416_(intBox(ShopLayout.FIELD_X, ShopLayout.F3_Y, ShopLayout.FIELD_W, 9));
        this.sellButton = m_142416_(Button.m_253074_(Component.m_237115_("globalshop.button.list"), b -> sendCreate())
                .m_252987_(gx(ShopLayout.P_X), gy(ShopLayout.P_BUTTON_Y), ShopLayout.SELL_BUTTON_W,
                        ShopLayout.P_BUTTON_H).m_253136_());

        // boxes that lose focus while hidden
        this.toggleableBoxes.clear();
        // Every box added here can be hidden by refreshWidgets; searchBox is left out because it
        // is always shown.
        this.toggleableBoxes.add(this.qtyBox);
        this.toggleableBoxes.add(this.minePrice);
        this.toggleableBoxes.add(this.mineStock);
        this.toggleableBoxes.add(this.mineMin);
        this.toggleableBoxes.add(this.mineMax);
        this.toggleableBoxes.add(this.sellPrice);
        this.toggleableBoxes.add(this.sellStock);
        this.toggleableBoxes.add(this.sellMin);
        this.toggleableBoxes.add(this.sellMax);
        // A request goes out only when nothing is cached yet; otherwise the cached packet is drawn
        // as it is until the user acts.
        if (cached == null) {
            requestData();
        }
        // reveal only the active subview
        refreshWidgets();
    }

    /**
     * Builds a small box that accepts an empty string or digits only, so no sign and no decimal
     * point can be typed.
     */
    private EditBox intBox(int relX, int relY, int width, int maxLength) {
        EditBox box = new EditBox(this.f_96547_, gx(relX), gy(relY), width, ShopLayout.FIELD_H_SMALL,
                Component.m_237119_());
        box.m_94199_(maxLength);
        // The filter allows the empty string, so a box can be cleared; parsePositive later treats
        // blank as missing.
        box.m_94153_(text -> text.isEmpty() || text.chars().allMatch(Character::isDigit));
        return box;
    }

    /**
     * Builds a price box that allows up to 20 characters of digits, dots and commas;
     * MoneyFormat.parse decides later what the text means.
     */
    private EditBox moneyBox(int relX, int relY, int width) {
        EditBox box = new EditBox(this.f_96547_, gx(relX), gy(relY), width, ShopLayout.FIELD_H_SMALL,
                Component.m_237119_());
        // The 20-character limit matches the bound in the pattern below.
        box.m_94199_(20);
        // digits with . or , separators
        box.m_94153_(text -> text.isEmpty() || text.matches("[0-9.,]{0,20}"));
        // Returns the box unregistered; the caller adds it with m_142416_.
        return box;
    }

    /* geometry / tabs */

    /**
     * GUI-relative to screen coordinates
     **/
    private int gx(int relative) {
        // Adds the container's left offset, so layout constants stay relative to the container's
        // top-left corner.
        return this.f_97735_ + relative;
    }

    /**
     * Vertical counterpart of gx.
     */
    private int gy(int relative) {
        return this.f_97736_ + relative;
    }

    /**
     * Clicking the current tab does nothing; changing tab resets the page to 0 and sends a new
     * request.
     */
    private void switchTab(Tab newTab) {
        if (this.tab == newTab) {
            return;
        }
        this.tab = newTab;
        // Page numbers belong to one result set, so they are reset when the set changes.
        this.page = 0;
        refreshWidgets();
        // The widgets are refreshed before the request is sent, so the new tab's controls show
        // right away while the old listings stay visible until a reply arrives.
        requestData();
    }

    /**
     * Hides every menu-owned item slot. Real Slot objects keep their full hit
     * state; a delegating proxy temporarily reports itself as unavailable.
     */
    private final List<Slot> realSlots = new ArrayList<>();
    /**
     * A one-element array, so every PageTwoSlot holds the same mutable flag and sees a change
     * without being rebuilt.
     */
    private final boolean[] pageTwoHidingSlots = new boolean[]{false};

    /**
     * Swaps each menu slot for a PageTwoSlot proxy while hiding, and puts the originals back when
     * showing. realSlots being empty or not marks which state is current.
     */
    private void setSlotsHidden(boolean hidden) {
        // The list is changed in place rather than replaced, because the menu keeps using this
        // same list object.
        List<Slot> slots = this.f_97732_.f_38839_;
        // mutate the vanilla slot list in place — the field is final and the
        // menu iterates it on every clicked()/transfer
        this.pageTwoHidingSlots[0] = hidden;
        // The flag is updated before the early returns below, so proxies already in place follow
        // it even when no swap happens.
        if (hidden) {
            // Already wrapped: wrapping again would put proxies around proxies and keep the
            // proxies in realSlots instead of the real slots.
            if (!this.realSlots.isEmpty()) {
                return;
            }
            // Each real slot is saved at its own index before being replaced, so putting them back
            // restores the original order.
            for (int i = 0; i < slots.size(); i++) {
                this.realSlots.add(slots.get(i));
                slots.set(i, new PageTwoSlot(this.realSlots.get(i), this.pageTwoHidingSlots));
            }
        } else {
            // Nothing was wrapped, so there is nothing to restore.
            if (this.realSlots.isEmpty()) {
                return;
            }
            // Bounded by both sizes, so a list that changed length while wrapped cannot cause an
            // index error.
            for (int i = 0; i < this.realSlots.size() && i < slots.size(); i++) {
                slots.set(i, this.realSlots.get(i));
            }
            // Clearing realSlots marks the unwrapped state again, so the next call with hidden set
            // will wrap afresh.
            this.realSlots.clear();
        }
    }

    /**
     * Proxy slot that stays in place but goes inactive: every call passes
     * straight through to the real slot, and availability additionally
     * honours the shared hidden flag.
     */
    private static final class PageTwoSlot extends Slot {
        /**
         * The wrapped slot; every call below except m_6659_ goes straight to it.
         */
        private final Slot original;
        /**
         * The shared one-element flag owned by the screen.
         */
        private final boolean[] hidden;

        /**
         * Built from the original slot's own fields, so the proxy sits at the same position that
         * slotBackground reads.
         */
        PageTwoSlot(Slot original, boolean[] hidden) {

            // The super call copies the original's container and position fields so the proxy
            // occupies the same spot.
            super(original.f_40218_, original.m_150661_(), original.f_40220_, original.f_40221_);
            this.original = original;
            this.hidden = hidden;
        }

        /**
         * Reports false while the shared flag is set; otherwise it gives the original's answer.
         */
        @Override
        public boolean m_6659_() {
            return !this.hidden[0] && this.original.m_6659_();
        }

        @Override
        public ItemStack m_7993_() {
            // The item getter and setter below defer to the original, so item state is never held
            // in the proxy.
            return this.original.m_7993_();
        }

        @Override
        public void m_5852_(ItemStack stack) {
            this.original.m_5852_(stack);
        }

        @Override
        public void m_6654_() {
            this.original.m_6654_();
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return this.original.m_5857_(stack);
        }

        @Override
        public boolean m_8010_(Player player) {
            return this.original.m_8010_(player);
        }

    }

    /**
     * Creates one button per place index, laid out in PAGE2_ROWS rows of PAGE2_COLS cells each 76
     * by 27, all hidden until page 1 is shown.
     */
    private void buildPageTwoCells() {
        // init runs again on a resize: the cells of the last run are gone from the screen.
        this.pageTwoCells.clear();
        // Rows are the outer loop, so the index runs left to right and then top to bottom.
        for (int r = 0; r < ShopLayout.PAGE2_ROWS; r++) {
            for (int c = 0; c < ShopLayout.PAGE2_COLS; c++) {
                // Row-major index, e.g. with 8 columns, row 2 column 3 gives 2 * 8 + 3 = 19; it is
                // captured as a final value for the click lambda.
                final int i = r * ShopLayout.PAGE2_COLS + c;
                var cell = m_142416_(Button.m_253074_(Component.m_237119_(), b -> {
                    // Whether a place exists at the index is checked when the cell is clicked, not
                    // when it is built, so places that arrive later still work.
                    if (ClientFeaturePlaces.at(i) != null) {
                        ModNetwork.sendToServer(new FeaturePlaceUsePacket(i));
                    } else if (Minecraft.m_91087_().f_91074_ != null) {
                        // With no place at the index, the player only gets a local message and no
                        // packet is sent.
                        Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237115_("globalshop.page2.empty"),
                                false);
                    }
                }).m_252987_(gx(ShopLayout.PAGE2_X + c * 76), gy(ShopLayout.PAGE2_Y + r * 27), 76, 27).m_253136_());
                // Starts hidden; refreshWidgets shows the cells only on column page 1.
                cell.f_93624_ = false;
                this.pageTwoCells.add(cell);
            }
        }
        // Sets the labels at once from whatever places the client already knows.
        refreshPlaceLabels();
    }

    /**
     * Clamps the page, e.g. page 0 with delta -1 stays 0, and refreshes so widgets and slots
     * follow the new page.
     */
    private void switchColumnPage(int delta) {
        this.columnPage = Math.max(0, Math.min(ShopLayout.COLUMN_PAGES - 1, this.columnPage + delta));
        refreshWidgets();
    }

    /**
     * Paints the body colour over the whole container except the two pager button rectangles,
     * covering the grid, panel and slot frames drawn earlier in the same pass.
     */
    private void paintPageTwoCover(GuiGraphics graphics) {
        // bottom is the lower edge of the pager buttons; the cover below them reaches at least 2
        // px past that edge, or the container bottom if that is lower.
        int bottom = gy(ShopLayout.PAGER_BUTTON_Y + ShopLayout.SIDE_H);
        int pagerTop = gy(ShopLayout.PAGER_BUTTON_Y) - 2;
        int pagerBottom = Math.max(this.f_97736_ + this.f_97727_, bottom + 2);
        // Band from the container top down to just above the pager row.
        graphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, pagerTop, C_BODY);
        // Three strips on the pager row: left of the back button, between the two buttons, and
        // right of the forward button, which leaves the buttons uncovered.
        graphics.m_280509_(this.f_97735_, pagerTop, gx(ShopLayout.PAGER_BACK_X), pagerBottom, C_BODY);
        graphics.m_280509_(gx(ShopLayout.PAGER_BACK_X + ShopLayout.PAGER_HALF_W), pagerTop,
                gx(ShopLayout.PAGER_FORWARD_X), pagerBottom, C_BODY);
        graphics.m_280509_(gx(ShopLayout.PAGER_FORWARD_X + ShopLayout.PAGER_HALF_W), pagerTop,
                this.f_97735_ + this.f_97726_, pagerBottom, C_BODY);
    }

    /**
     * Public so it can be called from outside when the place list changes; an index with no place
     * gets an empty label.
     */
    public void refreshPlaceLabels() {
        for (int i = 0; i < this.pageTwoCells.size(); i++) {
            var place = ClientFeaturePlaces.at(i);
            this.pageTwoCells.get(i).m_93666_(place == null ? Component.m_237119_() : place.title());
        }
    }

    /**
     * Sets visibility and active state for every widget from tab, column page, selection and
     * cached data. It runs every tick, so the controls always follow the latest data.
     */
    private void refreshWidgets() {
        // First undoes any page-two hiding, so every branch below starts from the widgets' own
        // visibility.
        for (AbstractWidget widget : this.hiddenForPageTwo) {
            widget.f_93624_ = true;
        }
        this.hiddenForPageTwo.clear();
        // Real slots are restored before deciding, so page 0 never keeps the proxies.
        setSlotsHidden(false);
        // Cells are hidden here and shown again only in the page 1 branch.
        for (var cell : this.pageTwoCells) {
            cell.f_93624_ = false;
        }
        // Page 1 hides every widget that is visible at this point, remembering each one so it can
        // be shown again later. Widgets that were already hidden are left out of the list and stay
        // hidden when page 0 returns.
        if (this.columnPage == 1) {
            for (var renderable : this.f_169369_) {
                if (renderable instanceof AbstractWidget widget && widget.f_93624_) {
                    widget.f_93624_ = false;
                    this.hiddenForPageTwo.add(widget);
                }
            }
            // The pagers were hidden by the loop above and are shown again; only back is active,
            // because 1 is the last page.
            this.pagerBackButton.f_93624_ = true;
            this.pagerForwardButton.f_93624_ = true;
            this.pagerBackButton.f_93623_ = true;
            this.pagerForwardButton.f_93623_ = false;
            for (var cell : this.pageTwoCells) {
                cell.f_93624_ = true;
            }
            // Slots are hidden last, after every widget change for page 1.
            setSlotsHidden(true);
            return;
        }
        // Market controls depend on ownership: the viewer's own listing gets unlist, any other
        // listing or no selection gets the quantity controls and buy.
        ListingView selected = selectedListing();
        boolean market = this.tab == Tab.MARKET;
        boolean mine = this.tab == Tab.MINE;
        boolean sell = this.tab == Tab.SELL;
        boolean owned = selected != null && selected.ownedByViewer();
        boolean buyable = market && !owned;
        this.qtyBox.m_94194_(buyable);
        this.qtyMinusButton.f_93624_ = buyable;
        this.qtyPlusButton.f_93624_ = buyable;
        this.buyButton.f_93624_ = buyable;
        this.marketUnlistButton.f_93624_ = market && owned;
        // On page 0 all side buttons are shown; this loop runs before the operator check below, so
        // that check decides the blacklist button last.
        for (var button : this.columnPageOne) {
            button.f_93624_ = this.columnPage == 0;
        }
        // Active states for the pagers use the clamp range from switchColumnPage.
        this.pagerBackButton.f_93623_ = this.columnPage > 0;
        this.pagerForwardButton.f_93623_ = this.columnPage < ShopLayout.COLUMN_PAGES - 1;

        // Mine form and its four action buttons show on the MINE tab whether or not a listing is
        // selected; the send methods check selection themselves.
        this.minePrice.m_94194_(mine);
        this.mineStock.m_94194_(mine);
        this.mineMin.m_94194_(mine);
        this.mineMax.m_94194_(mine);
        this.mineSaveButton.f_93624_ = mine;
        this.mineRestockButton.f_93624_ = mine;
        this.mineUnlistButton.f_93624_ = mine;
        this.mineUnlistAllButton.f_93624_ = mine;

        this.sellPrice.m_94194_(sell);
        this.sellStock.m_94194_(sell);
        this.sellMin.m_94194_(sell);
        this.sellMax.m_94194_(sell);
        this.sellButton.f_93624_ = sell;

        // Reads the cached packet again here for the operator flag; no cached packet means no
        // blacklist button.
        ShopDataPacket pageData = ClientShopCache.data();
        boolean blockedMode = this.tab == Tab.BLACKLIST;
        // Overrides the columnPageOne setting: a non-operator never sees the blacklist button,
        // even on page 0.
        this.blacklistButton.f_93624_ = pageData != null && pageData.operator();
        this.blockAddButton.f_93624_ = blockedMode;
        this.blockRemoveButton.f_93624_ = blockedMode;
        // Remove is active only with a selected entry.
        this.blockRemoveButton.f_93623_ = blockedMode && this.selectedBlocked != null;
        // hidden boxes drop their focus
        for (EditBox box : this.toggleableBoxes) {
            // A box that is hidden but still focused would keep taking key presses, so focus is
            // dropped here.
            if (!box.m_94213_()) {
                box.m_93692_(false);
            }
        }
        // The current tab's button is made inactive, which also shows which tab is selected.
        this.tabMarketButton.f_93623_ = !market;
        this.tabMineButton.f_93623_ = !mine;
        this.tabSellButton.f_93623_ = !sell;
    }

    /* requests */

    private void changePage(int delta) {
        // Without cached data one page is assumed, so the clamp keeps page at 0.
        ShopDataPacket data = ClientShopCache.data();
        int pageCount = data == null ? 1 : data.pageCount();
        // Clamps into 0 to pageCount - 1, e.g. page 4 of 5 with delta +1 stays 4, and then no
        // request is sent.
        int next = Math.max(0, Math.min(pageCount - 1, this.page + delta));
        if (next != this.page) {
            this.page = next;
            requestData();
        }
    }

    /**
     * Toggles between ascending and descending price sort.
     */
    private void togglePriceSort() {
        // Any sort other than ascending price, including descending time, moves to ascending price
        // first.
        setSort(this.sort == ShopSort.PRICE_ASC ? ShopSort.PRICE_DESC : ShopSort.PRICE_ASC);
    }

    /**
     * Any sort other than newest first moves to newest first.
     */
    private void toggleTimeSort() {
        setSort(this.sort == ShopSort.TIME_NEWEST ? ShopSort.TIME_OLDEST : ShopSort.TIME_NEWEST);
    }

    /**
     * Choosing the active sort again does nothing; a new sort resets to page 0 and sends a
     * request.
     */
    private void setSort(ShopSort newSort) {
        if (this.sort == newSort) {
            return;
        }
        this.sort = newSort;
        this.page = 0;
        requestData();
    }

    /**
     * Snapshot of the query, sort, tab flags and page, attached to every request and action
     * packet.
     */
    private ShopViewState currentView() {
        return new ShopViewState(this.query, this.sort, this.tab == Tab.MINE, this.tab == Tab.BLACKLIST, this.page);
    }

    /**
     * Sends only the view; the reply is read back through ClientShopCache.
     */
    private void requestData() {
        ModNetwork.sendToServer(new RequestShopDataPacket(currentView()));
    }

    /**
     * With no selection the range is 1 to Integer.MAX_VALUE; otherwise it is the listing's per-buy
     * range, e.g. min 2, max 10 and quantity 10 with +1 stays 10.
     */
    private void stepQuantity(int delta) {
        ListingView listing = selectedListing();
        int min = 1;
        int max = Integer.MAX_VALUE;
        if (listing != null) {
            min = Math.max(1, listing.minPerBuy());
            // max is raised to min when the listing's effective maximum is lower, so the clamp
            // below never gets an empty range.
            max = Math.max(min, listing.effectiveMaxPerBuy());
        }
        this.quantity = Math.max(min, Math.min(max, this.quantity + delta));
        // Writing the text also runs the qtyBox listener, which sets the same value again.
        this.qtyBox.m_94144_(Integer.toString(this.quantity));
    }

    private void sendPurchase() {
        ListingView listing = selectedListing();
        if (listing == null) {
            return;
        }
        // Clamps again at send time, because the selected listing may have changed since the
        // quantity was typed.
        int min = Math.max(1, listing.minPerBuy());
        int max = Math.max(min, listing.effectiveMaxPerBuy());
        int qty = Math.max(min, Math.min(max, this.quantity));
        this.quantity = qty;
        this.qtyBox.m_94144_(Integer.toString(qty));
        // expect is called with the action name before sending, and every mutating action below
        // uses this same order.
        ClientShopCache.expect("purchase");
        ModNetwork.sendToServer(new PurchasePacket(currentView(), listing.id(), qty));
    }

    private void sendUnlist() {
        ListingView listing = selectedListing();
        // Unlist, restock and modify send nothing unless the selected listing belongs to the
        // viewer.
        if (listing == null || !listing.ownedByViewer()) {
            return;
        }
        ClientShopCache.expect("unlist");
        ModNetwork.sendToServer(new UnlistPacket(currentView(), listing.id()));
    }

    /* --------- Listing grid --------- */

    private static final int GRID = 6;

    /**
     * cell under the mouse within the grid, or -1
     **/
    private int gridIndexAt(double mouseX, double mouseY, int count) {
        // Pointer offset from the grid origin; the negative check must come before dividing,
        // because integer division rounds toward zero, e.g. -5 / CELL is 0, which would map the
        // pointer to the first cell.
        int col = (int) mouseX - gx(ShopLayout.GRID_X);
        int row = (int) mouseY - gy(ShopLayout.GRID_Y);
        if (col < 0 || row < 0) {
            return -1;
        }
        int c = col / ShopLayout.CELL;
        int r = row / ShopLayout.CELL;
        // Outside the 6 by 6 grid.
        if (c >= GRID || r >= GRID) {
            return -1;
        }
        // Row-major index, e.g. column 2, row 3 gives 3 * 6 + 2 = 20, valid only when count is
        // above 20.
        int index = r * GRID + c;
        return index < count ? index : -1;
    }

    /**
     * Bounds the index by the cached listings, so listingAt can call get without a range check.
     */
    private int cellIndexAt(double mouseX, double mouseY) {
        return gridIndexAt(mouseX, mouseY, ClientShopCache.listings().size());
    }

    /**
     * Same mapping for the blacklist grid, bounded by the blocked id count.
     */
    private int blockedIndexAt(double mouseX, double mouseY) {
        return gridIndexAt(mouseX, mouseY, blockedIds().size());
    }

    /* blacklist tab */

    private List<String> blockedIds() {
        // Empty list when nothing is cached, so callers never see null.
        ShopDataPacket data = ClientShopCache.data();
        return data == null ? List.of() : data.blacklist();
    }

    /**
     * Resolves an item reference to a renderable stack, or null for an item the
     * client does not know (a blocked id that no longer exists stays valid data).
     */
    @Nullable
    private ItemStack stackForBlocked(String itemId) {
        // A malformed id or one missing from the item registry gives null; callers then draw a
        // placeholder and show the raw id.
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) {
            return null;
        }
        return new ItemStack(ForgeRegistries.ITEMS.getValue(id));
    }

    /**
     * Draws at most 36 blocked entries in grid order; selection is matched by id, not by index, so
     * it follows the entry if the list changes.
     */
    private void drawBlockedGrid(GuiGraphics graphics, int mouseX, int mouseY) {
        List<String> blocked = blockedIds();
        int hovered = blockedIndexAt(mouseX, mouseY);
        for (int i = 0; i < blocked.size() && i < GRID * GRID; i++) {
            int x = gx(ShopLayout.GRID_X + (i % GRID) * ShopLayout.CELL);
            int y = gy(ShopLayout.GRID_Y + (i / GRID) * ShopLayout.CELL);
            // Unknown ids get a 12 by 12 dark red square inside the cell in place of an icon.
            ItemStack stack = stackForBlocked(blocked.get(i));
            if (stack == null) {
                graphics.m_280509_(x + 2, y + 2, x + 14, y + 14, 0xFF7A2020);
            } else {
                graphics.m_280480_(stack, x, y);
            }
            // selected: double frame; hover: single frame
            if (blocked.get(i).equals(this.selectedBlocked)) {
                outline(graphics, x - 1, y - 1, x + 16, y + 16, C_SELECT);
                outline(graphics, x - 2, y - 2, x + 17, y + 17, C_SELECT);
            } else if (i == hovered) {
                outline(graphics, x - 1, y - 1, x + 16, y + 16, C_HOVER);
            }
        }
    }

    private void drawBlacklistPanel(GuiGraphics graphics) {
        int left = ShopLayout.P_X;
        List<String> blocked = blockedIds();
        // Panel texts use fixed GUI-relative rows and are truncated to 180 px so they stay inside
        // the panel.
        draw(graphics, Component.m_237115_("globalshop.blacklist.title"), left, 49, C_TEXT);
        draw(graphics, truncateComponent(Component.m_237115_("globalshop.blacklist.hint"), 180),
                left, 62, C_TEXT_DIM);
        draw(graphics, truncateComponent(Component.m_237110_("globalshop.blacklist.count",
                blocked.size()), 180), left, 75, C_TEXT_DIM);
        if (this.selectedBlocked == null) {
            draw(graphics, truncateComponent(Component.m_237115_("globalshop.blacklist.none_selected"), 180),
                    left, 95, C_TEXT_DIM);
        } else {
            // When the id cannot be resolved, the raw id takes the place of the item name and no
            // icon is drawn.
            ItemStack stack = stackForBlocked(this.selectedBlocked);
            if (stack != null) {
                graphics.m_280480_(stack, gx(left), gy(93));
            }
            // item name, then the raw item id below it
            draw(graphics, truncate(stack == null ? this.selectedBlocked : stack.m_41786_().getString(), 160),
                    left + 22, 97, C_DANGER);
            draw(graphics, truncate(this.selectedBlocked, 180), left, 111, C_TEXT_DIM);
        }
        int visible = GRID * GRID;
        // Only when more entries exist than the grid shows, e.g. 40 blocked gives a notice for 4
        // hidden.
        if (blocked.size() > visible) {
            draw(graphics, truncateComponent(Component.m_237110_("globalshop.blacklist.truncated",
                    blocked.size() - visible), 180), left, 127, C_DANGER);
        }
    }

    /**
     * Toggles between the Blacklist tab and returning to the Market tab.
     */
    private void toggleBlacklist() {
        // Leaving BLACKLIST always returns to MARKET, not to the tab that was open before.
        switchTab(this.tab == Tab.BLACKLIST ? Tab.MARKET : Tab.BLACKLIST);
    }

    /**
     * Blocks the item currently in the menu's input slot.
     */
    private void blockFromSlot() {
        // Reads the menu's input slot, so the player must place the item there first; an empty
        // slot sends nothing.
        ItemStack held = this.f_97732_.inputStack();
        if (held.m_41619_()) {
            return;
        }
        // The item's registry key becomes the id string sent to the server.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(held.m_41720_());
        if (id != null) {
            sendBlacklist(id.toString(), true);
        }
    }

    /**
     * Nothing is sent without a selected entry; selectedBlocked stays set until another entry is
     * clicked.
     */
    private void unblockSelected() {
        if (this.selectedBlocked != null) {
            sendBlacklist(this.selectedBlocked, false);
        }
    }

    private void sendBlacklist(String itemId, boolean add) {
        // The action name passed to expect tells the add and remove cases apart.
        ClientShopCache.expect(add ? "block" : "unblock");
        ModNetwork.sendToServer(new BlacklistPacket(itemId, add));
    }

    /**
     * Asks the server to open a trade.
     */
    private void requestTrade() {
        // These feature requests carry no view state and call no expect.
        ModNetwork.sendToServer(new OpenTradePacket());
    }

    private void requestMailbox() {
        ModNetwork.sendToServer(new RequestMailboxPacket());
    }

    private void requestRanking() {
        ModNetwork.sendToServer(new RequestRankingPacket());
    }

    private void requestTradeLog() {
        ModNetwork.sendToServer(new RequestTradeLogPacket());
    }

    /**
     * Restock sends only the listing id; the amount is not read from the form.
     */
    private void sendRestock() {
        ListingView listing = selectedListing();
        if (listing == null || !listing.ownedByViewer()) {
            return;
        }
        ClientShopCache.expect("restock");
        ModNetwork.sendToServer(new RestockPacket(currentView(), listing.id()));
    }

    /**
     * Unlist-all needs no selection and sends only the view.
     */
    private void sendUnlistAll() {
        ClientShopCache.expect("unlist_all");
        ModNetwork.sendToServer(new UnlistAllPacket(currentView()));
    }

    /**
     * All four fields must parse before anything is sent; stock, min and max are clamped to int
     * range.
     */
    private void sendModify() {
        ListingView listing = selectedListing();
        if (listing == null || !listing.ownedByViewer()) {
            return;
        }
        // Price uses MoneyFormat.parse because its box allows separators; the others accept only
        // plain digits.
        OptionalLong price = MoneyFormat.parse(this.minePrice.m_94155_());
        OptionalLong stock = parsePositive(this.mineStock.m_94155_());
        OptionalLong min = parsePositive(this.mineMin.m_94155_());
        OptionalLong max = parsePositive(this.mineMax.m_94155_());
        // Any blank or unparsable field aborts silently, with no status message.
        if (price.isEmpty() || stock.isEmpty() || min.isEmpty() || max.isEmpty()) {
            return;
        }
        ClientShopCache.expect("modify");
        ModNetwork.sendToServer(new ModifyListingPacket(currentView(), listing.id(),
                price.getAsLong(), clampToInt(stock.getAsLong()), clampToInt(min.getAsLong()),
                clampToInt(max.getAsLong())));
    }

    /**
     * Same parsing and checks as sendModify, without a listing; the item itself is not in the
     * packet.
     */
    private void sendCreate() {
        OptionalLong price = MoneyFormat.parse(this.sellPrice.m_94155_());
        OptionalLong stock = parsePositive(this.sellStock.m_94155_());
        OptionalLong min = parsePositive(this.sellMin.m_94155_());
        OptionalLong max = parsePositive(this.sellMax.m_94155_());
        if (price.isEmpty() || stock.isEmpty() || min.isEmpty() || max.isEmpty()) {
            return;
        }
        ClientShopCache.expect("create");
        ModNetwork.sendToServer(new CreateListingPacket(currentView(), price.getAsLong(),
                clampToInt(stock.getAsLong()), clampToInt(min.getAsLong()), clampToInt(max.getAsLong())));
    }

    /* tick + selection */

    @Override
    public void m_181908_() {
        // Runs the debounce, syncs the page with the server, keeps a valid selection, prefills the
        // sell form, refreshes widgets and plays the result sound.
        super.m_181908_();
        // debounced free-text search
        if (!this.typedQuery.equals(this.query)
                && System.currentTimeMillis() - this.typedQueryAt > 350) {
            // Fires once typing has paused for more than 350 ms, e.g. a keystroke at t sends at
            // the first tick after t + 350 ms; matching query then stops repeats.
            this.query = this.typedQuery;
            // A new query resets the page to 0.
            this.page = 0;
            requestData();
        }
        // The page the server reports wins over the local page.
        ShopDataPacket data = ClientShopCache.data();
        if (data != null && data.view().page() != this.page) {
            this.page = data.view().page();
        }
        // drop selection when its listing disappeared from the page
        List<ListingView> listings = ClientShopCache.listings();
        // A selection no longer present in the cached listings is cleared.
        if (this.selectedId != null && listings.stream().noneMatch(l -> l.id().equals(this.selectedId))) {
            selectListing(null);
        }
        // With no selection, the first listing is selected automatically, so the panel is filled
        // whenever listings exist.
        if (this.selectedId == null && !listings.isEmpty()) {
            selectListing(listings.get(0));
        }
        // sell tab defaults from the menu's input slot
        if (this.tab == Tab.SELL) {
            prefillSellFromInput();
        }
        // Refreshed every tick, so visibility follows the selection and data changes made above.
        refreshWidgets();
        // result sound fired once per new status
        String key = ClientShopCache.statusKey();
        // The sound plays once per new status key, not once per frame or tick.
        if (key != null && !key.equals(this.lastSoundKey)) {
            this.lastSoundKey = key;
            playResultSound(ClientShopCache.statusSuccess());
        }
    }

    /**
     * Success and failure use different sounds, both at volume 0.7; failure also uses pitch 0.8.
     */
    private void playResultSound(boolean success) {
        // Nothing plays until both the client and its player exist.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return;
        }
        this.f_96541_.f_91074_.m_5496_(success ? SoundEvents.f_11871_ : SoundEvents.f_12507_,
                0.7f, success ? 1.0f : 0.8f);
    }

    /**
     * Fills stock and max with the total count the player holds of the input item, and min with 1,
     * whenever the input stack changes.
     */
    private void prefillSellFromInput() {
        ItemStack input = this.f_97732_.inputStack();
        // An unchanged input returns early, so values the user typed survive later ticks.
        if (ItemStack.m_41728_(input, this.lastSellInput)) {
            return;
        }
        // Stored before the empty check, so taking the item out is remembered too and putting it
        // back fills the fields again.
        this.lastSellInput = input.m_41777_();
        if (input.m_41619_()) {
            return;
        }
        // e.g. 16 in the input slot and 32 plus 10 matching in the inventory gives 58 for stock
        // and max.
        int carried = countCarried(input);
        this.sellStock.m_94144_(Integer.toString(carried));
        this.sellMin.m_94144_("1");
        this.sellMax.m_94144_(Integer.toString(carried));
    }

    /**
     * Adds the probe's own count to every matching stack in the placeable inventory slots; without
     * a player only the probe's count is returned.
     */
    private int countCarried(ItemStack probe) {
        int total = probe.m_41613_();
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return total;
        }
        Inventory inventory = this.f_96541_.f_91074_.m_150109_();
        for (int slot = 0, end = ItemStacks.placeableSlots(inventory); slot < end; slot++) {
            // Matching uses m_150942_ on each slot stack against the probe.
            if (ItemStack.m_150942_(inventory.m_8020_(slot), probe)) {
                total += inventory.m_8020_(slot).m_41613_();
            }
        }
        return total;
    }

    /**
     * Null clears the selection and resets quantity to 1; a listing sets quantity to its minimum
     * per buy.
     */
    private void selectListing(@Nullable ListingView listing) {
        this.selectedId = listing == null ? null : listing.id();
        if (listing == null) {
            this.quantity = 1;
            this.qtyBox.m_94144_("1");
            return;
        }
        int min = Math.max(1, listing.minPerBuy());
        int max = Math.max(min, listing.effectiveMaxPerBuy());
        // Since max is at least min, this always gives min, e.g. min 4 gives 4.
        this.quantity = Math.min(max, min);
        this.qtyBox.m_94144_(Integer.toString(this.quantity));
        // Only owned listings refill the mine form, so editing one listing and then clicking a
        // foreign one keeps the typed values.
        if (listing.ownedByViewer()) {
            this.minePrice.m_94144_(MoneyFormat.format(listing.unitPrice()));
            this.mineStock.m_94144_(Integer.toString(Math.max(1, listing.stock())));
            this.mineMin.m_94144_(Integer.toString(listing.minPerBuy()));
            this.mineMax.m_94144_(Integer.toString(Math.max(listing.minPerBuy(), listing.maxPerBuy())));
        }
    }

    /**
     * Looks up the selected id in the current cached listings each call, so stale data is never
     * returned; null when it is gone.
     */
    @Nullable
    private ListingView selectedListing() {
        if (this.selectedId == null) {
            return null;
        }
        for (ListingView listing : ClientShopCache.listings()) {
            if (listing.id().equals(this.selectedId)) {
                return listing;
            }
        }
        return null;
    }

    @Nullable
    private ListingView listingAt(double mouseX, double mouseY) {
        // Null when the pointer is outside the grid or over an empty cell.
        int index = cellIndexAt(mouseX, mouseY);
        return index < 0 ? null : ClientShopCache.listings().get(index);
    }

    /**
     * Click handling: page 1 goes only to the default handler; otherwise blacklist entries, the
     * rank badge and listing cells are checked first, in that order.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // On page 1 the click is always consumed, so no grid or badge click happens under the
        // feature cells.
        if (this.columnPage == 1) {
            super.m_6375_(mouseX, mouseY, button);
            return true;
        }
        // Left click on a blocked entry selects it and refreshes so the remove button becomes
        // active.
        if (button == 0 && this.tab == Tab.BLACKLIST) {
            List<String> blocked = blockedIds();
            int index = blockedIndexAt(mouseX, mouseY);
            if (index >= 0 && index < blocked.size()) {
                this.selectedBlocked = blocked.get(index);
                refreshWidgets();
                return true;
            }
        }
        // Left click on the rank badge next to the balance asks the server for VIP status.
        if (button == 0 && overBadge(badgeBounds(fittedBalanceText()), mouseX, mouseY)) {
            ModNetwork.sendToServer(new VipActionPacket(VipActionPacket.STATUS));
            return true;
        }
        // The listing grid is also checked on the BLACKLIST tab, against the cached listings that
        // are not drawn there.
        if (button == 0) {
            ListingView clicked = listingAt(mouseX, mouseY);
            if (clicked != null) {
                selectListing(clicked);
                refreshWidgets();
                return true;
            }
        }
        // Anything not handled here, such as widgets and slots, goes to the default handler.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // wheel over the grid pages through listings
        if (listingAt(mouseX, mouseY) != null) {
            // Scrolling up moves back a page and scrolling down moves forward; it only acts while
            // the pointer is over a filled cell.
            changePage(delta > 0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /* --------- Pixel drawing --------- */

    /**
     * Raised panel: 1px black rim, lit top-left edge, dark bottom-right edge.
     */
    private void raised(GuiGraphics graphics, int x0, int y0, int x1, int y1) {
        // Uses the standard body colour as the face.
        raised(graphics, x0, y0, x1, y1, C_BODY);
    }

    private void raised(GuiGraphics graphics, int x0, int y0, int x1, int y1, int face) {
        // Drawn in order: black rim, face, then light top and left edges, then dark bottom and
        // right edges painted over them.
        graphics.m_280509_(x0, y0, x1 + 1, y1 + 1, C_BLACK);
        // Each fill's end coordinate is exclusive, so the rim reaches x1 and y1 while the face
        // stops one pixel inside.
        graphics.m_280509_(x0 + 1, y0 + 1, x1, y1, face);
        // Highlight and shadow strips are 1 px wide; the later shadow fills win at the corners
        // they share with the highlight.
        graphics.m_280509_(x0 + 1, y0 + 1, x1, y0 + 2, C_LIGHT);
        graphics.m_280509_(x0 + 1, y0 + 1, x0 + 2, y1, C_LIGHT);
        graphics.m_280509_(x0 + 1, y1 - 1, x1, y1, C_DARK);
        graphics.m_280509_(x1 - 1, y0 + 1, x1, y1, C_DARK);
    }

    /**
     * Sunken panel: 1px black rim, dark shadow top, lit bottom.
     */
    private void sunken(GuiGraphics graphics, int x0, int y0, int x1, int y1, int face) {
        // Same layering as raised with the edge colours swapped, giving a recessed look.
        graphics.m_280509_(x0, y0, x1 + 1, y1 + 1, C_BLACK);
        graphics.m_280509_(x0 + 1, y0 + 1, x1, y1, face);
        graphics.m_280509_(x0 + 1, y0 + 1, x1, y0 + 2, C_INSET_DARK);
        graphics.m_280509_(x0 + 1, y0 + 1, x0 + 2, y1, C_INSET_DARK);
        graphics.m_280509_(x0 + 1, y1 - 1, x1, y1, C_LIGHT);
        graphics.m_280509_(x1 - 1, y0 + 1, x1, y1, C_LIGHT);
    }

    /**
     * 18x18 item slot frame.
     */
    private void slotBackground(GuiGraphics graphics, int x, int y) {
        // 18 by 18 frame around a 16 by 16 cell: dark border, grey fill, dark top-left edge and
        // light bottom-right edge.
        graphics.m_280509_(x - 1, y - 1, x + 17, y + 17, C_INSET_DARK);
        graphics.m_280509_(x, y, x + 16, y + 16, C_INSET);
        graphics.m_280509_(x, y, x + 16, y + 1, C_INSET_DARK);
        graphics.m_280509_(x, y, x + 1, y + 16, C_INSET_DARK);
        graphics.m_280509_(x, y + 15, x + 16, y + 16, C_LIGHT);
        graphics.m_280509_(x + 15, y, x + 16, y + 16, C_LIGHT);
    }

    /**
     * 1px frame and selection focus.
     */
    private void outline(GuiGraphics graphics, int x0, int y0, int x1, int y1, int colour) {
        // Four 1 px lines whose end coordinates are both inclusive, e.g. (x, y) to (x + 16, y +
        // 16) frames a 17 px box.
        graphics.m_280509_(x0, y0, x1 + 1, y0 + 1, colour);
        graphics.m_280509_(x0, y1, x1 + 1, y1 + 1, colour);
        graphics.m_280509_(x0, y0, x0 + 1, y1 + 1, colour);
        graphics.m_280509_(x1, y0, x1 + 1, y1 + 1, colour);
    }

    /* --------- Render --------- */

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        /* ---- Main body ---- */
        raised(graphics, gx(0), gy(0), gx(ShopLayout.GUI_WIDTH - 1), gy(ShopLayout.GUI_HEIGHT - 1));
        // header divider
        graphics.m_280509_(gx(0), gy(ShopLayout.SEPARATOR_Y), gx(ShopLayout.GUI_WIDTH), gy(ShopLayout.SEPARATOR_Y + 1),
                C_DARK);
        // Light line under the dark one gives the divider a groove look.
        graphics.m_280509_(gx(0), gy(ShopLayout.SEPARATOR_Y + 1), gx(ShopLayout.GUI_WIDTH),
                gy(ShopLayout.SEPARATOR_Y + 2), C_LIGHT);
        // -- listing grid --
        sunken(graphics, gx(5), gy(43), gx(117), gy(155), C_INSET);
        // All 36 cell frames are drawn even when fewer listings exist.
        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                slotBackground(graphics, gx(ShopLayout.GRID_X + col * ShopLayout.CELL),
                        gy(ShopLayout.GRID_Y + row * ShopLayout.CELL));
            }
        }
        // -- detail panel --
        sunken(graphics, gx(ShopLayout.PANEL_X), gy(ShopLayout.PANEL_Y),
                gx(ShopLayout.PANEL_X + ShopLayout.PANEL_W - 1), gy(ShopLayout.PANEL_Y + ShopLayout.PANEL_H - 1),
                C_INSET);
        // -- sell slot well --
        sunken(graphics, gx(ShopLayout.INPUT_BOX_X), gy(ShopLayout.INPUT_BOX_Y),
                gx(ShopLayout.INPUT_BOX_X + ShopLayout.INPUT_BOX_W - 1),
                gy(ShopLayout.INPUT_BOX_Y + ShopLayout.INPUT_BOX_H - 1), C_INSET_SOFT);
        // A frame for each menu slot at its own position; on page 1 these are painted over by the
        // cover below.
        for (Slot slot : this.f_97732_.f_38839_) {
            slotBackground(graphics, gx(slot.f_40220_), gy(slot.f_40221_));
        }
        // The sell well outline is drawn only on the SELL tab, to point at where the item goes.
        if (this.tab == Tab.SELL) {
            // highlight the sell slot well
            outline(graphics, gx(ShopLayout.INPUT_BOX_X), gy(ShopLayout.INPUT_BOX_Y),
                    gx(ShopLayout.INPUT_BOX_X + ShopLayout.INPUT_BOX_W - 1),
                    gy(ShopLayout.INPUT_BOX_Y + ShopLayout.INPUT_BOX_H - 1), C_ACCENT);
        }
        // The cover is painted last in this pass so it hides everything drawn above, while the
        // widgets still draw on top of it.
        if (this.columnPage == 1) {
            paintPageTwoCover(graphics);
        }
    }

    /**
     * Left empty on purpose; every label is drawn by the screen's own code.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // vanilla title and inventory labels are not drawn
    }

    /**
     * Left empty so tooltips are not drawn twice.
     */
    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // tooltips are drawn by drawHoverTooltip from render()
    }

    /**
     * Draws listing icons, header, panel, status banner and tooltip on top of the default
     * rendering.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Page 1 shows only the default rendering; lastMouseX and lastMouseY are then not updated.
        if (this.columnPage == 1) {
            return;
        }
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;

        if (this.f_96541_ == null) {
            return;
        }
        List<ListingView> listings = ClientShopCache.listings();
        ShopDataPacket data = ClientShopCache.data();

        // -- grid --
        int hovered = cellIndexAt(mouseX, mouseY);
        // The tab check inside the loop condition skips listing icons on the BLACKLIST tab, where
        // drawBlockedGrid draws instead.
        for (int i = 0; this.tab != Tab.BLACKLIST && i < listings.size() && i < GRID * GRID; i++) {
            int x = gx(ShopLayout.GRID_X + (i % GRID) * ShopLayout.CELL);
            int y = gy(ShopLayout.GRID_Y + (i / GRID) * ShopLayout.CELL);
            ListingView listing = listings.get(i);
            graphics.m_280480_(listing.display(), x, y);
            // Draws the stack's decorations over the icon, before the veil and frames.
            graphics.m_280370_(this.f_96547_, listing.display(), x, y);
            if (listing.expired()) {
                graphics.m_280509_(x, y, x + 16, y + 16, C_EXPIRED_VEIL);
            }
            if (listing.id().equals(this.selectedId)) {
                outline(graphics, x - 1, y - 1, x + 16, y + 16, C_SELECT);
                outline(graphics, x - 2, y - 2, x + 17, y + 17, C_SELECT);
            } else if (i == hovered) {
                outline(graphics, x - 1, y - 1, x + 16, y + 16, C_HOVER);
            }
        }
        if (this.tab == Tab.BLACKLIST) {
            drawBlockedGrid(graphics, mouseX, mouseY);
        }

        // -- header status --
        int pageCount = data == null ? 1 : data.pageCount();
        // Page shown one-based, e.g. page 0 of 3 draws "1/3".
        draw(graphics, (this.page + 1) + "/" + pageCount, ShopLayout.PAGE_TEXT_X, 28, C_TEXT);
        Component fittedBalance = fittedBalanceText();
        drawRight(graphics, fittedBalance, ShopLayout.BALANCE_RIGHT, 10, C_PRICE);
        boolean viewerVip = viewerVip();
        // Bounds come from the fitted balance text, so the badge moves left as the balance gets
        // wider; the click check uses the same calculation.
        int[] badge = badgeBounds(fittedBalance);
        // Hover uses the stored mouse position, and the highlight is padded by 2 px, the same
        // margin overBadge allows.
        boolean badgeHovered = overBadge(badge, this.lastMouseX, this.lastMouseY);
        if (badgeHovered) {
            graphics.m_280509_(gx(badge[0] - 2), gy(badge[1] - 2), gx(badge[2] + 2), gy(badge[3] + 2), 0x35FFFFFF);
        }
        draw(graphics, rankBadge(viewerVip), badge[0], badge[1], rankColour(viewerVip));

        // sell slot label
        draw(graphics, Component.m_237115_("globalshop.label.sell_slot"), 252, ShopLayout.INPUT_LABEL_Y, C_TEXT_DIM);

        // -- panel --
        ListingView selected = selectedListing();
        drawPanel(graphics, selected);

        // -- status line --
        String statusKey = ClientShopCache.statusKey();
        // The status banner shows for as long as the cache holds a status key.
        if (statusKey != null) {
            boolean ok = ClientShopCache.statusSuccess();
            Component message = Component.m_237115_(statusKey)
                    .m_130940_(ok ? ChatFormatting.GREEN : ChatFormatting.RED);
            graphics.m_280509_(gx(8), gy(ShopLayout.STATUS_BANNER_Y), gx(312),
                    gy(ShopLayout.STATUS_BANNER_Y + ShopLayout.STATUS_BANNER_H), C_STATUS_BACKING);
            // Centred on x 160, e.g. a 100 px message starts at 110.
            draw(graphics, message, 160 - this.f_96547_.m_92852_(message) / 2, 47,
                    ok ? C_STATUS_OK : C_STATUS_BAD);
        }
        // The tooltip is drawn last so nothing covers it.
        drawHoverTooltip(graphics, mouseX, mouseY);
    }

    // --------- Item tooltip --------- //

    private void drawHoverTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Picks one stack in priority order: a hovered grid cell, then the panel icon, then a
        // hovered menu slot that holds an item.
        if (this.f_96541_ == null) {
            return;
        }
        boolean blockedMode = this.tab == Tab.BLACKLIST;
        // On the BLACKLIST tab the listing grid is skipped, so blocked icons get no listing
        // tooltip.
        List<ListingView> listings = blockedMode ? List.of() : ClientShopCache.listings();
        int hovered = blockedMode ? -1 : cellIndexAt(mouseX, mouseY);
        ListingView selected = selectedListing();
        ItemStack tip = null;
        List<Component> lines = null;
        if (hovered >= 0 && hovered < listings.size()) {
            tip = listings.get(hovered).display();
        } else if (selected != null && panelIconHovered(mouseX, mouseY)) {
            tip = selected.display();
        } else if (this.f_97734_ != null && this.f_97734_.m_6657_()) {
            // Only the slot case gets its lines from m_280553_; the others build lines from the
            // stack below.
            tip = this.f_97734_.m_7993_();
            lines = this.m_280553_(tip);
        }
        if (tip == null) {
            return;
        }
        if (lines == null) {
            // The flag variant is chosen from the client option field f_92125_.
            TooltipFlag.Default flag = this.f_96541_.f_91066_.f_92125_
                    ? TooltipFlag.Default.f_256730_ : TooltipFlag.Default.f_256752_;
            lines = tip.m_41651_(this.f_96541_.f_91074_, flag);
        }
        // Draws the lines together with the stack's m_150921_ result at the mouse position.
        graphics.m_280677_(this.f_96547_, lines, tip.m_150921_(), mouseX, mouseY);
    }

    /**
     * panel icon occupies the 16x16 cell at relative (126, 45)
     **/
    private boolean panelIconHovered(double mouseX, double mouseY) {
        // Half-open bounds: the right and bottom edges belong to the next pixel, not the icon.
        int x = gx(ShopLayout.P_ICON_X);
        int y = gy(ShopLayout.P_ICON_Y);
        return mouseX >= x && mouseX < x + ShopLayout.P_ICON_SIZE && mouseY >= y && mouseY < y + ShopLayout.P_ICON_SIZE;
    }

    // --------- Right panel --------- //

    private void drawPanel(GuiGraphics graphics, @Nullable ListingView selected) {
        // Draws the right panel for the current tab: the blacklist panel, the sell form labels, or
        // the selected listing's details with MINE or market extras.
        int left = ShopLayout.P_X; // relative

        // The BLACKLIST and SELL tabs return before any listing is read, so they show even with
        // nothing selected.
        if (this.tab == Tab.BLACKLIST) {
            drawBlacklistPanel(graphics);
            return;
        }

        if (this.tab == Tab.SELL) {
            draw(graphics, truncateComponent(Component.m_237115_("globalshop.sell.hint1"), 180),
                    left, ShopLayout.SELL_HINT1_Y, C_TEXT_DIM);
            drawFormRows(graphics);
            draw(graphics, truncateComponent(Component.m_237115_("globalshop.sell.hint2"), 180),
                    left, ShopLayout.HINT_Y, C_TEXT_DIM);
            return;
        }

        // MINE and MARKET both need a selection and show a hint without one.
        if (selected == null) {
            draw(graphics, truncateComponent(Component.m_237115_("globalshop.label.nothing_selected"), 180),
                    left, 71, C_TEXT_DIM);
            return;
        }

        ItemStack display = selected.display();
        // Fixed right limit in GUI-relative x used by name, durability and seller lines.
        int rightEdge = 306; // relative
        // durability first so long names truncate instead of overdrawing it
        String durability = durabilityText(display);
        graphics.m_280480_(display, gx(left), gy(ShopLayout.P_ICON_Y));
        // Name width left after the durability text, e.g. durability 50 px wide gives 306 - (left
        // + 22) - 6 - 50, floored at 40 px.
        int nameMax = rightEdge - (left + 22) - 6 - (durability == null ? 0 : this.f_96547_.m_92895_(durability));
        draw(graphics, truncate(display.m_41786_().getString(), Math.max(40, nameMax)),
                left + 22, 49, C_TEXT);
        if (durability != null) {
            drawRight(graphics, Component.m_237113_(durability), rightEdge, 49, durabilityColour(display));
        }
        // Enchantments go on their own row under the name.
        drawEnchantments(graphics, display, left + 22, ShopLayout.P_ENCH_Y);

        if (this.tab == Tab.MINE) {
            drawFormRows(graphics);
            Component footer;
            int colour;
            // Footer priority: expired comes before sold out, then the plain hint.
            if (selected.expired()) {
                footer = Component.m_237115_("globalshop.label.expired");
                colour = C_DURABLE_LOW;
            } else if (selected.soldOut()) {
                footer = Component.m_237115_("globalshop.label.sold_out");
                colour = C_DURABLE_LOW;
            } else {
                footer = Component.m_237115_("globalshop.mine.hint");
                colour = C_TEXT_DIM;
            }
            draw(graphics, truncateComponent(footer, 180), left, ShopLayout.HINT_Y, colour);
            return;
        }

        // seller line with rank badge
        int badgeWidth = 0;
        // Reserves width for the owned tag so the seller text does not run under it.
        if (selected.ownedByViewer()) {
            badgeWidth = this.f_96547_.m_92852_(Component.m_237115_("globalshop.label.owned")) + 6;
        }
        Component rank = rankBadge(selected.sellerVip());
        int rankWidth = this.f_96547_.m_92852_(rank) + 5;
        // The seller text is truncated so that it plus the rank badge and owned tag fit before the
        // right edge, but never below 40 px.
        Component seller = truncateComponent(Component.m_237110_("globalshop.label.seller",
                selected.sellerName()), Math.max(40, rightEdge - left - badgeWidth - rankWidth));
        draw(graphics, seller, left, ShopLayout.P_SELLER_Y, C_TEXT);
        // The badge follows the actual width of the seller text plus 5 px.
        draw(graphics, rank, left + this.f_96547_.m_92852_(seller) + 5, ShopLayout.P_SELLER_Y,
                rankColour(selected.sellerVip()));
        if (selected.ownedByViewer()) {
            drawRight(graphics, Component.m_237115_("globalshop.label.owned"),
                    rightEdge, ShopLayout.P_SELLER_Y, C_OWNED);
        }
        draw(graphics, truncateComponent(Component.m_237110_("globalshop.label.unit_price",
                MoneyFormat.formatWithName(selected.unitPrice())), 180), left, ShopLayout.P_PRICE_Y, C_PRICE);
        draw(graphics, Component.m_237110_("globalshop.label.stock", selected.stock()),
                left, ShopLayout.P_STOCK_Y, C_TEXT);
        draw(graphics, Component.m_237110_("globalshop.label.min", selected.minPerBuy()),
                left + 76, ShopLayout.P_STOCK_Y, C_TEXT_DIM);
        draw(graphics, Component.m_237110_("globalshop.label.max", selected.maxPerBuy()),
                left + 130, ShopLayout.P_STOCK_Y, C_TEXT_DIM);
        draw(graphics, Component.m_237110_("globalshop.label.listed_at", formatTime(selected.listedAt())),
                left, ShopLayout.P_TIME_Y, C_TEXT_DIM);

        // Owners see a hint instead of the quantity label and total.
        if (selected.ownedByViewer()) {
            draw(graphics, Component.m_237115_("globalshop.market.owned_hint"), left, 111, C_TEXT_DIM);
            draw(graphics, Component.m_237115_("globalshop.market.owned_hint2"), left, 123, C_TEXT_DIM);
        } else {
            draw(graphics, Component.m_237115_("globalshop.field.quantity"), left, 116, C_TEXT);
            // grand total of the chosen quantity, saturating on overflow
            long total;
            // Total saturates at Long.MAX_VALUE when unit price times quantity overflows, so the
            // line never shows a wrapped negative sum.
            try {
                total = Math.multiplyExact(selected.unitPrice(), this.quantity);
            } catch (ArithmeticException overflow) {
                total = Long.MAX_VALUE;
            }
            draw(graphics, MoneyFormat.format(selected.unitPrice()) + " x " + this.quantity + " = "
                    + MoneyFormat.format(total), left, ShopLayout.P_TOTAL_Y, C_PRICE);
        }
    }

    /**
     * Field labels to the left of the form boxes.
     */
    private void drawFormRows(GuiGraphics graphics) {
        // Draws labels only; the boxes themselves are widgets placed in m_7856_.
        int left = ShopLayout.P_X;
        draw(graphics, Component.m_237115_("globalshop.field.price"), left, ShopLayout.F1_LABEL_Y, C_TEXT);
        draw(graphics, Component.m_237115_("globalshop.field.stock"), left, ShopLayout.F2_LABEL_Y, C_TEXT);
        draw(graphics, Component.m_237115_("globalshop.field.min"),
                ShopLayout.ALT_LABEL_X, ShopLayout.F2_LABEL_Y, C_TEXT);
        draw(graphics, Component.m_237115_("globalshop.field.max"), left, ShopLayout.F3_LABEL_Y, C_TEXT);
    }

    /**
     * Durability text for damageable items; null when the stack has none.
     */
    @Nullable
    private String durabilityText(ItemStack stack) {
        // Non-damageable items and a maximum of zero or less give null, and then no durability
        // text is drawn.
        if (!stack.m_41763_()) {
            return null;
        }
        int max = stack.m_41776_();
        if (max <= 0) {
            return null;
        }
        // Remaining over maximum, never negative, e.g. max 250 and damage 40 gives "210/250".
        return Math.max(0, max - stack.m_41773_()) + "/" + max;
    }

    private int durabilityColour(ItemStack stack) {
        // The maximum is floored at 1 so the division below cannot divide by zero.
        int max = Math.max(1, stack.m_41776_());
        // e.g. max 100 and damage 60 gives 0.4, which falls in the warning band.
        float remainingFraction = (float) Math.max(0, max - stack.m_41773_()) / max;
        // Above 0.5 is OK, above 0.2 is warning, and 0.2 or less is low; e.g. damage 85 of 100
        // gives 0.15, which is low.
        if (remainingFraction > 0.5f) {
            return C_DURABLE_OK;
        }
        return remainingFraction > 0.2f ? C_DURABLE_WARN : C_DURABLE_LOW;
    }

    /**
     * Fits whole enchantments into the row; hidden ones become a counted tail.
     */
    private void drawEnchantments(GuiGraphics graphics, ItemStack stack, int x, int y) {
        // Lists whole enchantment names in order, sorted by display text, as long as they fit
        // together with a "more" tail counting the rest.
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(stack);
        if (enchantments.isEmpty()) {
            return;
        }
        List<Map.Entry<Enchantment, Integer>> entries = new ArrayList<>(enchantments.entrySet());
        // Sorting by the displayed name keeps the order the same across frames.
        entries.sort(Comparator.comparing(entry -> entry.getKey()
                .m_44700_(entry.getValue()).getString()));
        // Available width up to the shared right edge of 306.
        int maxWidth = 306 - x;
        StringBuilder fitted = new StringBuilder();
        int shown = 0;
        for (Map.Entry<Enchantment, Integer> entry : entries) {
            String name = entry.getKey().m_44700_(entry.getValue()).getString();
            // Each step tries the text so far plus the next name.
            String candidate = shown == 0 ? name : fitted + ", " + name;
            // measure with the tail we would need for what stays hidden
            int hiddenIfAdded = entries.size() - (shown + 1);
            // The width check includes the tail that would still be needed, e.g. with 5 entries
            // and 2 shown, adding a third still needs a tail for 2.
            String suffix = hiddenIfAdded > 0 ? " " + moreText(hiddenIfAdded) : "";
            // Stops at the first name that does not fit, so later shorter names are not tried and
            // the shown names stay a prefix of the sorted list.
            if (this.f_96547_.m_92895_(candidate + suffix) > maxWidth) {
                break;
            }
            fitted.setLength(0);
            fitted.append(candidate);
            shown++;
        }
        // Whatever did not fit is counted in the tail.
        int hidden = entries.size() - shown;
        String text;
        if (shown == 0) {
            text = moreText(hidden); // not even the first fits - show only the tail
        } else if (hidden > 0) {
            text = fitted + " " + moreText(hidden);
        } else {
            text = fitted.toString();
        }
        // A last truncate keeps even a lone tail within the width.
        draw(graphics, truncate(text, maxWidth), x, y, C_ENCHANT);
    }

    /**
     * Builds the "more" tail text from a key with the count as argument.
     */
    private String moreText(int count) {
        return Component.m_237110_("globalshop.label.enchantments_more", count).getString();
    }

    /**
     * False until a packet is cached.
     */
    private boolean viewerVip() {
        ShopDataPacket data = ClientShopCache.data();
        return data != null && data.viewerVip();
    }

    private static Component rankBadge(boolean vip) {
        return Component.m_237115_(vip ? "globalshop.label.vip_badge" : "globalshop.label.normal_badge");
    }

    private static int rankColour(boolean vip) {
        return vip ? C_VIP : C_RANK_NORMAL;
    }

    /**
     * Balance formatted compactly and truncated to BALANCE_MAX_W, so the badge placed to its left
     * stays on screen.
     */
    private Component fittedBalanceText() {
        return truncateComponent(Component.m_237110_("globalshop.label.balance",
                MoneyFormat.formatCompact(ClientShopCache.balance())), ShopLayout.BALANCE_MAX_W);
    }

    /**
     * relative {x0,y0,x1,y1} of the clickable badge, left of the balance text
     **/
    private int[] badgeBounds(Component fittedBalance) {
        Component badge = rankBadge(viewerVip());
        // The badge's right edge sits BALANCE_BADGE_GAP px left of the right-aligned balance text.
        int right = ShopLayout.BALANCE_RIGHT - this.f_96547_.m_92852_(fittedBalance) - ShopLayout.BALANCE_BADGE_GAP;
        // Returns GUI-relative bounds with a fixed height from y 10 to 18, matching the row the
        // balance is drawn on.
        return new int[]{right - this.f_96547_.m_92852_(badge), 10, right, 18};
    }

    /**
     * Converts the screen pointer to GUI-relative space and tests it inclusively against the
     * bounds widened by 2 px on each side.
     */
    private boolean overBadge(int[] badge, double mouseX, double mouseY) {
        int relX = (int) mouseX - this.f_97735_;
        int relY = (int) mouseY - this.f_97736_;
        return relX >= badge[0] - 2 && relX <= badge[2] + 2 && relY >= badge[1] - 2 && relY <= badge[3] + 2;
    }

    /* text helpers: GUI-relative coordinates */

    private void draw(GuiGraphics graphics, Component text, int x, int y, int colour) {
        // Both draw overloads take GUI-relative positions and draw without a shadow.
        graphics.m_280614_(this.f_96547_, text, gx(x), gy(y), colour, false);
    }

    private void draw(GuiGraphics graphics, String text, int x, int y, int colour) {
        graphics.m_280056_(this.f_96547_, text, gx(x), gy(y), colour, false);
    }

    private void drawRight(GuiGraphics graphics, Component text, int right, int y, int colour) {
        // Right-aligns by moving left by the text's measured width, e.g. a 40 px text at right 306
        // starts at 266.
        graphics.m_280614_(this.f_96547_, text, gx(right) - this.f_96547_.m_92852_(text), gy(y), colour, false);
    }

    private String truncate(String text, int maxWidth) {
        // Text that already fits is returned unchanged, without an ellipsis.
        if (this.f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        // Adds one character at a time while the prefix plus that character plus "..." still fits;
        // if not even one fits, the result is just "...".
        for (int i = 0; i < text.length(); i++) {
            // Measuring each candidate prefix again costs time quadratic in the length, which
            // stays small for the short texts drawn here.
            if (this.f_96547_.m_92895_(builder.toString() + text.charAt(i) + "...") > maxWidth) {
                break;
            }
            builder.append(text.charAt(i));
        }
        return builder + "...";
    }

    /**
     * Returns the component unchanged when it fits, otherwise a truncated literal.
     */
    private Component truncateComponent(Component text, int maxWidth) {
        // When truncated, the result is a plain literal built from the flattened string, so the
        // original style and formatting are lost.
        String flat = text.getString();
        return this.f_96547_.m_92895_(flat) <= maxWidth ? text : Component.m_237113_(truncate(flat, maxWidth));
    }

    private static String formatTime(long epochMillis) {
        // Month-day hour:minute in the system default zone, so the same listing time can show
        // differently on clients in other zones.
        return DateTimeFormatter.ofPattern("MM-dd HH:mm")
                .withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochMilli(epochMillis));
    }

    /* text helpers: parsing */

    private static OptionalLong parsePositive(String text) {
        // Null or blank input is treated as missing, so the caller can tell an empty field from
        // zero.
        if (text == null || text.isBlank()) {
            return OptionalLong.empty();
        }
        try {
            // Surrounding whitespace is trimmed before parsing.
            long value = Long.parseLong(text.trim());
            // Only negatives are rejected; zero is accepted, and text beyond long range is caught
            // as a NumberFormatException below.
            return value < 0 ? OptionalLong.empty() : OptionalLong.of(value);
        } catch (NumberFormatException notANumber) {
            return OptionalLong.empty();
        }
    }

    /**
     * Clamps into 0 to Integer.MAX_VALUE, e.g. 3,000,000,000 becomes 2,147,483,647 and -5 becomes
     * 0.
     */
    private static int clampToInt(long value) {
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, value));
    }
}
