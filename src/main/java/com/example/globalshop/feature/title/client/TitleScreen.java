/*
 * Shows a fixed-size panel where the player edits a title and sees a live price breakdown before
 * sending it to the server. The screen is built from a TitleDataPacket holding the current title,
 * length limit, per-character prices and balance. Each frame the trimmed input is priced with
 * data.quote, so the preview follows every keystroke without a server round trip. Save and Clear
 * send a TitleActionPacket with the box text, and when fresh data arrives accept swaps in a new
 * TitleScreen while keeping what the player typed.
 */
package com.example.globalshop.feature.title.client;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.title.TitlePricing;
import com.example.globalshop.feature.title.net.TitleActionPacket;
import com.example.globalshop.feature.title.net.TitleDataPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 头衔窗口：显示当前已装备头衔 → {@link EditBox} 输入新头衔 → 实时算价，
 * 可保存 / 清除 / 关闭。
 *
 * <p>价格预览分别按"普通 / 特殊"字符展示数量与单价，并显示总费用、余额、是否买得起、
 * 长度是否合法，以及最终显示名预览。计费通过 {@link TitlePricing} 完成。</p>
 */
public class TitleScreen extends Screen {

    /**
     * Panel size in pixels; left and top are derived from it, and the box width (WIN_W - 16), the
     * button row (WIN_H - 26) and the balance line (WIN_H - 40) are measured from it too.
     */
    private static final int WIN_W = 264;
    private static final int WIN_H = 148;

    private static final int C_TITLE  = 0xFFFFD54F;
    private static final int C_TEXT   = 0xFFEEEEEE;
    private static final int C_DIM    = 0xFF9E9E9E;
    private static final int C_MONEY  = 0xFFFFD700;
    private static final int C_BAD    = 0xFFFF5555;
    private static final int C_GOOD   = 0xFF7FD07F;
    private static final int C_PANEL  = 0xF0121218;

    private final TitleDataPacket data;
    private int left, top;
    private EditBox textBox;
    private Component hint = Component.m_237119_();

    public TitleScreen(TitleDataPacket data) {
        super(Component.m_237115_("globalshop.title.window"));
        this.data = data;
    }

    @Override
    protected void m_7856_() {
        // Centers the panel: for example with f_96543_ = 427 and f_96544_ = 240, left = (427 -
        // 264) / 2 = 81 and top = (240 - 148) / 2 = 46.
        left = (this.f_96543_  - WIN_W) / 2;
        top  = (this.f_96544_ - WIN_H) / 2;

        textBox = this.m_142416_(
                new EditBox(this.f_96547_, left + 8, top + 48, WIN_W - 16, 18,
                        Component.m_237115_("globalshop.title.field")));
        // Capped at the same MAX_TEXT bound the action packet uses when writing and reading the
        // string.
        textBox.m_94199_(TitleActionPacket.MAX_TEXT);
        textBox.m_94144_(data.title());
        textBox.m_94151_(s -> { hint = Component.m_237119_(); });

        this.m_142416_(
                Button.m_253074_(Component.m_237115_("globalshop.title.save"),
                        b -> send(TitleActionPacket.SET)).m_252987_(left + 8, top + WIN_H - 26, 78, 18).m_253136_());
        this.m_142416_(
                Button.m_253074_(Component.m_237115_("globalshop.title.clear"),
                        b -> send(TitleActionPacket.CLEAR)).m_252987_(left + 92, top + WIN_H - 26, 78, 18).m_253136_());
        this.m_142416_(
                Button.m_253074_(Component.m_237115_("globalshop.title.close"),
                        b -> this.m_7379_()).m_252987_(left + 176, top + WIN_H - 26, 80, 18).m_253136_());
    }

    private void send(int action) {
        ModNetwork.sendToServer(new TitleActionPacket(action, textBox.m_94155_()));
    }

    @Override
    public void m_7379_() {
        super.m_7379_();
    }

    /** 服务端数据刷新后，用新数据重建窗口。 */
    public void accept(TitleDataPacket fresh) {
        // Keeps an edit in progress: the box is overwritten with the new title only when it still
        // shows the old title or is blank, so a reply to Save or Clear updates the field without
        // discarding other typing.
        String typed = textBox.m_94155_();
        if (typed.equals(this.data.title()) || typed.isBlank()) {
            textBox.m_94144_(fresh.title());
        }
        this.hint = Component.m_237119_();
        if (this.f_96541_ != null) {
            // The replacement screen is opened with the fresh data, then given the old box's text,
            // which by now is either the player's edit or the fresh title from the step above.
            TitleScreen next = new TitleScreen(fresh);
            this.f_96541_.m_91152_(next);
            next.textBox.m_94144_(textBox.m_94155_());
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        this.m_280273_(g);

        g.m_280509_(left, top, left + WIN_W, top + WIN_H, C_PANEL);
        g.m_280637_(left, top, WIN_W, WIN_H, 0xFF7A7A7A);

        // 标题
        g.m_280653_(this.f_96547_, this.f_96539_,
                left + WIN_W / 2, top + 8, C_TITLE);

        // 当前已装备头衔（带前缀预览）
        Component current = data.title().isEmpty()
                ? Component.m_237115_("globalshop.title.none")
                : Component.m_237113_("[" + data.title() + "]");
        g.m_280653_(this.f_96547_,
                Component.m_237110_("globalshop.title.current", current),
                left + WIN_W / 2, top + 24,
                data.title().isEmpty() ? C_DIM : C_TEXT);

        // 输入区提示
        g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.title.hint"),
                left + 8, top + 36, C_DIM, false);

        // ===== 价格预览（普通 / 特殊 分项 + 总费用 + 预览）=====
        int y = top + 74;
        // Trimmed before pricing, so leading or trailing spaces are neither charged nor shown in
        // the preview; the quote is computed even for empty input but only read in the else
        // branch.
        String typed = textBox.m_94155_().trim();
        TitlePricing.Quote q = data.quote(typed);
        if (typed.isEmpty()) {
            g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.title.enter_something"),
                    left + 8, y, C_DIM, false);
        } else {
            Component breakdown = Component.m_237110_("globalshop.title.breakdown",
                    q.ordinary(), MoneyFormat.formatCompact(data.ordinaryPrice()),
                    q.special(), MoneyFormat.formatCompact(data.specialPrice()));
            g.m_280614_(this.f_96547_, breakdown, left + 8, y, C_TEXT, false);

            // Boundaries: a length equal to maxLength still passes, and a total equal to the
            // balance counts as affordable, e.g. total 500 with balance 500 gives canBuy true.
            boolean tooLong = q.length() > data.maxLength();
            boolean canBuy  = q.total() <= data.balance();
            // 总费用（买得起=金，买不起=红）
            g.m_280614_(this.f_96547_,
                    Component.m_237110_("globalshop.title.cost", MoneyFormat.formatWithName(q.total())),
                    left + 8, y + 12, canBuy ? C_MONEY : C_BAD, false);

            // Only one status line is drawn and length is checked first, so an over-long title
            // that is also too expensive reports only the length error.
            if (tooLong) {
                g.m_280614_(this.f_96547_, Component.m_237110_("globalshop.title.too_long", data.maxLength()),
                        left + 8, y + 24, C_BAD, false);
            } else if (!canBuy) {
                g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.title.too_poor"),
                        left + 8, y + 24, C_BAD, false);
            } else {
                g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.title.affordable"),
                        left + 8, y + 24, C_GOOD, false);
            }
            // 预览：[头衔] 玩家名
            g.m_280653_(this.f_96547_,
                    Component.m_237113_("[" + typed + "] " + playerName()),
                    left + WIN_W / 2, y + 38, C_TEXT);
        }

        // 余额
        g.m_280614_(this.f_96547_,
                Component.m_237110_("globalshop.title.balance", MoneyFormat.formatWithName(data.balance())),
                left + 8, top + WIN_H - 40, C_DIM, false);

        super.m_88315_(g, mx, my, partial);
    }

    /**
     * Returns an empty name when either f_96541_ or its f_91074_ is null, so the preview then
     * shows only the bracketed title and a trailing space.
     */
    private String playerName() {
        return this.f_96541_ != null && this.f_96541_.f_91074_ != null
                ? this.f_96541_.f_91074_.m_36316_().getName() : "";
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
