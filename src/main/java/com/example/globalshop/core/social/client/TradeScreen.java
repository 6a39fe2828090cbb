/*
 * Drives a two-mode client trade screen: it asks the server for pages of players, and a click on a
 * row opens a conversation that the server's ConversationDataPacket then fills in. Incoming
 * packets overwrite the fields through acceptPlayerList and acceptConversation, and each change
 * ends in refreshWidgets. refreshWidgets shows or hides every widget for the current mode and then
 * calls updateOfferButtons, which relabels the offer column from the offer flags. Button presses
 * and keys become request packets to the server. Rendering reads the same fields each frame and
 * changes no state, apart from hoveredRow.
 */
package com.example.globalshop.core.social.client;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.menu.TradeLayout;
import com.example.globalshop.core.menu.TradeMenu;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.social.DirectMessage;
import com.example.globalshop.core.social.net.ConversationDataPacket;
import com.example.globalshop.core.social.net.RequestConversationPacket;
import com.example.globalshop.core.social.net.SendDirectMessagePacket;
import com.example.globalshop.core.social.net.TradeOfferActionPacket;
import com.example.globalshop.feature.ranking.net.PlayerListDataPacket;
import com.example.globalshop.feature.ranking.net.RequestPlayerListPacket;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The player-to-player trade screen. Two modes:
 * <ul>
 *   <li>{@link Mode#LIST} — a paged, searchable list of players with
 *       their balances; click a row to open a conversation with that
 *       player</li>
 *   <li>{@link Mode#CONVERSATION} — the message history with that
 *       player, a message box of up to 200 characters, and the offer
 *       slot with its price and buttons</li>
 * </ul>
 */
public class TradeScreen extends AbstractContainerScreen<TradeMenu> {

    /**
     * LIST is the starting value of mode; CONVERSATION is entered by openConversation or
     * acceptConversation and left only through showList.
     */
    private enum Mode { LIST, CONVERSATION }

    // --- theme colours ---
    private static final int COLOR_TITLE = 0xFFFFD54F;
    private static final int COLOR_TEXT = 0xFFEEEEEE;
    private static final int COLOR_DIM = 0xFF9E9E9E; // balance, offline tag, footnotes
    private static final int COLOR_ONLINE = 0xFFFF5555;
    private static final int COLOR_OFFLINE = 0xFF7A7A7A;
    private static final int COLOR_PANEL = 0xF0101010; // backdrop
    private static final int COLOR_SEPARATOR = 0xFF555555;
    private static final int COLOR_MINE = 0xFF9BE79B; // my own chat lines
    private static final int COLOR_THEIRS = 0xFFFFD0A0; // the opponent's chat lines

    /**
     * Read by nearly every method to choose which widgets, input handling and drawing apply.
     */
    private Mode mode = Mode.LIST;
    /**
     * Set on the first m_7856_ call so that later rebuilds of the widgets do not request page 0
     * again.
     */
    private boolean requestedList;
    // --- widgets ---
    private EditBox searchBox; // list mode only
    private EditBox messageBox; // conversation mode only
    private EditBox priceBox; // conversation mode only, once there's an offer
    private Button inputButton; // "search", list mode only
    private Button prevButton, nextButton;
    private Button offerButton; // conversation mode: "offer item" / "modify" / "publish"
    private Button secondButton; // conversation mode: "withdraw offer" (seller) / "pay" (buyer)
    private Button backButton;

    // --- list data ---
    private List<PlayerListDataPacket.Row> rows = List.of();
    /**
     * page is zero-based as received from the server. pageCount starts at 1, so turnPage has a
     * valid range before the first list packet arrives.
     */
    private int page, pageCount = 1, totalMatches;
    @Nullable
    private PlayerListDataPacket.Row hoveredRow;

    // --- conversation data ---
    @Nullable
    private UUID partnerId;
    private String partnerName = "";
    private boolean partnerOnline;
    /**
     * Starts true so the "unknown player" view never shows before the server has answered.
     */
    private boolean partnerKnown = true;
    private List<ConversationDataPacket.Line> lines = List.of();
    private long viewerBalance;
    /**
     * hasOffer gates the other two flags. offerPriced says offerPrice holds a real price.
     * priceEditable is purely local, is set by the "modify" click, and is cleared by publishing or
     * by any new conversation packet.
     */
    private boolean hasOffer, offerPriced, priceEditable;
    @Nullable
    private UUID offerSellerId;
    /**
     * The empty stack stands for "no offered item" instead of null, so offerItem can always be
     * read.
     */
    private ItemStack offerItem = ItemStack.f_41583_;
    private long offerPrice;

    /**
     * Remembers the slot state from the previous m_181908_ call, so the buttons are relabelled
     * only on a change.
     */
    private boolean lastSlotHadItem;

    /**
     * Sets the GUI size from TradeLayout. These fields must be set before m_7856_ computes
     * positions from them.
     */
    public TradeScreen(TradeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = TradeLayout.GUI_WIDTH;
        this.f_97727_ = TradeLayout.GUI_HEIGHT;
        // Pushes the inventory label off screen
        this.f_97731_ = -10000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // f_97735_ and f_97736_ are the screen-space origin; every widget position below is an
        // offset from it.
        int x = this.f_97735_, y = this.f_97736_;

        // --- LIST-mode widgets: the search box ---
        this.searchBox = this.m_142416_(new EditBox(this.f_96547_, x + TradeLayout.INPUT_X, y + TradeLayout.INPUT_Y,
                TradeLayout.INPUT_W, TradeLayout.INPUT_H,
                Component.m_237115_("globalshop.trade.search")));
        // The search box and the message box share one position. refreshWidgets shows only the one
        // that matches the mode.
        this.searchBox.m_94199_(RequestPlayerListPacket.MAX_QUERY);
        this.searchBox.m_257771_(Component.m_237115_("globalshop.trade.search_hint"));

        // --- CONVERSATION-mode widgets: the message box ---
        this.messageBox = this.m_142416_(new EditBox(this.f_96547_, x + TradeLayout.INPUT_X, y + TradeLayout.INPUT_Y,
                TradeLayout.INPUT_W, TradeLayout.INPUT_H,
                Component.m_237115_("globalshop.trade.message")));
        this.messageBox.m_94199_(DirectMessage.MAX_LENGTH);
        this.messageBox.m_257771_(Component.m_237115_("globalshop.trade.message_hint"));

        // --- the price field (CONVERSATION mode), right next to the slot ---
        this.priceBox = this.m_142416_(new EditBox(this.f_96547_, x + TradeLayout.PRICE_FIELD_X,
                y + TradeLayout.PRICE_FIELD_Y, TradeLayout.PRICE_FIELD_W, TradeLayout.PRICE_FIELD_H,
                Component.m_237115_("globalshop.trade.price_field")));
        this.priceBox.m_94199_(TradeOfferActionPacket.MAX_AMOUNT_TEXT);

        // --- the search button next to the input box ---
        this.inputButton = this.m_142416_(Button.m_253074_(Component.m_237115_("globalshop.trade.search_button"),
                b -> this.submitInput()).m_252987_(x + TradeLayout.INPUT_BUTTON_X, y + TradeLayout.INPUT_Y,
                TradeLayout.INPUT_BUTTON_W, TradeLayout.INPUT_BUTTON_H).m_253136_());

        // --- LIST-mode page buttons, and the back button ---
        this.prevButton = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> this.turnPage(-1))
                .m_252987_(x + TradeLayout.CONTENT_X, y + TradeLayout.NAV_Y,
                        TradeLayout.NAV_BUTTON_W, TradeLayout.NAV_BUTTON_H).m_253136_());
        // Placed one button width plus a 4-pixel gap to the right of the "<" button.
        this.nextButton = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> this.turnPage(1))
                .m_252987_(x + TradeLayout.CONTENT_X + TradeLayout.NAV_BUTTON_W + 4, y + TradeLayout.NAV_Y,
                        TradeLayout.NAV_BUTTON_W, TradeLayout.NAV_BUTTON_H).m_253136_());
        // Shares the nav row with the page buttons, which is possible because refreshWidgets makes
        // it visible only when they are hidden.
        this.backButton = this.m_142416_(Button.m_253074_(Component.m_237115_("globalshop.trade.back"), b -> this.showList())
                .m_252987_(x + TradeLayout.CONTENT_X + 60, y + TradeLayout.NAV_Y,
                        60, TradeLayout.NAV_BUTTON_H).m_253136_());

        // --- the two-button column next to the slot ---
        this.offerButton = this.m_142416_(Button.m_253074_(Component.m_237115_("globalshop.trade.offer_button"),
                b -> this.pressOfferButton()).m_252987_(x + TradeLayout.OFFER_BUTTON_X,
                y + TradeLayout.OFFER_BUTTON1_Y, TradeLayout.OFFER_BUTTON_W, TradeLayout.OFFER_BUTTON_H).m_253136_());
        this.secondButton = this.m_142416_(Button.m_253074_(Component.m_237115_("globalshop.trade.withdraw_button"),
                b -> this.pressSecondButton()).m_252987_(x + TradeLayout.OFFER_BUTTON_X,
                y + TradeLayout.OFFER_BUTTON2_Y, TradeLayout.OFFER_BUTTON_W, TradeLayout.OFFER_BUTTON_H).m_253136_());

        // The first open fetches page 0 using the still-empty search text.
        if (!this.requestedList) {
            this.requestedList = true;
            this.requestPage(0);
        }

        // Runs after every widget exists, because refreshWidgets dereferences all of them.
        this.refreshWidgets();
    }

    /**
     * Makes widget visibility follow mode, partnerId and the offer flags. Call it after any of
     * those change, or the screen keeps showing the old controls.
     */
    private void refreshWidgets() {
        boolean list = this.mode == Mode.LIST;
        // Conversation widgets also need a partner id, so a conversation mode without a partner
        // shows neither set of controls.
        boolean conversation = this.mode == Mode.CONVERSATION && this.partnerId != null;

        this.searchBox.m_94194_(list);
        this.inputButton.f_93624_ = list;
        // The label is reset to "search" on every refresh, whatever the mode.
        this.inputButton.m_93666_(Component.m_237115_("globalshop.trade.search_button"));
        this.prevButton.f_93624_ = list;
        this.nextButton.f_93624_ = list;
        this.backButton.f_93624_ = !list;

        this.messageBox.m_94194_(conversation);
        // The price field only shows once there's an offer, and only
        // takes input while the price is being edited
        this.priceBox.m_94194_(conversation && this.hasOffer);
        this.priceBox.m_94186_(conversation && this.hasOffer && this.priceEditable);

        this.offerButton.f_93624_ = conversation;
        this.secondButton.f_93624_ = conversation;
        this.f_97732_.setOfferSlotActive(conversation);
        // Must come after the visibility lines above, because it can hide secondButton again when
        // there is no offer.
        this.updateOfferButtons();

        // Drops search-box focus when leaving list mode, so keystrokes are not routed into a
        // hidden box.
        if (!list) {
            this.searchBox.m_93692_(false);
        }
    }

    // -------- packet handlers --------

    public void acceptConversationIfShowing(ConversationDataPacket packet) {
        // Ignores packets while the list is showing or when they are for a different partner. A
        // stale reply therefore cannot pull the screen into a conversation the player has left.
        if (this.mode != Mode.CONVERSATION || this.partnerId == null || !this.partnerId.equals(packet.partnerId())) {
            return;
        }
        this.acceptConversation(packet);
    }

    /**
     * Always stores the page data, even in conversation mode, so showList has current rows to draw
     * at once.
     */
    public void acceptPlayerList(PlayerListDataPacket packet) {
        this.rows = packet.rows();
        this.page = packet.page();
        this.pageCount = packet.pageCount();
        this.totalMatches = packet.totalMatches();
        // The server's echoed query is written back only in list mode and only when it differs, so
        // an equal text is never rewritten.
        if (this.mode == Mode.LIST && !packet.query().equals(this.searchBox.m_94155_())) {
            this.searchBox.m_94144_(packet.query());
        }
        this.refreshWidgets();
    }

    /**
     * Unlike acceptConversationIfShowing, this always switches to conversation mode and replaces
     * every conversation field with the packet's values. A null partner name becomes "".
     */
    public void acceptConversation(ConversationDataPacket packet) {
        this.partnerId = packet.partnerId();
        this.partnerName = packet.partnerName() == null ? "" : packet.partnerName();
        this.partnerOnline = packet.online();
        this.partnerKnown = packet.known();
        this.lines = packet.lines();
        this.viewerBalance = packet.viewerBalance();
        this.hasOffer = packet.hasOffer();
        this.offerSellerId = packet.offerSellerId();
        this.offerItem = packet.offerItem();
        this.offerPrice = packet.offerPrice();
        this.offerPriced = packet.offerPriced();
        // New data always closes any editing session
        this.priceEditable = false;
        // Pre-fills the price box with the formatted price only for a priced offer. An unpriced
        // offer or no offer leaves the box empty.
        if (this.hasOffer) {
            this.priceBox.m_94144_(this.offerPriced ? MoneyFormat.format(this.offerPrice) : "");
        } else {
            this.priceBox.m_94144_("");
        }
        // Set before refreshWidgets, so the widgets are laid out for conversation mode.
        this.mode = Mode.CONVERSATION;
        this.refreshWidgets();
    }

    // -------- actions --------

    private void requestPage(int page) {
        // Always sends the current search box text, so a page turn keeps the active filter.
        ModNetwork.sendToServer(new RequestPlayerListPacket(this.searchBox.m_94155_(), page));
    }

    private void turnPage(int delta) {
        // Clamps the target into 0..pageCount-1. For example, page 2 of 3 plus 1 stays at 2. With
        // pageCount 0 the inner min gives -1, and the max lifts that to 0.
        this.requestPage(Math.max(0, Math.min(this.pageCount - 1, this.page + delta)));
    }

    /** Searches in list mode, sends the message in conversation mode. */
    private void submitInput() {
        // The button's own label is always "search", but the call branches on mode in case it
        // fires in conversation mode.
        if (this.mode == Mode.LIST) {
            this.requestPage(0);
        } else {
            this.sendMessage();
        }
    }

    private void sendMessage() {
        if (this.partnerId == null) {
            return;
        }
        String text = this.messageBox.m_94155_();
        // Blank text sends nothing and leaves the box as it is. Only a successful send clears it.
        if (text.isBlank()) {
            return;
        }
        ModNetwork.sendToServer(new SendDirectMessagePacket(this.partnerId, text));
        this.messageBox.m_94144_("");
    }

    /**
     * Whether the local player is the seller of the current offer.
     */
    private boolean iAmSeller() {
        // Returns false whenever the client, its player or the seller id is null, so such cases
        // take the buyer path in the callers.
        return this.f_96541_ != null && this.f_96541_.f_91074_ != null
                && this.offerSellerId != null && this.offerSellerId.equals(this.f_96541_.f_91074_.m_20148_());
    }

    /**
     * Watches the offer slot and refreshes the button labels the
     * moment it fills or empties.
     */
    @Override
    public void m_181908_() {
        super.m_181908_();
        // Compares against the remembered state, so updateOfferButtons runs only on an
        // empty/filled transition.
        boolean hasItem = this.offerSlotHasItem();
        if (hasItem != this.lastSlotHadItem) {
            this.lastSlotHadItem = hasItem;
            this.updateOfferButtons();
        }
    }

    /**
     * Whether the offer slot (the menu's first slot) holds an item
     * right now.
     */
    private boolean offerSlotHasItem() {
        // The empty-list check keeps get(0) from failing on a menu with no slots.
        return !this.f_97732_.f_38839_.isEmpty() && this.f_97732_.f_38839_.get(0).m_6657_();
    }

    /**
     * Refreshes the two-button column's labels and enabled states —
     * only ever called from {@link #refreshWidgets} (UI mode changed)
     * or {@link #m_181908_} (slot state changed), never every frame.
     */
    private void updateOfferButtons() {
        // Does nothing in list mode, where the offer buttons are hidden anyway.
        if (this.mode != Mode.CONVERSATION) {
            return;
        }
        if (!this.hasOffer) {
            // NONE state
            this.offerButton.m_93666_(Component.m_237115_("globalshop.trade.offer_button"));
            // With no offer, "offer item" is enabled only while the slot holds something.
            // m_181908_ re-evaluates this when the slot changes.
            this.offerButton.f_93623_ = this.offerSlotHasItem();
            this.secondButton.f_93624_ = false;
            return;
        }

        // Re-shown here because the no-offer branch may have hidden it on an earlier call.
        this.secondButton.f_93624_ = true;
        // Always enabled once there's an offer
        this.offerButton.m_93666_(Component.m_237115_(this.priceEditable ? "globalshop.trade.publish_button" : "globalshop.trade.modify_button"));
        this.offerButton.f_93623_ = true;

        // SECOND BUTTON: withdraw for the seller, pay for the buyer
        if (this.iAmSeller()) {
            this.secondButton.m_93666_(Component.m_237115_("globalshop.trade.withdraw_button"));
            this.secondButton.f_93623_ = true;
        } else {
            // Pay is only enabled once the offer has a price
            this.secondButton.m_93666_(Component.m_237110_("globalshop.trade.pay_button",
                    this.offerPriced ? MoneyFormat.formatCompact(this.offerPrice) : "--"));
            this.secondButton.f_93623_ = this.offerPriced;
        }
    }

    private void pressOfferButton() {
        // Without a partner no action can be addressed, so clicks are ignored.
        if (this.partnerId == null) {
            return;
        }

        // No offer yet: offer the slot's item
        if (!this.hasOffer) {
            this.sendOfferAction(TradeOfferActionPacket.OFFER, "");
            return;
        }

        // "modify" click: opens the price field for editing
        if (!this.priceEditable) {
            // This click only enters editing mode. refreshWidgets then makes the price box
            // editable and updateOfferButtons relabels the button to "publish".
            this.priceEditable = true;
            this.refreshWidgets();
            return;
        }

        // "publish" click: sends the typed price
        this.sendOfferAction(TradeOfferActionPacket.PUBLISH, this.priceBox.m_94155_());
        // Editing ends locally as soon as the price is sent. The server's next
        // ConversationDataPacket also clears priceEditable and refills the box.
        this.priceEditable = false;
        this.refreshWidgets();
    }

    private void pressSecondButton() {
        // Does nothing without an offer, matching the hidden state that updateOfferButtons gives
        // the button.
        if (this.partnerId == null || !this.hasOffer) {
            return;
        }
        if (this.iAmSeller()) {
            this.sendOfferAction(TradeOfferActionPacket.WITHDRAW, "");
        } else {
            // Pay sends the price as the buyer sees it, formatted with MoneyFormat.format,
            // alongside the action.
            this.sendOfferAction(TradeOfferActionPacket.PAY, MoneyFormat.format(this.offerPrice));
        }
    }

    private void sendOfferAction(int action, String priceText) {
        // Uses partnerId as it stands, so callers check it for null first, as both press handlers
        // do.
        ModNetwork.sendToServer(new TradeOfferActionPacket(this.partnerId, action, priceText));
    }

    /**
     * Clears partnerId, so any later conversation packet is dropped by
     * acceptConversationIfShowing. It then re-requests the current page to refresh balances and
     * online states.
     */
    private void showList() {
        this.mode = Mode.LIST;
        this.partnerId = null;
        this.refreshWidgets();
        this.requestPage(this.page);
    }

    private void openConversation(PlayerListDataPacket.Row row) {
        // Optimistic local view — the real thing (history, balance,
        // the opponent's online state) arrives in the
        // ConversationDataPacket the server answers the request below
        // with, and replaces all of this wholesale via
        // acceptConversation
        this.partnerId = row.id();
        this.partnerName = row.name();
        this.partnerOnline = row.online();
        this.partnerKnown = true;
        this.lines = List.of();
        this.hasOffer = false;
        this.offerSellerId = null;
        this.offerItem = ItemStack.f_41583_;
        this.offerPrice = 0;
        this.offerPriced = false;
        this.priceEditable = false;
        this.mode = Mode.CONVERSATION;
        this.refreshWidgets();
        // Sent after the local reset, so the server reply lands in a screen already in
        // conversation mode for this partner.
        ModNetwork.sendToServer(new RequestConversationPacket(row.id()));
    }

    @Nullable
    private PlayerListDataPacket.Row rowAt(double mouseX, double mouseY) {
        // Converts mouse coordinates to offsets inside the list area.
        int x = (int) mouseX - this.f_97735_ - TradeLayout.CONTENT_X;
        int y = (int) mouseY - this.f_97736_ - TradeLayout.CONTENT_Y;
        // Points left of, right of or above the content area miss. The right edge at exactly
        // CONTENT_W still counts as inside.
        if (x < 0 || x > TradeLayout.CONTENT_W || y < 0) {
            return null;
        }
        // Integer division maps a pixel to its row. With a ROW_H of 12, y = 30 gives index 2.
        int index = y / TradeLayout.ROW_H;
        if (index >= TradeLayout.ROWS) {
            return null;
        }
        // An index past the loaded rows, as on a short last page, returns null.
        return index < this.rows.size() ? this.rows.get(index) : null;
    }

    // -------- input --------

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left click on a player row opens the conversation and consumes the click. Any other
        // click falls through to the default handling.
        if (this.mode == Mode.LIST && button == 0) {
            PlayerListDataPacket.Row row = this.rowAt(mouseX, mouseY);
            if (row != null) {
                this.openConversation(row);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter acts only on the focused input that belongs to the current mode. Otherwise the key
        // goes on to the box loop below.
        if (keyCode == 257 || keyCode == 335) { // Enter / numpad Enter
            if (this.mode == Mode.LIST && this.searchBox.m_93696_()) {
                this.requestPage(0);
                return true;
            }
            if (this.mode == Mode.CONVERSATION && this.messageBox.m_93696_()) {
                this.sendMessage();
                return true;
            }
        }
        // A focused box takes every key but Escape, so the inventory key or a number key types
        // into it instead of closing the screen or swapping hotbar items.
        for (EditBox box : List.of(this.searchBox, this.messageBox, this.priceBox)) {
            // Checked in the order search, message, price. The first box passing both m_94213_ and
            // m_93696_ gets the key, and Escape is always excluded.
            if (keyCode != 256 && box.m_94213_() && box.m_93696_()) {
                box.m_7933_(keyCode, scanCode, modifiers);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    // -------- rendering --------

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Draws the backdrop panel, its outline, and the separator band from SEPARATOR_Y down to y
        // + 45.
        int x = this.f_97735_, y = this.f_97736_;
        graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, COLOR_PANEL);
        graphics.m_280637_(x, y, this.f_97726_, this.f_97727_, COLOR_OFFLINE);
        graphics.m_280509_(x + 6, y + TradeLayout.SEPARATOR_Y, x + this.f_97726_ - 6, y + 45, COLOR_SEPARATOR);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The superclass draws first, so the text below is painted over the background and the
        // slots.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Nothing to draw without a client
        if (this.f_96541_ == null) {
            return;
        }
        // Recomputed every frame so drawList can highlight the row under the mouse. Outside list
        // mode it is null.
        this.hoveredRow = this.mode == Mode.LIST ? this.rowAt(mouseX, mouseY) : null;

        if (this.mode == Mode.LIST) {
            this.drawList(graphics);
        } else {
            this.drawConversation(graphics);
        }
        this.drawOfferPanel(graphics);
    }

    private void drawList(GuiGraphics graphics) {
        int x = this.f_97735_, y = this.f_97736_;

        // The "no players" note is drawn in place of rows. The page text and footnote below still
        // appear.
        if (this.rows.isEmpty()) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_("globalshop.trade.no_players"),
                    x + TradeLayout.CONTENT_X, y + TradeLayout.CONTENT_Y + 8, COLOR_DIM, false);
        }

        // At most TradeLayout.ROWS rows are drawn, even if the packet carries more.
        for (int i = 0; i < this.rows.size() && i < TradeLayout.ROWS; i++) {
            PlayerListDataPacket.Row row = this.rows.get(i);
            int rowY = y + TradeLayout.CONTENT_Y + i * TradeLayout.ROW_H;
            boolean hovered = row == this.hoveredRow;

            if (hovered) {
                graphics.m_280509_(x + TradeLayout.CONTENT_X - 2, rowY - 2,
                        x + TradeLayout.CONTENT_X + TradeLayout.CONTENT_W + 2, rowY + 12, 0x40FFFFFF);
            }
            int nameColor = row.online() ? COLOR_ONLINE : COLOR_OFFLINE;
            // Players sharing a name get the first 8 characters of their UUID string appended,
            // e.g. "Steve  1a2b3c4d", so the rows can be told apart.
            String suffix = row.duplicateName() ? "  " + row.id().toString().substring(0, 8) : "";
            graphics.m_280614_(this.f_96547_,
                    Component.m_237113_(row.name() + (row.online()
                            ? Component.m_237115_("globalshop.social.online").getString()
                            : Component.m_237115_("globalshop.social.offline").getString()) + suffix),
                    x + TradeLayout.CONTENT_X + 4, rowY, nameColor, false);
            // The balance is right-aligned by subtracting its width from the content area's right
            // edge.
            Component balance = Component.m_237113_(MoneyFormat.formatCompact(row.balance()));
            graphics.m_280614_(this.f_96547_, balance,
                    x + TradeLayout.CONTENT_X + TradeLayout.CONTENT_W - this.f_96547_.m_92852_(balance) - 4, rowY, COLOR_DIM, false);
        }

        // Shows the one-based page, the page count and the total matches. Page 0 of 3 with 25
        // matches reads "1 / 3   (25)".
        Component pageText = Component.m_237113_((this.page + 1) + " / " + this.pageCount + "   (" + this.totalMatches + ")");
        graphics.m_280614_(this.f_96547_, pageText, x + TradeLayout.CONTENT_X + 40 + 14, y + TradeLayout.NAV_Y + 5,
                COLOR_DIM, false);

        // Footnote: picks its text by whether any listed player is offline
        Component footnote = Component.m_237115_(this.rows.stream().anyMatch(r -> !r.online())
                ? "globalshop.trade.offline_hint" : "globalshop.trade.online_hint");
        // The footnote string is passed through m_92834_ with a width of 168, and the result is
        // right-aligned on the nav row.
        Component fitted = Component.m_237113_(this.f_96547_.m_92834_(footnote.getString(), 168));
        graphics.m_280614_(this.f_96547_, fitted,
                x + TradeLayout.CONTENT_X + TradeLayout.CONTENT_W - this.f_96547_.m_92852_(fitted),
                y + TradeLayout.NAV_Y + 5, COLOR_DIM, false);
    }

    private void drawConversation(GuiGraphics graphics) {
        int x = this.f_97735_, y = this.f_97736_;

        // The header is right-aligned to STATUS_RIGHT and coloured by the partner's online state.
        Component header = Component.m_237113_(this.partnerName)
                .m_7220_(Component.m_237115_(this.partnerOnline ? "globalshop.social.online" : "globalshop.social.offline"));
        graphics.m_280614_(this.f_96547_, header, x + TradeLayout.STATUS_RIGHT - this.f_96547_.m_92852_(header),
                y + TradeLayout.TITLE_Y, this.partnerOnline ? COLOR_ONLINE : COLOR_OFFLINE, false);

        // For an unknown partner only the header and this message are drawn; the history is
        // skipped.
        if (!this.partnerKnown) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_("globalshop.result.unknown_player"),
                    x + TradeLayout.CONTENT_X, y + TradeLayout.CONTENT_Y + 8, COLOR_ONLINE, false);
            return;
        }

        if (!this.partnerOnline) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_("globalshop.trade.offline_note"),
                    x + TradeLayout.CONTENT_X, y + TradeLayout.CONTENT_Y + 6, COLOR_DIM, false);
        }

        // An offline partner pushes the history down from 4 to 18 pixels, below the offline note
        // drawn at +6.
        int baseY = y + TradeLayout.CONTENT_Y + (this.partnerOnline ? 4 : 18);
        for (int i = 0; i < this.lines.size() && i < TradeLayout.CHAT_LINES; i++) {
            ConversationDataPacket.Line line = this.lines.get(i);
            int lineY = baseY + i * TradeLayout.CHAT_LINE_H;
            // A line counts as the viewer's own when its sender equals the local player's UUID.
            // Own lines use the me_prefix translation; others are prefixed with the sender's name.
            boolean mine = this.f_96541_.f_91074_ != null && line.from().equals(this.f_96541_.f_91074_.m_20148_());
            Component text = mine
                    ? Component.m_237110_("globalshop.trade.me_prefix", line.text())
                    : Component.m_237113_(line.fromName() + ": " + line.text());
            Component fitted = Component.m_237113_(this.f_96547_.m_92834_(text.getString(), 164));
            graphics.m_280614_(this.f_96547_, fitted, x + TradeLayout.CONTENT_X + 4, lineY,
                    mine ? COLOR_MINE : COLOR_THEIRS, false);
        }

        // Drawn at baseY in the first line's place, since no line was drawn there.
        if (this.lines.isEmpty()) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_("globalshop.trade.no_messages"),
                    x + TradeLayout.CONTENT_X + 4, baseY, COLOR_DIM, false);
        }
    }

    /**
     * The panel next to the slot: the offered item, its price, the
     * current state's label, and the viewer's balance.
     */
    private void drawOfferPanel(GuiGraphics graphics) {
        // The offer panel exists only in conversation mode, although m_88315_ calls this method in
        // both modes.
        if (this.mode != Mode.CONVERSATION) {
            return;
        }
        int x = this.f_97735_, y = this.f_97736_;
        int px = x + TradeLayout.PANEL_X, py = y + TradeLayout.PANEL_Y;
        graphics.m_280509_(px, py, px + TradeLayout.PANEL_W, py + TradeLayout.PANEL_H, 0x40000000);
        graphics.m_280637_(px, py, TradeLayout.PANEL_W, TradeLayout.PANEL_H, COLOR_SEPARATOR);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("globalshop.trade.panel"), px + 4, py + 3, COLOR_TITLE, false);

        // Without an offer, the slot hint replaces the item and the role lines.
        if (!this.hasOffer) {
            Component hint = Component.m_237115_("globalshop.trade.slot_hint");
            Component fittedHint = Component.m_237113_(this.f_96547_.m_92834_(hint.getString(), 96));
            graphics.m_280614_(this.f_96547_, fittedHint, x + TradeLayout.OFFER_TEXT_X, y + TradeLayout.OFFER_NAME_Y + 4,
                    COLOR_DIM, false);
        } else {
            // The item line joins the stack's name with its count, e.g. "Diamond x3".
            Component itemLine = Component.m_237113_(this.offerItem.m_41786_().getString() + " x" + this.offerItem.m_41613_());
            Component fittedItem = Component.m_237113_(this.f_96547_.m_92834_(itemLine.getString(), 96));
            graphics.m_280614_(this.f_96547_, fittedItem, x + TradeLayout.OFFER_TEXT_X, y + TradeLayout.OFFER_NAME_Y,
                    COLOR_TEXT, false);
            // The role label and its colour both follow iAmSeller, so the seller sees "you sell"
            // and everyone else "you buy".
            graphics.m_280614_(this.f_96547_,
                    Component.m_237115_(this.iAmSeller() ? "globalshop.trade.you_sell" : "globalshop.trade.you_buy"),
                    x + TradeLayout.OFFER_TEXT_X, y + TradeLayout.OFFER_NAME_Y + 14,
                    this.iAmSeller() ? COLOR_THEIRS : COLOR_MINE, false);
        }

        // There are three outcomes: no offer, a priced offer showing the compact price, or an
        // offer still waiting for a price.
        Component priceLine = !this.hasOffer ? Component.m_237115_("globalshop.trade.no_offer")
                : this.offerPriced
                ? Component.m_237110_("globalshop.trade.price", MoneyFormat.formatCompact(this.offerPrice))
                : Component.m_237115_("globalshop.trade.no_price");
        graphics.m_280614_(this.f_96547_, Component.m_237113_(this.f_96547_.m_92834_(priceLine.getString(), 118)),
                px + 4, y + TradeLayout.OFFER_PRICE_Y,
                this.hasOffer && this.offerPriced ? COLOR_MINE : COLOR_DIM, false);

        // The current state, spelled out
        Component stateLine = Component.m_237115_(!this.hasOffer ? "globalshop.trade.state_none"
                : this.priceEditable ? "globalshop.trade.state_editing"
                : !this.offerPriced ? "globalshop.trade.state_unpriced"
                : this.iAmSeller() ? "globalshop.trade.state_seller" : "globalshop.trade.state_ready");
        // The state line is chosen in priority order: no offer, then editing, then unpriced, then
        // seller versus ready buyer. Editing therefore wins even on a priced offer.
        graphics.m_280614_(this.f_96547_, Component.m_237113_(this.f_96547_.m_92834_(stateLine.getString(), 118)),
                px + 4, y + TradeLayout.OFFER_STATUS_Y,
                this.hasOffer && this.offerPriced ? COLOR_MINE : COLOR_DIM, false);

        // Shows the viewer balance last received from the server, which openConversation does not
        // reset.
        Component balance = Component.m_237110_("globalshop.trade.my_balance", MoneyFormat.formatCompact(this.viewerBalance));
        graphics.m_280614_(this.f_96547_,
                Component.m_237113_(this.f_96547_.m_92834_(balance.getString(), TradeLayout.BALANCE_MAX_W)),
                x + TradeLayout.BALANCE_X, y + TradeLayout.BALANCE_Y, COLOR_DIM, false);
    }

    /**
     * Returns a constant false.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }
}
