/*
 * Shows a server-built leaderboard as pages of eleven rows by slicing the received list at the
 * current page index, without asking the server for more data. The constructor captures the rows
 * and build time from a RankingDataPacket. m_7856_ lays out a 300×230 window centred by its
 * arithmetic, adds three footer buttons and then syncs paging state. turnPage clamps the page and
 * re-syncs, while m_88315_ draws the frame, title, an age line derived from builtAt, the column
 * headers, the current slice and a "page / count" label. m_7856_ must run before turnPage or
 * updatePaging, because both read the button fields it assigns.
 */
package com.example.globalshop.feature.ranking.client;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.feature.ranking.net.RankingDataPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Paged balance leaderboard. Rows are pre-sorted and pre-capped by the
 * server (RankingService), so this screen only slices pages out of a
 * fixed-size list; it never re-queries. "Age" in the subtitle lets the player
 * see how stale the cached numbers are.
 */
public class RankingScreen extends Screen {

    /**
     * Layout is measured from the window's top-left corner; BALANCE_RIGHT_DX is the x offset where
     * balances end, 10 px inside the 300 px right edge.
     */
    private static final int WIN_W = 300;
    private static final int WIN_H = 230;
    /**
     * Eleven rows of 12 px take 132 px, so rows starting at y 48 end at 180, above the footer row
     * at 230 - 24 = 206.
     */
    private static final int ROWS_PER_PAGE = 11;
    private static final int ROW_H = 12;
    private static final int HEADER_Y = 34;
    private static final int FIRST_ROW_Y = 48;
    private static final int PAD = 10;
    private static final int BALANCE_RIGHT_DX = 290;

    private final List<RankingDataPacket.Row> rows;
    private final long builtAt;
    /**
     * Zero-based; turnPage keeps it within 0 to pageCount() - 1.
     */
    private int page;

    private int left;
    private int top;
    private Button prevButton;
    private Button nextButton;

    public RankingScreen(RankingDataPacket data) {
        super(Component.m_237115_("globalshop.ranking.title"));
        // The packet's rows are already an unmodifiable list, so the screen keeps it as is rather
        // than copying.
        this.rows = data.rows();
        this.builtAt = data.builtAt();
    }

    /**
     * Ceiling division with a floor of 1: 22 rows give (22 + 10) / 11 = 2 pages, 23 give 3, and an
     * empty list still gives 1, so the clamp in turnPage stays at page 0.
     */
    private int pageCount() {
        return Math.max(1, (rows.size() + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE);
    }

    @Override
    protected void m_7856_() {
        left = (f_96543_ - WIN_W) / 2;
        top = (f_96544_ - WIN_H) / 2;

        // The footer row sits 24 px above the bottom edge and holds the 18 px high buttons.
        int footerY = top + WIN_H - 24;
        prevButton = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> turnPage(-1))
            .m_252987_(left + PAD, footerY, 20, 18).m_253136_());
        nextButton = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> turnPage(1))
            .m_252987_(left + PAD + 24, footerY, 20, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
            .m_252987_(left + WIN_W - PAD - 60, footerY, 60, 18).m_253136_());
        // Has to come after both buttons are created, since updatePaging writes to them.
        updatePaging();
    }

    private void turnPage(int delta) {
        // The result is clamped on both sides, so going back from page 0 stays at 0 and going
        // forward from the last page stays there.
        page = Math.max(0, Math.min(pageCount() - 1, page + delta));
        updatePaging();
    }

    private void updatePaging() {
        // The flag is set for the back button only when a page precedes this one, and for the
        // forward button only before the last page; with one page both flags are false.
        prevButton.f_93623_ = page > 0;
        nextButton.f_93623_ = page < pageCount() - 1;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(left, top, left + WIN_W, top + WIN_H, 0xF0101010);
        graphics.m_280637_(left, top, WIN_W, WIN_H, 0xFF7A7A7A);

        graphics.m_280653_(f_96547_, f_96539_, left + WIN_W / 2, top + 8, 0xFFFFD54F);

        // Subtitle doubles as the staleness indicator: when these numbers were computed.
        graphics.m_280653_(f_96547_, ageText(), left + WIN_W / 2, top + 20, 0xFF9E9E9E);

        // Column headers: position | player | balance (right aligned).
        graphics.m_280614_(f_96547_, Component.m_237115_("globalshop.ranking.rank"),
            left + PAD, top + HEADER_Y, 0xFFBDBDBD, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("globalshop.ranking.player"),
            left + PAD + 30, top + HEADER_Y, 0xFFBDBDBD, false);
        Component balanceHead = Component.m_237115_("globalshop.ranking.balance");
        graphics.m_280614_(f_96547_, balanceHead,
            left + BALANCE_RIGHT_DX - f_96547_.m_92852_(balanceHead), top + HEADER_Y, 0xFFBDBDBD, false);
        // A 1 px separator line just below the header text.
        graphics.m_280509_(left + PAD, top + HEADER_Y + 10, left + WIN_W - PAD, top + HEADER_Y + 11, 0xFF555555);

        // The loop below draws nothing for an empty list, so this message is the only body content
        // in that case.
        if (rows.isEmpty()) {
            graphics.m_280653_(f_96547_, Component.m_237115_("globalshop.ranking.empty"),
                left + WIN_W / 2, top + FIRST_ROW_Y + 8, 0xFF9E9E9E);
        }

        // The index of the first row in the slice, for example page 2 starts at 22 and shows rows
        // 22 to 32 when that many exist.
        int first = page * ROWS_PER_PAGE;
        for (int i = 0; i < ROWS_PER_PAGE && first + i < rows.size(); i++) {
            RankingDataPacket.Row row = rows.get(first + i);
            int y = top + FIRST_ROW_Y + i * ROW_H;
            // Positions 1 to 3 reuse the gold title colour.
            int nameColor = row.position() <= 3 ? 0xFFFFD54F : 0xFFEEEEEE;

            graphics.m_280056_(f_96547_, "#" + row.position(), left + PAD, y, 0xFF9E9E9E, false);

            // Compact balance on the right; name clipped to whatever width the
            // balance actually occupies.
            Component balance = Component.m_237113_(MoneyFormat.formatCompact(row.balance()));
            int balanceW = f_96547_.m_92852_(balance);
            // The name starts 40 px in, so its budget is 290 minus the balance width minus a 6 px
            // gap minus 40; a 30 px balance leaves 214 px, and the clip width below never drops
            // under 12.
            int nameMax = BALANCE_RIGHT_DX - balanceW - 6 - (PAD + 30);
            graphics.m_280614_(f_96547_,
                Component.m_237113_(f_96547_.m_92834_(row.name(), Math.max(12, nameMax))),
                left + PAD + 30, y, nameColor, false);
            // Subtracting the measured width right-aligns every balance on the same x as the
            // header.
            graphics.m_280614_(f_96547_, balance, left + BALANCE_RIGHT_DX - balanceW, y, 0xFF9BE79B, false);
        }

        Component paging = Component.m_237113_((page + 1) + " / " + pageCount());
        graphics.m_280614_(f_96547_, paging, left + PAD + 50, top + WIN_H - 19, 0xFFBDBDBD, false);

        // Called last so the buttons are drawn over the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** "Updated n min ago" / "Updated just now" indicator. */
    private Component ageText() {
        // Whole minutes, rounded down: 89 s gives 1, anything under 60 s gives 0 and the "now"
        // text, and a builtAt ahead of the client clock is clamped to 0.
        long minutes = Math.max(0L, (System.currentTimeMillis() - builtAt) / 60_000L);
        if (minutes <= 0) {
            return Component.m_237115_("globalshop.ranking.age_now");
        }
        return Component.m_237110_("globalshop.ranking.age", minutes);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
