/*
 * Draws a centred 400 by 220 auction window over the listing held in ClientAuction, and turns
 * clicks and typed text into packets sent through ModNetwork. m_7856_ builds every widget, then
 * calls refreshWidgets, which switches between the listing controls and the sell panel according
 * to creating, and then asks the server for data. On each draw, rows are read back from
 * ClientAuction and paged on the client in slices of ROWS_VISIBLE. The selection is kept as a UUID
 * and looked up again each time. The public methods accept, acceptUpdate and showToast re-clamp
 * the page and selection, refill the bid box and set a four-second toast.
 */
package com.example.globalshop.feature.auction.client;

import com.example.globalshop.Config;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.auction.AuctionListing;
import com.example.globalshop.feature.auction.net.AuctionActionPacket;
import com.example.globalshop.feature.auction.net.AuctionCreatePacket;
import com.example.globalshop.feature.auction.net.AuctionDataPacket;
import com.example.globalshop.feature.auction.net.AuctionToastPacket;
import com.example.globalshop.feature.auction.net.RequestAuctionsPacket;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Auction house: a searchable listing with a sort toggle and paging,
 *  inline bidding, buyout, and a panel for selling whatever is in your hand. */
public class AuctionScreen extends Screen {

    /**
     * Window size in pixels; left and top are derived from it so the window sits centred.
     */
    private static final int WIN_W = 400, WIN_H = 220;
    /**
     * LIST_Y is the first row's y offset inside the window, and each row is ROW_H tall, so row i
     * starts at top + 38 + 20i.
     */
    private static final int ROWS_VISIBLE = 8, ROW_H = 20, LIST_Y = 38;

    private static final int C_TITLE = 0xFFFFD54F, C_TEXT = 0xFFEEEEEE, C_DIM = 0xFF9E9E9E,
            C_MONEY = 0xFFFFD700, C_URGENT = 0xFFFF5555, C_MINE = 0xFF66D9FF;
    private static final int C_PANEL = 0xF0121218, C_ROW = 0x30FFFFFF, C_SELECTED = 0x60FFD54F;

    // Column x offsets and widths of the listing.
    private static final int COL_ITEM = 8, COL_ICON = 9, COL_NAME = 30, COL_NAME_W = 84,
            COL_PRICE = 118, COL_BUYOUT = 180, COL_ENDS = 236, COL_SELLER = 292, COL_SELLER_W = 46;

    // Right-margin x of the trailing prev/next pair.
    private static final int PAGING_BUTTON_W = 14;
    /**
     * Works out to 348, so the prev button spans window x 348 to 362.
     */
    private static final int PAGING_PREV_X = WIN_W - 52;
    /**
     * Works out to 384, so the next button spans 384 to 398, two pixels inside the right edge.
     */
    private static final int PAGING_NEXT_X = WIN_W - PAGING_BUTTON_W - 2;

    /**
     * 348 + 14 + 11 = 373, which is the midpoint of the 362 to 384 gap between the two arrows.
     */
    private static final int PAGING_TEXT_CENTRE = PAGING_PREV_X + PAGING_BUTTON_W + 11;// label centred between the arrows

    /**
     * Screen position of the window's top-left corner, recomputed on every m_7856_ call.
     */
    private int left, top;
    private int sort = 0; // 0 = ending soon, 1 = newest

    private EditBox searchBox, bidBox;
    // Sell panel inputs.
    private EditBox startPriceBox, incrementBox, buyoutBox, minutesBox;

    private Button sortEndingButton, sortNewestButton, bidButton, buyoutButton, sellButton,
            refreshButton, closeButton, prevButton, nextButton, confirmButton, backButton;

    /**
     * True while the sell panel is shown; it decides which widgets refreshWidgets exposes and
     * which view m_88315_ draws.
     */
    private boolean creating;
    /**
     * Zero-based page index into ClientAuction.rows(), kept within 0 to pageCount() - 1 by
     * turnPage and accept.
     */
    private int page;
    /**
     * Kept as an id rather than a list index so the selection follows the same auction after
     * re-sorting, paging or a refresh; it is resolved through ClientAuction.rowById.
     */
    @Nullable private UUID selected;

    @Nullable private Component toast;
    /**
     * Wall-clock millisecond time after which drawToast discards the toast.
     */
    private long toastUntil;
    private long lastRequestAt;

    public AuctionScreen() {
        super(Component.m_237115_("globalshop.auction.title"));
    }

    @Override
    protected void m_7856_() {
        // Centres the window within f_96543_ by f_96544_; each widget below is placed from these
        // two values.
        left = (this.f_96543_ - WIN_W) / 2;
        top = (this.f_96544_ - WIN_H) / 2;

        // Top search bar.
        searchBox = m_142416_(new EditBox(this.f_96547_, left + 6, top + 6, 138, 16,
                Component.m_237115_("globalshop.auction.search")));
        searchBox.m_94199_(48);
        // Puts back the last query that ClientAuction holds, or an empty string when no data has
        // arrived yet.
        searchBox.m_94144_(ClientAuction.data() == null ? "" : ClientAuction.data().query());

        // Bid box + action row pinned to the bottom.
        bidBox = m_142416_(new EditBox(this.f_96547_, left + 6, top + WIN_H - 18, 88, 14,
                Component.m_237115_("globalshop.auction.bid")));
        // The bid box shares its length cap with AuctionActionPacket, so typed text cannot exceed
        // what that packet allows.
        bidBox.m_94199_(AuctionActionPacket.MAX_AMOUNT_TEXT);

        // Sell-panel inputs (hidden until "Sell" is pressed).
        startPriceBox = m_142416_(new EditBox(this.f_96547_, left + 130, top + 60, 120, 16,
                Component.m_237115_("globalshop.auction.create.start")));
        startPriceBox.m_94199_(AuctionCreatePacket.MAX_AMOUNT_TEXT);
        incrementBox = m_142416_(new EditBox(this.f_96547_, left + 130, top + 84, 120, 16,
                Component.m_237115_("globalshop.auction.create.increment")));
        incrementBox.m_94199_(AuctionCreatePacket.MAX_AMOUNT_TEXT);
        buyoutBox = m_142416_(new EditBox(this.f_96547_, left + 130, top + 108, 120, 16,
                Component.m_237115_("globalshop.auction.create.buyout")));
        buyoutBox.m_94199_(AuctionCreatePacket.MAX_AMOUNT_TEXT);
        minutesBox = m_142416_(new EditBox(this.f_96547_, left + 130, top + 132, 120, 16,
                Component.m_237115_("globalshop.auction.create.minutes")));
        // Caps the minutes field at six characters.
        minutesBox.m_94199_(6);
        // Prefills the maximum allowed duration, raised to at least 1 if the config value is zero
        // or negative.
        minutesBox.m_94144_(String.valueOf(Math.max(1, Config.auctionMaxMinutes())));

        // barButton positions relative to the window, so no "top" here.
        int y = WIN_H - 18;

        // Bottom action row, left to right. Each lambda only forwards to a method of this screen.
        bidButton = barButton(96, y, 44, "globalshop.auction.bid", b -> bid());
        buyoutButton = barButton(144, y, 56, "globalshop.auction.buyout", b -> buyout());
        sellButton = barButton(204, y, 44, "globalshop.auction.sell", b -> setCreating(true));
        refreshButton = barButton(252, y, 48, "globalshop.auction.refresh", b -> request());
        // Placed 96 px from the right edge; it stays visible in both modes, per refreshWidgets.
        closeButton = barButton(WIN_W - 96, y, 48, "globalshop.auction.close", b -> m_7379_());

        // Both arrows sit 13 px above the first row, on the column-header line.
        prevButton = barButton(PAGING_PREV_X, LIST_Y - 13, PAGING_BUTTON_W, "globalshop.auction.prev",
                b -> turnPage(-1));
        nextButton = barButton(PAGING_NEXT_X, LIST_Y - 13, PAGING_BUTTON_W, "globalshop.auction.next",
                b -> turnPage(1));
        // Buttons need a label; draw "<" / ">" via messages set after creation.
        prevButton.m_93666_(Component.m_237113_("<"));
        // The arrow labels replace the translated labels set by barButton.
        nextButton.m_93666_(Component.m_237113_(">"));

        // Sort toggles beside the search box. Changing the sort restarts at page 0 and asks the
        // server again.
        sortEndingButton = barButton(146, 6, 50, "globalshop.auction.sort.ending",
                b -> setSort(AuctionDataPacket.AuctionSort.ENDING_SOONEST));
        sortNewestButton = barButton(198, 6, 50, "globalshop.auction.sort.newest",
                b -> setSort(AuctionDataPacket.AuctionSort.NEWEST));

        // The sell panel buttons sit below the minutes field, which ends at y 148.
        confirmButton = barButton(130, 162, 120, "globalshop.auction.create.confirm",
                b -> confirmCreate());
        backButton = barButton(258, 162, 60, "globalshop.auction.create.back",
                b -> setCreating(false));

        // Must run after every widget above exists, because it dereferences each one.
        refreshWidgets();
        // Comes after searchBox is created because request reads its text.
        request();
    }

    /**
     * x and y are window-relative and are shifted by left and top here; every bar button is 16 px
     * tall.
     */
    private Button barButton(int x, int y, int w, String key, Button.OnPress action) {
        return m_142416_(Button.m_253074_(Component.m_237115_(key), action)
                .m_252987_(left + x, top + y, w, 16).m_253136_());
    }

    /**
     * Shows the listing widgets only when not creating and the sell widgets only when creating;
     * closeButton is set visible in both modes.
     */
    private void refreshWidgets() {
        boolean list = !creating;
        searchBox.m_94194_(list);
        bidBox.m_94194_(list);
        sortEndingButton.f_93624_ = list;
        sortNewestButton.f_93624_ = list;
        bidButton.f_93624_ = list;
        buyoutButton.f_93624_ = list;
        sellButton.f_93624_ = list;
        refreshButton.f_93624_ = list;
        closeButton.f_93624_ = true;
        prevButton.f_93624_ = list;
        nextButton.f_93624_ = list;

        startPriceBox.m_94194_(creating);
        incrementBox.m_94194_(creating);
        buyoutBox.m_94194_(creating);
        minutesBox.m_94194_(creating);
        confirmButton.f_93624_ = creating;
        backButton.f_93624_ = creating;

        AuctionDataPacket.Row sel = selectedRow();
        // Fills in the minimum bid for the selected row only when the bid box is blank, so a bid
        // the user typed is not overwritten by a refresh.
        if (list && sel != null && bidBox.m_94155_().isBlank()) {
            bidBox.m_94144_(MoneyFormat.format(minimumBid(sel)));
        }
    }

    private void setCreating(boolean value) { creating = value; refreshWidgets(); }

    /**
     * Resets page to 0 because the old index may not make sense under the new order, then requests
     * a fresh listing.
     */
    private void setSort(int value) {
        sort = value;
        page = 0;
        request();
    }

    private void turnPage(int delta) {
        int pages = pageCount();
        // Clamps to the pages that exist. For example, with 3 pages, page 2 plus 1 stays 2, and
        // page 0 minus 1 stays 0.
        page = Math.max(0, Math.min(pages - 1, page + delta));
    }

    private int pageCount() {
        int n = ClientAuction.rows().size();
        // Ceiling division with at least one page: 17 rows gives (17 + 7) / 8 = 3 pages, and 0
        // rows still gives 1, so the label reads 1/1.
        return Math.max(1, (n + ROWS_VISIBLE - 1) / ROWS_VISIBLE);
    }

    private void request() {
        // Records the send time in lastRequestAt.
        lastRequestAt = System.currentTimeMillis();
        ModNetwork.sendToServer(new RequestAuctionsPacket(searchBox.m_94155_(), sort, true));
    }

    private void bid() {
        AuctionDataPacket.Row sel = selectedRow();
        if (sel == null) return;
        // Sends the bid box text as typed; parsing it is left to whatever handles
        // AuctionActionPacket. With no selection, nothing is sent.
        ModNetwork.sendToServer(new AuctionActionPacket(
                AuctionActionPacket.BID, sel.id(), bidBox.m_94155_()));
    }

    private void buyout() {
        AuctionDataPacket.Row sel = selectedRow();
        if (sel == null) return;
        // A buyout carries an empty amount string.
        ModNetwork.sendToServer(new AuctionActionPacket(
                AuctionActionPacket.BUYOUT, sel.id(), ""));
    }

    private void confirmCreate() {
        long minutes;
        try {
            // Blank or non-numeric minutes become -1 instead of stopping the send.
            minutes = Long.parseLong(minutesBox.m_94155_().trim());
        } catch (NumberFormatException e) {
            minutes = -1;
        }
        ModNetwork.sendToServer(new AuctionCreatePacket(
                startPriceBox.m_94155_(), incrementBox.m_94155_(),
                buyoutBox.m_94155_(), minutes));
        // The panel closes right after sending, without waiting for any reply.
        setCreating(false);
    }

    @Override
    public void m_7379_() {
        // Let the server know the screen closed.
        ModNetwork.sendToServer(new RequestAuctionsPacket("", sort, false));
        super.m_7379_();
    }

    // ── Selection & derived values ───────────────────────────────────────

    @Nullable
    private AuctionDataPacket.Row selectedRow() {
        // Returns null if the selected auction is no longer in ClientAuction's rows, for example
        // after it ended.
        return selected == null ? null : ClientAuction.rowById(selected);
    }

    private List<AuctionDataPacket.Row> visibleRows() {
        List<AuctionDataPacket.Row> rows = ClientAuction.rows();
        // Both ends are clamped to the list size, so a page past the end gives an empty view
        // instead of throwing. For example, 17 rows on page 2 gives subList(16, 17).
        int from = Math.min(page * ROWS_VISIBLE, rows.size());
        int to = Math.min(from + ROWS_VISIBLE, rows.size());
        return rows.subList(from, to);
    }

    /** Smallest legal next bid. */
    private static long minimumBid(AuctionDataPacket.Row row) {
        // Example: a top bid of 100 with an increment of 10 gives 110. With no bid yet, the start
        // price itself is the minimum.
        return row.hasBid() ? row.topBid() + row.minIncrement() : row.startPrice();
    }

    // ── Input ─────────────────────────────────────────────────────────────

    private int rowAt(double mx, double my) {
        // Converts to coordinates relative to the listing's top-left corner, which is left + 6 and
        // top + LIST_Y.
        int x = (int) mx - left - 6;
        int y = (int) my - top - LIST_Y;
        if (x < 0 || y < 0 || x > WIN_W - 12) return -1;
        // Integer row index. For example, a click 45 px below LIST_Y gives 45 / 20 = row 2, and it
        // counts only if the current page has that many rows.
        int idx = y / ROW_H;
        return idx < visibleRows().size() ? idx : -1;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only left clicks in list mode can select a row; other clicks, and clicks that miss a
        // row, go to super so widgets still receive them.
        if (!creating && button == 0) {
            int idx = rowAt(mx, my);
            if (idx >= 0) {
                selected = visibleRows().get(idx).id();
                // Unlike refreshWidgets, this always overwrites the bid box with the new row's
                // minimum bid.
                bidBox.m_94144_(MoneyFormat.format(minimumBid(visibleRows().get(idx))));
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        // Layering order: background, panel fill, border, then the mode's view, then widgets from
        // super, and the toast last so it covers everything.
        m_280273_(g);
        g.m_280509_(left, top, left + WIN_W, top + WIN_H, C_PANEL);
        g.m_280637_(left, top, WIN_W, WIN_H, 0xFF7A7A7A);

        if (creating) drawCreate(g); else drawList(g, mx, my);

        super.m_88315_(g, mx, my, partialTick); // widgets on top

        drawToast(g);
    }

    // ── Listing view ──────────────────────────────────────────────────────

    private void drawList(GuiGraphics g, int mx, int my) {
        AuctionDataPacket data = ClientAuction.data();

        // Balance + escrowed readout (top right).
        long wallet = ClientAuction.balance();
        long held = ClientAuction.held();
        Component status = Component.m_237110_("globalshop.auction.wallet",
                MoneyFormat.formatCompact(wallet), MoneyFormat.formatCompact(held));
        // Right-aligned: the x position subtracts the text width from the window's right edge
        // minus 8. The text turns C_MINE whenever some money is held.
        g.m_280614_(this.f_96547_, status, left + WIN_W - 8 - this.f_96547_.m_92852_(status),
                top + 8, held > 0 ? C_MINE : C_DIM, false);

        // Column headers.
        g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.auction.col.item"),
                left + COL_ITEM, top + LIST_Y - 12, C_DIM, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.auction.col.price"),
                left + COL_PRICE, top + LIST_Y - 12, C_DIM, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.auction.col.buyout"),
                left + COL_BUYOUT, top + LIST_Y - 12, C_DIM, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.auction.col.ends"),
                left + COL_ENDS, top + LIST_Y - 12, C_DIM, false);
        Component pageLabel = Component.m_237113_((page + 1) + "/" + pageCount());
        // Centred on PAGING_TEXT_CENTRE by subtracting half the label's width.
        g.m_280614_(this.f_96547_, pageLabel,
                left + PAGING_TEXT_CENTRE - this.f_96547_.m_92852_(pageLabel) / 2, top + LIST_Y - 12, C_DIM, false);

        List<AuctionDataPacket.Row> rows = visibleRows();
        // When the current page has no rows, this shows the 'none' message and skips the
        // minimum-bid hint.
        if (rows.isEmpty()) {
            g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.auction.none"),
                    left + 8, top + LIST_Y + 6, C_DIM, false);
            return;
        } else {
            // Countdowns use the server-adjusted clock from ClientAuction rather than the local
            // clock.
            long now = ClientAuction.serverNow();
            for (int i = 0; i < rows.size(); i++) {
                AuctionDataPacket.Row row = rows.get(i);
                int ry = top + LIST_Y + i * ROW_H;
                boolean sel = row.id().equals(selected);
                // The highlight runs from 1 px above the row to 3 px short of the next row,
                // leaving a gap between rows.
                g.m_280509_(left + 6, ry - 1, left + WIN_W - 6, ry + ROW_H - 3,
                        sel ? C_SELECTED : C_ROW);
                g.m_280480_(row.item(), left + COL_ICON, ry);
                g.m_280370_(this.f_96547_, row.item(), left + COL_ICON, ry);

                String name = row.item().m_41786_().getString();
                // Passes the name through m_92834_ with COL_NAME_W so it fits the name column.
                name = this.f_96547_.m_92834_(name, COL_NAME_W);
                g.m_280614_(this.f_96547_, Component.m_237113_(name), left + COL_NAME, ry + 5,
                        row.mine() ? C_MINE : C_TEXT, false);

                // With no bid, the start price is shown through the no_bid text in dim colour;
                // after a bid, the top bid is shown in money colour.
                Component price = row.hasBid()
                        ? Component.m_237113_(MoneyFormat.formatCompact(row.topBid()))
                        : Component.m_237110_("globalshop.auction.no_bid",
                        MoneyFormat.formatCompact(row.startPrice()));
                g.m_280614_(this.f_96547_, price, left + COL_PRICE, ry + 5,
                        row.hasBid() ? C_MONEY : C_DIM, false);

                // A buyout price of zero or less is shown as a dash.
                Component buyout = row.buyoutPrice() > 0
                        ? Component.m_237113_(MoneyFormat.formatCompact(row.buyoutPrice()))
                        : Component.m_237113_("-");
                g.m_280614_(this.f_96547_, buyout, left + COL_BUYOUT, ry + 5,
                        row.buyoutPrice() > 0 ? C_MONEY : C_DIM, false);

                // Goes negative once the auction has ended; formatRemaining then shows 0s, and the
                // row is still coloured urgent.
                long remaining = row.endTimeMillis() - now;
                g.m_280614_(this.f_96547_,
                        Component.m_237113_(ClientAuction.formatRemaining(remaining)),
                        left + COL_ENDS, ry + 5, remaining <= AuctionListing.SNIPE_WINDOW_MILLIS ? C_URGENT : C_TEXT, false);
                g.m_280614_(this.f_96547_, Component.m_237113_(this.f_96547_.m_92834_(row.sellerName(), COL_SELLER_W)),
                        left + COL_SELLER, ry + 5, C_DIM, false);
            }
        }

        // Minimum bid hint for the selection.
        AuctionDataPacket.Row sel = selectedRow();
        if (sel != null) {
            // The same value the bid box was prefilled with, shown with the currency name.
            long min = minimumBid(sel);
            Component hint = Component.m_237110_("globalshop.auction.minimum",
                    MoneyFormat.formatWithName(min));
            g.m_280614_(this.f_96547_, hint, left + 6, top + WIN_H - 34, C_DIM, false);
        }
    }

    // ── Sell panel ────────────────────────────────────────────────────────

    private void drawCreate(GuiGraphics g) {
        g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.auction.create.title"),
                left + 130, top + 36, C_TITLE, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.auction.create.note"),
                left + 130, top + 48, C_DIM, false);

        // Each label is drawn 4 px below its box's y, and label adds 4 more, so the start label's
        // text is at top + 68.
        label(g, "globalshop.auction.create.start", top + 60 + 4);
        label(g, "globalshop.auction.create.increment", top + 84 + 4);
        label(g, "globalshop.auction.create.buyout", top + 108 + 4);
        label(g, "globalshop.auction.create.minutes", top + 132 + 4);

        // Item-in-hand readout.
        ItemStack held = f_96541_ != null && f_96541_.f_91074_ != null
                ? f_96541_.f_91074_.m_21205_() : ItemStack.f_41583_;
        // For the m_41619_ case, the empty_hand text is drawn in C_URGENT and no icon is drawn.
        Component heldText = held.m_41619_()
                ? Component.m_237115_("globalshop.auction.create.empty_hand")
                : Component.m_237110_("globalshop.auction.create.in_hand",
                held.m_41786_(), held.m_41613_());
        g.m_280614_(this.f_96547_, heldText, left + 130, top + 186, held.m_41619_() ? C_URGENT : C_TEXT, false);
        if (!held.m_41619_()) g.m_280480_(held, left + 108, top + 182);
    }

    private void label(GuiGraphics g, String key, int y) {
        Component c = Component.m_237115_(key);
        // Right-aligned so the text ends 6 px left of the input column at x 130.
        g.m_280614_(this.f_96547_, c, left + 130 - this.f_96547_.m_92852_(c) - 6, y + 4, C_DIM, false);
    }

    private void drawToast(GuiGraphics g) {
        // Clears the toast once it expires, so later frames return at the null check.
        if (toast == null || System.currentTimeMillis() > toastUntil) { toast = null; return; }
        // Width is the text plus 12 px of padding on each side, centred in the window on a 28 px
        // tall band around the vertical middle.
        int tw = this.f_96547_.m_92852_(toast) + 24;
        int tx = left + (WIN_W - tw) / 2;
        int ty = top + WIN_H / 2 - 14;
        g.m_280509_(tx, ty, tx + tw, ty + 28, 0xF0203010);
        g.m_280637_(tx, ty, tw, 28, 0xFF7FD07F);
        g.m_280653_(this.f_96547_, toast, left + WIN_W / 2, ty + 10, 0xFF9CFF9C);
    }

    @Override
    public boolean m_7043_() { return false; }

    /** Fresh authoritative data arrived. */
    public void accept(AuctionDataPacket data) {
        // Clamps against ClientAuction's current rows. For example, if page was 3 and only 2 pages
        // remain, page becomes 1.
        page = Math.min(page, pageCount() - 1);
        // Drops the selection if its auction is gone, so minimumBid is never computed for a stale
        // row.
        if (selected != null && ClientAuction.rowById(selected) == null) selected = null;
        refreshWidgets();
    }

    /** A per-auction delta arrived; just repaint. */
    public void acceptUpdate() {
        // Re-runs refreshWidgets, which can refill an empty bid box for the selected row.
        refreshWidgets();
    }

    public void showToast(AuctionToastPacket packet) {
        toast = packet.message();
        // The toast stays for 4000 ms of wall-clock time, and a newer toast replaces the current
        // one.
        toastUntil = System.currentTimeMillis() + 4000;
    }
}
