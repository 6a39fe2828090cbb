/*
 * Shows the mails from a MailboxDataPacket in a fixed-size window, ROWS_PER_PAGE rows at a time,
 * and turns left or right clicks on a row into a MailboxActionPacket for the server. The m_7856_
 * override fixes the window's corner in left and top and builds the paging buttons. Drawing,
 * hit-testing and paging all read those fields and the shared page index, so they use the same row
 * geometry. The mail list is kept as received and is not changed here, so a claim or delete does
 * not alter this screen's rows.
 */
package com.example.globalshop.core.social.client;

import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.social.net.MailView;
import com.example.globalshop.core.social.net.MailboxActionPacket;
import com.example.globalshop.core.social.net.MailboxDataPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The mailbox: one row per mail (icon, what it is, where it came from, when
 * it expires). Left click claims, right click deletes; both are sent to the
 * server.
 *
 * A lapsed mail still has a row, drawn greyed out.
 */
public class MailboxScreen extends Screen {

    private static final int WIN_W = 320;
    private static final int WIN_H = 230;
    private static final int ROWS_PER_PAGE = 11;
    private static final int ROW_H = 12;

    private static final int HEADER_Y = 34;
    private static final int FIRST_ROW_Y = 48;
    private static final int LEGEND_Y = 194;
    /**
     * With WIN_H of 230 this is 206; the 18-pixel-tall footer buttons end at 224, leaving 6 pixels
     * below them.
     */
    private static final int FOOTER_Y = WIN_H - 24;

    private static final int PAD = 10;
    private static final int ICON_DX = PAD;
    /**
     * The text column starts 22 pixels right of the icon column, leaving room for the item icon
     * drawn at ICON_DX.
     */
    private static final int TEXT_DX = PAD + 22;
    private static final int RIGHT_X = WIN_W - PAD;

    /**
     * Shared by drawing, hit-testing and paging; index page * ROWS_PER_PAGE + row selects a mail.
     */
    private final List<MailView> mails;
    private int page;
    private int left;
    private int top;
    private Button prevButton;
    private Button nextButton;

    public MailboxScreen(MailboxDataPacket data) {
        super(Component.m_237115_("globalshop.mail.title"));
        this.mails = data.mails();
    }

    /**
     * Rounds up and never returns less than one, so an empty mailbox still shows page 1 of 1. For
     * example, 23 mails give (23 + 10) / 11 = 3 pages.
     */
    private int pageCount() {
        return Math.max(1, (mails.size() + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE);
    }

    @Override
    protected void m_7856_() {
        // Places the window's corner halfway into the slack between f_96543_ / f_96544_ and the
        // window size; every later coordinate is offset from left and top.
        left = (f_96543_ - WIN_W) / 2;
        top = (f_96544_ - WIN_H) / 2;

        int footerY = top + FOOTER_Y;

        prevButton = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> turnPage(-1))
                .m_252987_(left + PAD, footerY, 20, 18).m_253136_());
        nextButton = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> turnPage(1))
                .m_252987_(left + PAD + 24, footerY, 20, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(left + WIN_W - PAD - 60, footerY, 60, 18).m_253136_());

        // Must run after both buttons exist, because it writes their f_93623_ flags.
        updatePaging();
    }

    private void turnPage(int delta) {
        // Clamps into 0 .. pageCount() - 1, so on a 3-page list, page 2 plus 1 stays at 2.
        page = Math.max(0, Math.min(pageCount() - 1, page + delta));
        updatePaging();
    }

    private void updatePaging() {
        prevButton.f_93623_ = page > 0;
        nextButton.f_93623_ = page < pageCount() - 1;
    }

    private MailView mailAt(double mouseX, double mouseY) {
        // Converts the mouse into coordinates relative to the first row's top-left. The x range
        // accepted is 0 to WIN_W - 2 * PAD, which is 300 pixels.
        int rx = (int) mouseX - left - PAD;
        int ry = (int) mouseY - top - FIRST_ROW_Y;
        if (rx < 0 || rx > WIN_W - PAD * 2 || ry < 0) {
            return null;
        }
        // Each row is ROW_H tall, so ry = 30 gives row 2; on page 1 that is mail index 11 + 2 =
        // 13. Below the last mail, or past the page's rows, null is returned.
        int row = ry / ROW_H;
        if (row >= ROWS_PER_PAGE) {
            return null;
        }
        int index = page * ROWS_PER_PAGE + row;
        return index < mails.size() ? mails.get(index) : null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        MailView hit = mailAt(mouseX, mouseY);
        // Only buttons 0 and 1 on a mail row are consumed; the boolean is true for button 1, which
        // requests a delete. Anything else falls through to the default handling.
        if (hit != null && (button == 0 || button == 1)) {
            // Left click claims, right click deletes; the server carries it out.
            ModNetwork.sendToServer(new MailboxActionPacket(hit.id(), button == 1));
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(left, top, left + WIN_W, top + WIN_H, 0xF0101010);
        g.m_280637_(left, top, WIN_W, WIN_H, 0xFF7A7A7A);

        g.m_280653_(f_96547_, f_96539_, left + WIN_W / 2, top + 8, 0xFFFFD54F);
        g.m_280653_(f_96547_, Component.m_237115_("globalshop.mail.subtitle"),
                left + WIN_W / 2, top + 20, 0xFF9E9E9E);

        Component what = Component.m_237115_("globalshop.mail.what");
        g.m_280614_(f_96547_, what, left + TEXT_DX, top + HEADER_Y, 0xFFBDBDBD, false);
        Component expiry = Component.m_237115_("globalshop.mail.expiry");
        g.m_280614_(f_96547_, expiry, left + RIGHT_X - f_96547_.m_92852_(expiry), top + HEADER_Y, 0xFFBDBDBD, false);
        g.m_280509_(left + PAD, top + HEADER_Y + 10, left + WIN_W - PAD, top + HEADER_Y + 11, 0xFF555555);

        if (mails.isEmpty()) {
            g.m_280653_(f_96547_, Component.m_237115_("globalshop.mail.empty"),
                    left + WIN_W / 2, top + FIRST_ROW_Y + 8, 0xFF9E9E9E);
        }

        // One timestamp for the whole frame, so every row's lapsed check and day count agree.
        long now = System.currentTimeMillis();
        int start = page * ROWS_PER_PAGE;
        for (int i = 0; i < ROWS_PER_PAGE && start + i < mails.size(); i++) {
            MailView mail = mails.get(start + i);
            int rowY = top + FIRST_ROW_Y + i * ROW_H;
            boolean lapsed = mail.expiredAt(now);
            int mailCol = lapsed ? 0xFF6E6E6E : 0xFFEEEEEE;

            g.m_280480_(mail.display(), left + ICON_DX, rowY - 4);

            Component line = Component.m_237110_("globalshop.mail.line",
                    mail.totalCount(), mail.display().m_41786_(), Component.m_237115_(mail.sourceKey()));
            // Days left are truncated by integer division, so 1.9 days shows as 1; Math.max keeps
            // the count from going negative.
            Component when = lapsed
                    ? Component.m_237115_("globalshop.mail.lapsed")
                    : Component.m_237110_("globalshop.mail.left",
                            Math.max(0L, (mail.expiresAt() - now) / 86400000L));
            int whenCol = lapsed ? 0xFFFF5555 : 0xFF9E9E9E;
            int whenW = f_96547_.m_92852_(when);

            // The mail is what matters; the clock is what must never be cut off.
            int lineBudget = WIN_W - PAD * 2 - 22 - whenW - 6;
            // The budget is 272 - whenW pixels, so a 40-pixel expiry leaves 232 for the mail line,
            // with a floor of 16 so something always shows.
            g.m_280614_(f_96547_, Component.m_237113_(f_96547_.m_92834_(line.getString(),
                    Math.max(16, lineBudget))), left + TEXT_DX, rowY, mailCol, false);
            g.m_280614_(f_96547_, when, left + RIGHT_X - whenW, rowY, whenCol, false);
        }

        g.m_280509_(left + PAD, top + LEGEND_Y - 7, left + WIN_W - PAD, top + LEGEND_Y - 6, 0xFF555555);
        Component claim = Component.m_237115_("globalshop.mail.legend.claim");
        Component delete = Component.m_237115_("globalshop.mail.legend.delete");
        int legendGap = 28;
        int legendWidth = f_96547_.m_92852_(claim) + legendGap + f_96547_.m_92852_(delete);
        // Measures both legend labels plus the 28-pixel gap and centres the pair as one block in
        // the window.
        int legendLeft = left + (WIN_W - legendWidth) / 2;
        g.m_280614_(f_96547_, claim, legendLeft, top + LEGEND_Y, 0xFF3FBF3F, false);
        g.m_280614_(f_96547_, delete, legendLeft + f_96547_.m_92852_(claim) + legendGap, top + LEGEND_Y, 0xFFFF5555,
                false);

        // The int addition happens before the string join, so page 1 reads as "2 / 3", not "11 /
        // 3".
        g.m_280614_(f_96547_, Component.m_237113_(page + 1 + " / " + pageCount()),
                left + PAD + 50, top + FOOTER_Y + 5, 0xFFBDBDBD, false);

        if (f_96541_ != null) {
            // Uses the same hit-test as clicks, so the tooltip always matches the row a click
            // would act on.
            MailView hovered = mailAt(mouseX, mouseY);
            if (hovered != null) {
                List<Component> tip = new ArrayList<>();
                tip.add(hovered.display().m_41786_());
                tip.add(Component.m_237110_("globalshop.mail.total", hovered.totalCount()));
                g.m_280677_(f_96547_, tip, hovered.display().m_150921_(), mouseX, mouseY);
            }
        }

        // Called last, so anything it draws sits above the panel and rows.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
