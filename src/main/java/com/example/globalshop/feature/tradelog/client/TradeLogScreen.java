/*
 * Shows the trade log from a TradeLogDataPacket as a paged table inside a fixed 320x230 panel
 * centred on the screen. m_7856_ computes the panel origin and creates the two paging buttons and
 * a third button, then syncs the paging buttons' flags. m_88315_ redraws the header and the rows
 * of the current page on each call. Both steps read the shared page index, which turnPage keeps
 * inside 0..pageCount()-1.
 */
package com.example.globalshop.feature.tradelog.client;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.client.GuiFormat;
import com.example.globalshop.feature.tradelog.net.TradeLogDataPacket;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Paged trade log, shown as its own Screen with previous/next buttons.
 *
 * Layout is a table (When | What [kind] | Amount). The When column uses
 * {@link GuiFormat#shortTime}.
 */
public class TradeLogScreen extends Screen {

    private static final int WIN_W = 320;
    private static final int WIN_H = 230;
    /**
     * Eleven rows at ROW_H spacing from FIRST_ROW_Y end at top+168, which stays above the footer
     * buttons at top+206.
     */
    private static final int ROWS_PER_PAGE = 11;
    private static final int ROW_H = 12;
    private static final int HEADER_Y = 34;
    private static final int FIRST_ROW_Y = 48;
    private static final int PAD = 10;

    /** Right edge of the right-aligned amount column, relative to {@code left}. */
    private static final int AMOUNT_RIGHT_DX = WIN_W - PAD;

    /**
     * Holds the list the packet returns; the packet stores it through List.copyOf and never
     * changes it afterwards.
     */
    private final List<TradeLogDataPacket.Line> lines;
    /**
     * Zero-based index of the page on screen, changed only through turnPage.
     */
    private int page;
    private int left;
    private int top;
    private Button prevButton;
    private Button nextButton;

    public TradeLogScreen(TradeLogDataPacket data) {
        super(Component.m_237115_("globalshop.log.title"));
        this.lines = data.lines();
    }

    private int pageCount() {
        // Rounds up and never returns less than one: 23 lines give (23+10)/11 = 3 pages, 22 give
        // 2, and an empty log gives 1, so "1 / 1" is shown.
        return Math.max(1, (lines.size() + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE);
    }

    @Override
    protected void m_7856_() {
        // Centres the panel. All later coordinates are offsets from left/top, so they must be set
        // before anything is drawn.
        this.left = (this.f_96543_ - WIN_W) / 2;
        this.top = (this.f_96544_ - WIN_H) / 2;

        // The footer sits 24 px above the panel bottom; the page text at top+WIN_H-19 lines up
        // with it.
        int footerY = this.top + WIN_H - 24;
        this.prevButton = m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> {
            turnPage(-1);
        }).m_252987_(this.left + PAD, footerY, 20, 18).m_253136_());
        this.nextButton = m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> {
            turnPage(1);
        }).m_252987_(this.left + PAD + 24, footerY, 20, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> {
            m_7379_();
        }).m_252987_(this.left + WIN_W - PAD - 60, footerY, 60, 18).m_253136_());

        // Must run after both buttons exist, because updatePaging dereferences them.
        updatePaging();
    }

    private void turnPage(int delta) {
        // Clamps the result. On page 0 a delta of -1 gives max(0, min(last, -1)) = 0, and on the
        // last page +1 stays on the last page.
        page = Math.max(0, Math.min(pageCount() - 1, page + delta));
        updatePaging();
    }

    private void updatePaging() {
        // The flag is true only when an earlier page exists. The next button's flag is true only
        // when a later page exists.
        prevButton.f_93623_ = page > 0;
        nextButton.f_93623_ = page < pageCount() - 1;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(this.left, this.top, this.left + WIN_W, this.top + WIN_H, 0xF0101010);
        graphics.m_280637_(this.left, this.top, WIN_W, WIN_H, 0xFF7A7A7A);

        graphics.m_280653_(this.f_96547_, this.f_96539_, this.left + WIN_W / 2, this.top + 8, 0xFFFFD54F);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("globalshop.log.subtitle"),
                this.left + WIN_W / 2, this.top + 20, 0xFF9E9E9E);

        // Column header row.
        int headerY = this.top + HEADER_Y;
        graphics.m_280614_(this.f_96547_, Component.m_237115_("globalshop.log.when"), this.left + PAD, headerY,
                0xFFBDBDBD, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("globalshop.log.what"), this.left + PAD + 92, headerY,
                0xFFBDBDBD, false);
        Component amountLabel = Component.m_237115_("globalshop.log.amount");
        // Right-aligns the label by starting it one text width left of AMOUNT_RIGHT_DX, matching
        // how row amounts are placed.
        graphics.m_280614_(this.f_96547_, amountLabel,
                this.left + AMOUNT_RIGHT_DX - this.f_96547_.m_92852_(amountLabel), headerY, 0xFFBDBDBD, false);
        graphics.m_280509_(this.left + PAD, headerY + 10, this.left + WIN_W - PAD, headerY + 11, 0xFF555555);

        // Rows: when, what [kind], signed amount.
        if (lines.isEmpty()) {
            // The loop below runs zero times for an empty log, so this message is the only row
            // content.
            graphics.m_280653_(this.f_96547_, Component.m_237115_("globalshop.log.empty"),
                    this.left + WIN_W / 2, this.top + FIRST_ROW_Y + 8, 0xFF9E9E9E);
        }
        // Index of the first line on this page; the loop also stops at lines.size(), so the last
        // page can be short.
        int first = page * ROWS_PER_PAGE;
        for (int i = 0; i < ROWS_PER_PAGE && first + i < lines.size(); i++) {
            TradeLogDataPacket.Line line = lines.get(first + i);
            int rowY = this.top + FIRST_ROW_Y + i * ROW_H;
            // Seller and buyer rows get different colours, and the same colour is used for both
            // the text and the amount.
            int rowColor = line.wasSeller() ? 0xFF9BE79B : 0xFFFF9E9E;
            String signedAmount = (line.wasSeller() ? "+" : "-")
                    + MoneyFormat.formatCompact(line.total());

            Component when = Component.m_237113_(GuiFormat.shortTime(line.timestamp()));
            graphics.m_280614_(this.f_96547_, when, this.left + PAD, rowY, 0xFF9E9E9E, false);

            Component what = line.wasSeller()
                    ? Component.m_237110_("globalshop.log.sold_to", line.quantity(), line.itemName(),
                            line.counterparty())
                    : Component.m_237110_("globalshop.log.bought_from", line.quantity(), line.itemName(),
                            line.counterparty());
            // Server-shop purchases use a key that takes no counterparty, since build leaves the
            // counterparty empty for that kind.
            if ("SERVER_SHOP".equals(line.kind())) {
                what = line.wasSeller()
                        ? Component.m_237110_("globalshop.log.sold_to", line.quantity(), line.itemName(),
                                line.counterparty())
                        : Component.m_237110_("globalshop.log.bought_server", line.quantity(), line.itemName());
            }
            // Builds the key from the lower-cased kind, e.g. SERVER_SHOP becomes
            // globalshop.logtype.server_shop. Locale.ROOT keeps the key independent of the default
            // locale's case rules.
            String kindTag = Component.m_237115_("globalshop.logtype."
                    + line.kind().toLowerCase(Locale.ROOT)).getString();

            Component amount = Component.m_237113_(signedAmount);
            int amountWidth = this.f_96547_.m_92852_(amount);
            // Width left for the clipped text. Example: with a 30 px amount and a 40 px tag,
            // 310-30-6-10-92-40 = 132. The text then starts at left+102, and the tag ends at
            // left+274, 6 px before the amount at left+280.
            int whatMaxWidth = AMOUNT_RIGHT_DX - amountWidth - 6 - PAD - 92
                    - this.f_96547_.m_92895_(" [" + kindTag + "]");
            // Math.max keeps at least 8 px of text when a wide amount and tag leave no room. The
            // tag is appended after clipping, so it is never cut.
            String clipped = this.f_96547_.m_92834_(what.getString(), Math.max(8, whatMaxWidth));
            Component whatComponent = Component.m_237113_(clipped)
                    .m_7220_(Component.m_237113_(" [" + kindTag + "]"));
            graphics.m_280614_(this.f_96547_, whatComponent, this.left + PAD + 92, rowY, rowColor, false);
            graphics.m_280614_(this.f_96547_, amount, this.left + AMOUNT_RIGHT_DX - amountWidth, rowY, rowColor,
                    false);
        }

        // Page indicator, right of the paging buttons.
        String pageText = (page + 1) + " / " + pageCount();
        graphics.m_280614_(this.f_96547_, Component.m_237113_(pageText),
                this.left + PAD + 50, this.top + WIN_H - 19, 0xFFBDBDBD, false);

        // Runs after the panel fill, so the fill does not cover what the super call draws.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
