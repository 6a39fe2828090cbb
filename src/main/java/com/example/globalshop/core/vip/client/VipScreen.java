/*
 * Client-side VIP panel that draws the player's status from a VipStatusDataPacket and turns button
 * clicks into VipActionPacket codes sent to the server. m_7856_ centres a fixed-size window and
 * builds the buttons with labels taken from the current status, while m_88315_ rereads the status
 * every frame for its text lines. accept swaps in a newer status and relabels the existing
 * buttons, so the panel updates without being rebuilt.
 */
package com.example.globalshop.core.vip.client;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.vip.net.VipActionPacket;
import com.example.globalshop.core.vip.net.VipStatusDataPacket;

import java.util.concurrent.TimeUnit;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The VIP panel: shows the player's standing, the price and term, and the auto-renew setting, with
 * buttons to buy or extend VIP and to toggle auto-renew.
 */
public class VipScreen extends Screen {

    /**
     * Window size in pixels; m_7856_ centres it, so an f_96543_ of 480 and an f_96544_ of 260 give
     * left 120 and top 64.
     */
    private static final int WIN_W = 240;
    private static final int WIN_H = 132;
    private static final int PAD = 12;

    private static final int COLOR_TITLE = 0xFFFFD54F;
    private static final int COLOR_TEXT = 0xFFEEEEEE;
    private static final int COLOR_DIM = 0xFF9E9E9E;
    private static final int COLOR_VIP = 0xFF9600C8;
    private static final int COLOR_OK = 0xFF3FBF3F;

    /**
     * Not final: accept replaces it, and every label and text line is derived from whichever
     * status is current.
     */
    private VipStatusDataPacket status;

    private int left;
    private int top;
    private Button buyButton;
    private Button autoButton;

    public VipScreen(VipStatusDataPacket status) {
        super(Component.m_237115_("globalshop.vip.title"));
        this.status = status;
    }

    /** Accepts a fresh status and updates the button labels in place. Never reopens the panel. */
    public void accept(VipStatusDataPacket fresh) {
        this.status = fresh;
        // Relabelling is skipped while f_96541_ is null; any later m_7856_ builds its labels from
        // the status just stored.
        if (this.f_96541_ != null) {
            refresh();
        }
    }

    @Override
    protected void m_7856_() {
        this.left = (this.f_96543_ - WIN_W) / 2;
        this.top = (this.f_96544_ - WIN_H) / 2;

        // Bottom row: top + 132 - 12 - 14 puts the 20-high button at top + 106, ending six pixels
        // above the panel's lower edge.
        int buttonY = this.top + WIN_H - PAD - 14;
        this.buyButton = this.m_142416_(Button.m_253074_(buyLabel(), b -> send(VipActionPacket.BUY))
                .m_252987_(this.left + PAD, this.top + 74, 100, 20).m_253136_());
        // Starts 108 pixels right of the buy button (its 100 width plus an 8 gap), so with a width
        // of 120 it ends at left + 240.
        this.autoButton = this.m_142416_(Button.m_253074_(autoLabel(), b -> send(VipActionPacket.TOGGLE_AUTO))
                .m_252987_(this.left + PAD + 108, this.top + 74, 120, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> this.m_7379_())
                .m_252987_(this.left + WIN_W - PAD - 60, buttonY, 60, 20).m_253136_());
    }

    private void send(int action) {
        // Only the action code is sent; the button labels change later, when accept receives a
        // fresh status, not at click time.
        ModNetwork.sendToServer(new VipActionPacket(action));
    }

    private void refresh() {
        if (this.buyButton != null) {
            this.buyButton.m_93666_(buyLabel());
        }
        if (this.autoButton != null) {
            this.autoButton.m_93666_(autoLabel());
        }
    }

    private Component buyLabel() {
        return Component.m_237110_(status.active() ? "globalshop.vip.extend" : "globalshop.vip.buy",
                MoneyFormat.formatCompact(status.price()));
    }

    private Component autoLabel() {
        return Component.m_237115_(status.autoRenew()
                ? "globalshop.vip.auto_label_on" : "globalshop.vip.auto_label_off");
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        // Panel body plus a one-pixel border.
        graphics.m_280509_(this.left, this.top, this.left + WIN_W, this.top + WIN_H, 0xF0101010);
        graphics.m_280637_(this.left, this.top, WIN_W, WIN_H, 0xFF7A7A7A);

        graphics.m_280653_(this.f_96547_, this.f_96539_, this.left + WIN_W / 2, this.top + 8, COLOR_TITLE);

        // Current standing.
        Component state = status.active()
                ? Component.m_237110_("globalshop.vip.state_active", leftDays())
                : Component.m_237115_("globalshop.vip.state_none");
        graphics.m_280653_(this.f_96547_, state, this.left + WIN_W / 2, this.top + 28,
                status.active() ? COLOR_VIP : COLOR_DIM);

        // Price and term.
        Component price = Component.m_237110_("globalshop.vip.price_line",
                MoneyFormat.formatWithName(status.price()), status.days());
        graphics.m_280653_(this.f_96547_, price, this.left + WIN_W / 2, this.top + 44, COLOR_TEXT);

        Component auto = Component.m_237110_(status.autoRenew()
                ? "globalshop.vip.auto_note_on" : "globalshop.vip.auto_note_off",
                MoneyFormat.formatCompact(status.price()));
        graphics.m_280653_(this.f_96547_, auto, this.left + WIN_W / 2, this.top + 58, COLOR_DIM);

        // Called last so the buttons are drawn over the panel background painted above.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** Whole days left, rounded up so an hour left reads as "1 day left" rather than "0 days". */
    private long leftDays() {
        // untilMillis is compared against this client's clock. Exactly one day left gives
        // (86,400,000 + 86,399,999) / 86,400,000 = 1, and anything at or past the end reads 0.
        long ms = status.untilMillis() - System.currentTimeMillis();
        if (ms <= 0L) {
            return 0L;
        }
        return (ms + TimeUnit.DAYS.toMillis(1L) - 1L) / TimeUnit.DAYS.toMillis(1L);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
