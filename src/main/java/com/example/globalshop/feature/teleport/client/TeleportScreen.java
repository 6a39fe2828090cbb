/*
 * Client-side menu that renders a fixed snapshot from a TeleportDataPacket and turns clicks into
 * numeric action codes sent to the server as TeleportActionPacket. The window position is worked
 * out once from the screen size, and every hit test (nameAt, overRequestActions) repeats the same
 * offsets that drawNames and drawRequest draw at, so layout changes must be made in both places.
 * Countdowns are not refreshed from the server; live() subtracts the time since the screen was
 * built from the snapshot's seconds. Online names are shown in pages of PAGE_SIZE rows.
 */
package com.example.globalshop.feature.teleport.client;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.teleport.net.TeleportActionPacket;
import com.example.globalshop.feature.teleport.net.TeleportDataPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Dark panel:
 *
 * <ul>
 *   <li><b>Top</b> — a wide button for the random teleport.</li>
 *   <li><b>Left</b> — a paged list of online players; clicking a name sends a request to teleport
 *       to them.</li>
 *   <li><b>Right</b> — an incoming request with Accept / Deny, or the outgoing request with Cancel.</li>
 * </ul>
 */
public class TeleportScreen extends Screen {

    /**
     * Window size in GUI pixels; left and top are chosen so the window is centred on the screen.
     */
    private static final int WIN_W = 300;
    private static final int WIN_H = 212;
    /**
     * The list takes PAGE_SIZE * ROW_H = 84 pixels starting LIST_Y below the top, so the pager row
     * sits at top + 78 + 84 + 4 = top + 166.
     */
    private static final int ROW_H = 14;
    private static final int LIST_Y = 78;
    private static final int PAGE_SIZE = 6;

    private static final int C_TITLE = 0xFFFFD54F;
    private static final int C_TEXT = 0xFFEEEEEE;
    private static final int C_DIM = 0xFF9E9E9E;
    private static final int C_GOOD = 0xFF7FD07F;
    private static final int C_BAD = 0xFFFF9E9E;
    private static final int C_MONEY = 0xFFFFD700;
    private static final int C_PANEL = 0xF0121218;

    private final TeleportDataPacket data;
    /**
     * Reference time for live(), taken when the screen is constructed, so every countdown counts
     * from the moment the snapshot arrived.
     */
    private final long arrivedAt = System.currentTimeMillis();

    private int left;
    private int top;
    /**
     * Zero-based page index, kept within 0 .. pageCount() - 1 by turnPage.
     */
    private int page;

    public TeleportScreen(TeleportDataPacket data) {
        super(Component.m_237115_("globalshop.teleport.window"));
        this.data = data;
    }

    @Override
    protected void m_7856_() {
        // If the screen is smaller than the window, left and top become negative and the window
        // runs past the edge.
        left = (this.f_96543_ - WIN_W) / 2;
        top = (this.f_96544_ - WIN_H) / 2;
        // The page resets to the first one whenever the layout is rebuilt.
        page = 0;

        // Random — a single wide button above the two columns.
        m_142416_(Button.m_253074_(
                        Component.m_237110_("globalshop.teleport.random", data.minDistance(), data.maxDistance()),
                        b -> send(TeleportActionPacket.RANDOM, ""))
                .m_252987_(left + 8, top + 26, WIN_W - 16, 18).m_253136_());

        // Pager.
        int pager = top + LIST_Y + PAGE_SIZE * ROW_H + 4;
        // "<" sits at the left edge of the list column and ">" at its right end, which leaves room
        // for the page label between them.
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> turnPage(-1))
                .m_252987_(left + 8, pager, 16, 14).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> turnPage(1))
                .m_252987_(left + WIN_W / 2 - 24, pager, 16, 14).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.teleport.close"), b -> m_7379_())
                .m_252987_(left + 8, top + WIN_H - 24, WIN_W - 16, 18).m_253136_());
    }

    /** Action codes: 1 random, 2 request, 3 accept, 4 deny, 5 cancel. */
    private void send(int action, String target) {
        ModNetwork.sendToServer(new TeleportActionPacket(action, target));
    }

    private void turnPage(int delta) {
        int pages = pageCount();
        // Clamps at both ends, so a click past the last page does nothing; with 13 names there are
        // 3 pages, and ">" on page index 2 stays on 2.
        page = Math.max(0, Math.min(pages - 1, page + delta));
    }

    private int pageCount() {
        // Ceiling division with at least one page: 13 names give (13 + 5) / 6 = 3, and 0 names
        // give 1 so the "1/1" label and the clamp still work.
        return Math.max(1, (data.online().size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /** Seconds left, counting down from the snapshot the server sent us. */
    private long live(long secondsAtBuild) {
        // Whole seconds, truncated: a 30 s snapshot viewed 2.9 s later reads 28, and it never
        // drops below 0.
        long elapsed = (System.currentTimeMillis() - arrivedAt) / 1000L;
        return Math.max(0L, secondsAtBuild - elapsed);
    }

    private List<String> pageNames() {
        List<String> online = data.online();
        // Both ends are clamped to the list size so subList cannot go out of range.
        int from = Math.min(page * PAGE_SIZE, online.size());
        int to = Math.min(from + PAGE_SIZE, online.size());
        return online.subList(from, to);
    }

    /** Which name row a click landed on, or -1. */
    private int nameAt(double mouseX, double mouseY) {
        // Rows are hit-tested by integer division: a click 100 px below top gives relY 22 and row
        // 1.
        int relY = (int) mouseY - top - LIST_Y;
        // Only the left column counts; the right bound stops 6 px short of the window's middle.
        if (mouseX < left + 8 || mouseX > left + WIN_W / 2 - 6 || relY < 0) return -1;
        int index = relY / ROW_H;
        return index < pageNames().size() ? index : -1;
    }

    /** Where the Accept / Deny / Cancel row sits, for hit-testing. */
    private boolean overRequestActions(double mouseX, double mouseY) {
        int x = left + WIN_W / 2 + 6;
        // Resolves to top + 78, the same height where drawRequest puts its action row (top + 52 +
        // ROW_H * 2 - 2); the band is then widened by 2 above and 14 below.
        int y = top + 52 + 28 - 2;
        return mouseX >= x && mouseX <= left + WIN_W - 8 && mouseY >= y - 2 && mouseY <= y + 14
                && (!data.incomingFrom().isEmpty() || !data.outgoingTo().isEmpty());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int index = nameAt(mouseX, mouseY);
            if (index >= 0) {
                // While the target cooldown is still counting down, a click on a name is swallowed
                // and nothing is sent.
                if (live(data.targetCooldownSeconds()) > 0L) return true; // on cooldown
                send(TeleportActionPacket.REQUEST, pageNames().get(index));
                return true;
            }
            if (overRequestActions(mouseX, mouseY)) {
                if (!data.incomingFrom().isEmpty()) {
                    // The split point is left + 226, which is where the Deny label starts (x + 70
                    // in drawRequest); anything left of it counts as Accept.
                    boolean accept = mouseX < left + WIN_W / 2 + 76;
                    send(accept ? TeleportActionPacket.ACCEPT : TeleportActionPacket.DENY, "");
                } else {
                    send(TeleportActionPacket.CANCEL, "");
                }
                return true;
            }
        }
        // Clicks that no branch handled go to the superclass, so the buttons added during setup
        // still receive them.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // The dimmed background is drawn first, then the panel fill and its grey outline over it.
        graphics.m_280509_(left, top, left + WIN_W, top + WIN_H, C_PANEL);
        graphics.m_280637_(left, top, WIN_W, WIN_H, 0xFF7A7A7A);

        graphics.m_280653_(this.f_96547_, this.f_96539_,
                left + WIN_W / 2, top + 8, C_TITLE);

        // Cooldowns.
        long randomLeft = live(data.cooldownSeconds());
        long targetLeft = live(data.targetCooldownSeconds());
        // Only one cooldown line fits at top + 48, so the random cooldown is shown in preference
        // to the target cooldown.
        if (randomLeft > 0L) {
            graphics.m_280653_(this.f_96547_,
                    Component.m_237110_("globalshop.teleport.cooldown", randomLeft),
                    left + WIN_W / 2, top + 48, C_BAD);
        } else if (targetLeft > 0L) {
            graphics.m_280653_(this.f_96547_,
                    Component.m_237110_("globalshop.teleport.target_cooldown", targetLeft),
                    left + WIN_W / 2, top + 48, C_BAD);
        }

        graphics.m_280614_(this.f_96547_,
                Component.m_237110_("globalshop.teleport.pick",
                        MoneyFormat.formatWithName(data.price())),
                left + 8, top + 64, C_DIM, false);

        drawNames(graphics, mouseX, mouseY);
        drawRequest(graphics);

        // The superclass draws last, so the buttons appear on top of the panel and text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void drawNames(GuiGraphics graphics, int mouseX, int mouseY) {
        List<String> names = pageNames();
        if (names.isEmpty()) {
            graphics.m_280614_(this.f_96547_,
                    Component.m_237115_("globalshop.teleport.alone"),
                    left + 10, top + LIST_Y + 2, C_DIM, false);
            return;
        }

        int hovered = nameAt(mouseX, mouseY);
        // A running cooldown greys out every name and turns off the hover highlight, matching the
        // click handler ignoring those rows.
        boolean cooling = live(data.targetCooldownSeconds()) > 0L;
        for (int i = 0; i < names.size(); i++) {
            int y = top + LIST_Y + i * ROW_H;
            boolean over = hovered == i && !cooling;
            if (over) {
                graphics.m_280509_(left + 8, y - 1, left + WIN_W / 2 - 8, y + ROW_H - 3, 0x50FFD54F);
            }
            graphics.m_280614_(this.f_96547_, Component.m_237113_(names.get(i)),
                    left + 12, y + 2,
                    cooling ? C_DIM : over ? C_TITLE : C_TEXT, false);
        }

        // Page indicator
        Component pages = Component.m_237113_((page + 1) + "/" + pageCount());
        // The page label starts just right of the 16-pixel "<" button plus a 4-pixel gap.
        graphics.m_280614_(this.f_96547_, pages, left + 8 + 16 + 4, top + LIST_Y + PAGE_SIZE * ROW_H + 7, C_DIM, false);
        // The total is shown only when the list spans more than one page.
        if (data.online().size() > PAGE_SIZE) {
            graphics.m_280614_(this.f_96547_,
                    Component.m_237110_("globalshop.teleport.total", data.online().size()),
                    left + WIN_W / 2 - 6,
                    top + LIST_Y + PAGE_SIZE * ROW_H + 7, C_DIM, false);
        }
    }

    private void drawRequest(GuiGraphics graphics) {
        int x = left + WIN_W / 2 + 6;
        int y = top + 52;
        if (data.incomingFrom().isEmpty() && data.outgoingTo().isEmpty()) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_("globalshop.teleport.none"), x,
                    y + 2, C_DIM, false);
            return;
        }

        // An incoming invite takes priority over the outgoing one, the same order the click
        // handler uses to choose between Accept/Deny and Cancel.
        if (!data.incomingFrom().isEmpty()) {
            graphics.m_280614_(this.f_96547_,
                    Component.m_237110_("globalshop.teleport.wants_in", data.incomingFrom()), x, y, C_TEXT, false);
            graphics.m_280614_(this.f_96547_,
                    Component.m_237110_("globalshop.teleport.expires", live(data.incomingSeconds())), x,
                    y + ROW_H - 2, C_DIM, false);
            graphics.m_280614_(this.f_96547_, Component.m_237115_("globalshop.teleport.accept"), x,
                    y + ROW_H * 2 - 2, C_GOOD, false);
            graphics.m_280614_(this.f_96547_, Component.m_237115_("globalshop.teleport.deny"), x + 70,
                    y + ROW_H * 2 - 2, C_BAD, false);
        } else {
            graphics.m_280614_(this.f_96547_,
                    Component.m_237110_("globalshop.teleport.waiting", data.outgoingTo()), x, y, C_TEXT, false);
            graphics.m_280614_(this.f_96547_,
                    Component.m_237110_("globalshop.teleport.expires", live(data.outgoingSeconds())), x,
                    y + ROW_H - 2, C_DIM, false);
            graphics.m_280614_(this.f_96547_, Component.m_237115_("globalshop.teleport.cancel"), x,
                    y + ROW_H * 2 - 2, C_BAD, false);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
