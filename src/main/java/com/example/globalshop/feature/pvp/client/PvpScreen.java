/*
 * Client window that shows a PvP state snapshot from the server and turns clicks into action
 * packets. Init centres the window and resets the page. Drawing and hit testing share the same
 * layout constants, so the rows drawn by drawCandidates are the rows that nameAt and the click
 * handler resolve. The snapshot is only read here: buttons and clicks send a PvpActionPacket, and
 * the screen's own state is just the window origin and the current page.
 */
package com.example.globalshop.feature.pvp.client;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.pvp.net.PvpActionPacket;
import com.example.globalshop.feature.pvp.net.PvpDataPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** PvP 系统主窗口。 */
public class PvpScreen extends Screen {

    /**
     * Window size in pixels. The list column spans the left half (x from left+8 to left+WIN_W/2-8)
     * and the duel status sits in the right half.
     */
    private static final int WIN_W = 300;
    private static final int WIN_H = 212;
    private static final int ROW_H = 14;
    /**
     * LIST_Y is the list's top offset from top. With PAGE_SIZE rows of ROW_H, the list covers
     * top+92 to top+176, and the page buttons sit 4 px below at top+180.
     */
    private static final int LIST_Y = 92;
    private static final int PAGE_SIZE = 6;

    /**
     * ARGB colours; the F0 alpha of C_PANEL leaves the panel slightly translucent.
     */
    private static final int C_TITLE = 0xFFFFD54F;
    private static final int C_TEXT = 0xFFEEEEEE;
    private static final int C_DIM = 0xFF9E9E9E;
    private static final int C_GOOD = 0xFF7FD07F;
    private static final int C_BAD = 0xFFFF9E9E;
    private static final int C_MONEY = 0xFFFFD700;
    private static final int C_PANEL = 0xF0121218;

    /**
     * Snapshot this screen was built with; the toggle label, the list and the duel column all read
     * from it.
     */
    private final PvpDataPacket data;
    /**
     * Window origin, set in init from the screen size and used by every draw and hit test.
     */
    private int left;
    private int top;
    /**
     * Zero-based page index into the candidates list, kept within 0..pageCount()-1 by turnPage.
     */
    private int page;

    public PvpScreen(PvpDataPacket data) {
        super(Component.m_237115_("globalshop.pvp.window"));
        this.data = data;
    }

    @Override
    protected void m_7856_() {
        // Integer centring: a 427-wide screen gives left = (427-300)/2 = 63.
        left = (this.f_96543_ - WIN_W) / 2;
        top = (this.f_96544_ - WIN_H) / 2;
        // The page goes back to 0 every time init runs, including after a resize.
        page = 0;

        // 顶部：总开关。
        m_142416_(Button.m_253074_(toggleLabel(), b ->
                ModNetwork.sendToServer(new PvpActionPacket(PvpActionPacket.TOGGLE, "")))
                .m_252987_(left + 8, top + 28, WIN_W - 16, 18).m_253136_());

        // 列表翻页。
        int footY = top + LIST_Y + PAGE_SIZE * ROW_H + 4; // 越过列表下边距
        // Paging is handled locally; no packet is sent.
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> turnPage(-1))
                .m_252987_(left + 8, footY, 16, 14).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> turnPage(1))
                .m_252987_(left + WIN_W / 2 - 24, footY, 16, 14).m_253136_());

        // 底部：关闭。
        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.pvp.close"),
                b -> m_7379_()).m_252987_(left + 8, top + WIN_H - 24, WIN_W - 16, 18).m_253136_());
    }

    /**
     * The label is built once in init from data.willing(), so it shows the snapshot's state, not
     * the result of the click.
     */
    private Component toggleLabel() {
        return Component.m_237110_("globalshop.pvp.toggle", Component.m_237115_(
                data.willing() ? "globalshop.pvp.state_on" : "globalshop.pvp.state_off"));
    }

    private void turnPage(int delta) {
        // Clamps the new page: with 3 pages, page 2 plus 1 stays at 2, and page 0 minus 1 stays at
        // 0.
        page = Math.max(0, Math.min(pageCount() - 1, page + delta));
    }

    private int pageCount() {
        // Ceiling division with at least one page: 13 names give (13+5)/6 = 3 pages, and 0 names
        // give 1.
        return Math.max(1, (data.candidates().size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private List<String> pageNames() {
        List<String> all = data.candidates();
        // Both bounds are clamped to the size so subList cannot throw. The result is a view of the
        // snapshot's list.
        int from = Math.min(page * PAGE_SIZE, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        return all.subList(from, to);
    }

    /** @return 命中的列表行索引，未命中返回 -1。 */
    private int nameAt(double mouseX, double mouseY) {
        // The hit box is the left column. There is no explicit lower y bound because rows past the
        // last name on the page are rejected by the size check.
        int x0 = left + 8;
        int x1 = left + WIN_W / 2 - 8;
        int y0 = top + LIST_Y;
        if (mouseX < x0 || mouseX > x1 || mouseY < y0) {
            return -1;
        }
        // The truncating cast picks the row: a mouseY 30 px below the list top gives row 2. The
        // index is relative to the current page.
        int row = (int) ((mouseY - y0) / ROW_H);
        if (row >= pageNames().size()) {
            return -1;
        }
        return row;
    }

    private boolean overEnd(double mouseX, double mouseY) {
        int x = left + WIN_W / 2 + 6;
        // Same y as the end label drawn by drawDuel (top+86). A hit accepts mouseY from top+84 to
        // top+100 at any x from the right column's start.
        int y = top + 60 + ROW_H * 2 - 2; // 「end」文字所在行
        // The end target is only active while an opponent is shown.
        return !data.opponentName().isEmpty()
                && mouseX >= x && mouseY >= y - 2 && mouseY <= y + ROW_H;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons and missed clicks go to super.
        if (button == 0) {
            int row = nameAt(mouseX, mouseY);
            // A challenge needs the viewer to be willing and not in a duel. The name is taken from
            // the current page because row is page-relative.
            if (row >= 0 && data.willing() && data.opponentName().isEmpty()) {
                List<String> names = pageNames();
                ModNetwork.sendToServer(new PvpActionPacket(PvpActionPacket.CHALLENGE, names.get(row)));
                return true;
            }
            if (overEnd(mouseX, mouseY)) {
                ModNetwork.sendToServer(new PvpActionPacket(PvpActionPacket.END, ""));
                return true;
            }
        }
        // Passing the click on lets the toggle, paging and close buttons receive it.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draw order: background, then panel fill and border, then text, and widgets last via
        // super so the buttons draw on top.
        m_280273_(g);
        g.m_280509_(left, top, left + WIN_W, top + WIN_H, C_PANEL);
        g.m_280637_(left, top, WIN_W, WIN_H, 0xFF7A7A7A);

        // 标题 + 说明。
        g.m_280653_(this.f_96547_, this.f_96539_, left + WIN_W / 2, top + 8, C_TITLE);
        g.m_280653_(this.f_96547_, Component.m_237110_("globalshop.pvp.stake",
                MoneyFormat.formatWithName(data.stake()), data.minPercent(), data.maxPercent()),
                left + WIN_W / 2, top + 50, C_MONEY);
        // Integer percent of the stake: a stake of 1000 with 10 and 30 gives 100 and 300; the
        // division truncates.
        g.m_280653_(this.f_96547_, Component.m_237110_("globalshop.pvp.range",
                MoneyFormat.formatWithName(data.stake() * data.minPercent() / 100),
                MoneyFormat.formatWithName(data.stake() * data.maxPercent() / 100)),
                left + WIN_W / 2, top + 62, C_DIM);

        // 左栏：可选玩家列表。
        g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.pvp.pick"), left + 8, top + LIST_Y - 14, C_DIM, false);
        drawCandidates(g, mouseX, mouseY);

        // 右栏：当前决斗状态。
        drawDuel(g, mouseX, mouseY);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void drawCandidates(GuiGraphics g, int mouseX, int mouseY) {
        // When not willing, a hint replaces the list, so no rows and no hover highlight are drawn.
        if (!data.willing()) {
            g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.pvp.turn_on_first"),
                    left + 10, top + LIST_Y + 2, C_BAD, false);
            return;
        }
        List<String> names = pageNames();
        if (names.isEmpty()) {
            g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.pvp.none"),
                    left + 10, top + LIST_Y + 2, C_DIM, false);
            return;
        }
        int hover = nameAt(mouseX, mouseY);
        for (int i = 0; i < names.size(); i++) {
            int y = top + LIST_Y + i * ROW_H;
            // The row is highlighted only when a click would send a challenge, that is, when there
            // is no current opponent.
            boolean hovered = hover == i && data.opponentName().isEmpty();
            if (hovered) {
                g.m_280509_(left + 8, y - 1, left + WIN_W / 2 - 10, y + ROW_H - 3, 0x50FFD54F);
            }
            g.m_280614_(this.f_96547_, Component.m_237113_(names.get(i)), left + 12, y + 2,
                    hovered ? C_TITLE : C_TEXT, false);
        }
        // 翻页指示。
        Component pageInfo = Component.m_237113_((page + 1) + "/" + pageCount());
        // This sits 3 px below the page buttons' y, between the "<" button (which ends at left+24)
        // and the ">" button.
        int footY = top + LIST_Y + PAGE_SIZE * ROW_H + 7;
        g.m_280614_(this.f_96547_, pageInfo, left + 28, footY, C_DIM, false);
    }

    private void drawDuel(GuiGraphics g, int mouseX, int mouseY) {
        int x = left + WIN_W / 2 + 6;
        int y = top + 60; // 对齐说明行
        if (data.opponentName().isEmpty()) {
            g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.pvp.not_duelling"),
                    x, y + 2, C_DIM, false);
            return;
        }
        g.m_280614_(this.f_96547_, Component.m_237110_("globalshop.pvp.duelling", data.opponentName()),
                x, y, C_TEXT, false);
        // The hover colour uses the same hit test as the click handler, so the highlight marks
        // exactly where END is sent.
        boolean endHover = overEnd(mouseX, mouseY);
        g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.pvp.end"),
                x, y + ROW_H * 2 - 2, endHover ? C_TITLE : C_BAD, false);
    }
}
