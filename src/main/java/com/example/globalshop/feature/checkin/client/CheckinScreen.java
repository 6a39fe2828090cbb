/*
 * Draws the weekly check-in calendar from a CheckinDataPacket snapshot handed in at construction
 * and turns clicks on collectable rows into collect packets. Rows are laid out from LIST_Y in
 * ROW_H steps, and rowAt maps the cursor back to a day index using the same geometry. Both the
 * click handler and the drawing loop use rowAt, so a click always hits the row shown as
 * highlighted. The left and top fields are set when the window is laid out, and rowAt and the
 * drawing code depend on them.
 */
package com.example.globalshop.feature.checkin.client;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.checkin.CheckinService;
import com.example.globalshop.feature.checkin.net.CheckinActionPacket;
import com.example.globalshop.feature.checkin.net.CheckinDataPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The check-in window: a fixed seven-day weekly calendar with localized day names,
 * numeric rewards, and colour-coded status. Collectible rows are mouse interactive
 * and show a hover highlight; clicking sends a check-in action carrying the day.
 */
public class CheckinScreen extends Screen {

    /**
     * Fixed window size in pixels; the window is centred from these, and the close button sits 24
     * pixels above the bottom edge.
     */
    private static final int WIN_W = 264;
    private static final int WIN_H = 186;
    private static final int ROW_H = 18;
    /**
     * Rows start 40 pixels below the window top, clearing the title at 8 and the balance line at
     * 22.
     */
    private static final int LIST_Y = 40;

    private static final int C_TITLE = 0xFFFFD54F;
    private static final int C_TEXT = 0xFFEEEEEE;
    private static final int C_DIM = 0xFF808080;
    private static final int C_MONEY = 0xFFFFD700;
    /** Today's row tint. */
    private static final int C_TODAY = 0xFF7FD07F;
    /** Missed-day tint (claimable late for a fee). */
    private static final int C_MISSED = 0xFFFF9E9E;

    /**
     * Colours are ARGB, so the high byte is alpha; 0xF0 makes the panel nearly opaque.
     */
    private static final int C_PANEL = 0xF0121218;

    /**
     * The screen never refreshes this itself, so statuses stay as they were when the packet
     * arrived.
     */
    private final CheckinDataPacket data;
    private int left;
    private int top;

    public CheckinScreen(CheckinDataPacket data) {
        super(Component.m_237115_("globalshop.checkin.window"));
        this.data = data;
    }

    @Override
    protected void m_7856_() {
        this.left = (this.f_96543_ - WIN_W) / 2;
        this.top = (this.f_96544_ - WIN_H) / 2;

        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.checkin.close"), b -> m_7379_())
            .m_252987_(left + 8, top + WIN_H - 24, WIN_W - 16, 18).m_253136_());
    }

    /** Returns the day under the cursor, or -1 when it is not over a row. */
    private int rowAt(double mouseX, double mouseY) {
        // Example: with top 100, a mouse y of 160 gives relY 20, index 1 and therefore day 2.
        int relY = (int) mouseY - top - LIST_Y;
        if (mouseX < left + 8 || mouseX > left + WIN_W - 8 || relY < 0) return -1;
        int index = relY / ROW_H;
        // No bottom bound is checked above, so this cut-off handles the area below the seventh row
        // (relY 126 and up).
        return index < CheckinService.DAYS ? index + 1 : -1;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int day = rowAt(mouseX, mouseY);
            // Only the client snapshot's flag is checked here; the packet carries just the action
            // and the day number.
            if (day > 0 && data.collectable(day)) {
                // Ask the server to claim the clicked day.
                ModNetwork.sendToServer(new CheckinActionPacket(CheckinActionPacket.COLLECT, day));
                // Returning true consumes the click, so the superclass handler never sees it.
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(left, top, left + WIN_W, top + WIN_H, C_PANEL);
        g.m_280637_(left, top, WIN_W, WIN_H, 0xFF7A7A7A);

        g.m_280653_(this.f_96547_, this.f_96539_, left + WIN_W / 2, top + 8, C_TITLE);
        g.m_280653_(this.f_96547_, Component.m_237110_("globalshop.checkin.balance",
            MoneyFormat.formatWithName(data.balance())), left + WIN_W / 2, top + 22, C_MONEY);

        int hovered = rowAt(mouseX, mouseY);
        for (int day = 1; day <= CheckinService.DAYS; day++) {
            int y = top + LIST_Y + (day - 1) * ROW_H;
            boolean claimed = data.claimed(day);
            boolean isToday = day == data.today();
            boolean missed = day < data.today() && !claimed;
            boolean collectable = data.collectable(day);

            if (collectable) {
                // The hovered collectable row gets a stronger, yellow-tinted fill; both fills are
                // translucent.
                int bg = hovered == day ? 0x50FFD54F : 0x28FFFFFF;
                g.m_280509_(left + 8, y - 1, left + WIN_W - 8, y + ROW_H - 3, bg);
            }

            // Claimed wins over every other state; an unclaimed future day falls through to dim.
            int dayColour = claimed ? C_DIM : (isToday ? C_TODAY : (missed ? C_MISSED : C_DIM));
            g.m_280614_(this.f_96547_, Component.m_237115_("globalshop.checkin.day" + day), left + 12, y + 4, dayColour, false);

            // This column shows the full reward even for missed days; the half make-up reward
            // appears only in the state text.
            g.m_280614_(this.f_96547_, Component.m_237113_(MoneyFormat.formatWithName(data.reward(day))),
                left + 74, y + 4, claimed ? C_DIM : C_MONEY, false);

            Component state;
            if (claimed) {
                state = Component.m_237115_(data.madeUp(day) ? "globalshop.checkin.state.made_up" : "globalshop.checkin.state.claimed");
            } else if (isToday) {
                state = Component.m_237115_("globalshop.checkin.state.today");
            } else if (missed) {
                state = Component.m_237110_("globalshop.checkin.state.missed",
                    MoneyFormat.formatWithName(data.makeupCost()), MoneyFormat.formatWithName(data.makeUpReward(day)));
            } else {
                state = Component.m_237115_("globalshop.checkin.state.future");
            }
            g.m_280614_(this.f_96547_, state, left + 148, y + 4, dayColour, false);
        }

        // The superclass draws last, so the close button appears on top of the panel.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
