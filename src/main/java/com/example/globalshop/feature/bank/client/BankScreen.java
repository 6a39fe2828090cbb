/*
 * Draws a centred 320 by 200 bank window from the last BankDataPacket it was given, and turns each
 * button press into a BankActionPacket that carries an action code and the raw text of the
 * matching amount box. m_7856_ lays out the two edit boxes and the buttons. m_88315_ repaints
 * every frame from the data field, which apply swaps for each snapshot the server sends back.
 * Amount text goes out unparsed, so checking and arithmetic stay on the server, and the screen
 * only formats the numbers it receives.
 */
package com.example.globalshop.feature.bank.client;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.bank.net.BankActionPacket;
import com.example.globalshop.feature.bank.net.BankDataPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The bank window: your wallet on top, your deposit account on the
 * left, your loan on the right, and one panel of actions under each. Every
 * button sends a {@link BankActionPacket}; the server answers with a fresh
 * {@link BankDataPacket}, so this screen never computes a balance itself.
 */
public class BankScreen extends Screen {

    /**
     * This is the window size; m_7856_ and m_88315_ both split the columns at WIN_W / 2, so with
     * 320 the right column begins 160 pixels in.
     */
    private static final int WIN_W = 320;
    private static final int WIN_H = 200;
    private static final int PAD = 8;

    /**
     * These are vertical offsets from top, shared by the widgets placed in m_7856_ and the text
     * drawn in m_88315_, so changing one moves both together.
     */
    private static final int HEADING_Y = 46;
    private static final int BOX_Y = 62;
    private static final int ACTION_Y = 86;
    private static final int ACTION2_Y = 108;
    private static final int TOTALS_Y = 132;
    private static final int RATE_Y = 144;
    private static final int NOTE_Y = 156;
    private static final int CLOSE_Y = 174;

    /**
     * Two half-width buttons plus the 4-pixel gap make 144, which is the width of each amount box
     * and of the borrow button. With PAD 8 the left column runs from 8 to 152, short of the
     * divider at 160, and the right one runs from 168 to 312.
     */
    private static final int HALF_W = 70;

    private static final int C_TITLE = 0xFFFFD54F;
    private static final int C_TEXT = 0xFFEEEEEE;
    private static final int C_DIM = 0xFF9E9E9E;
    private static final int C_MONEY = 0xFFFFD700;
    private static final int C_BAD = 0xFFFF9E9E;
    private static final int C_GOOD = 0xFF7FD07F;
    private static final int C_PANEL = 0xF0121218;

    /**
     * It is read on every frame and never modified here; apply replaces it whole, so a new
     * snapshot shows on the next repaint.
     */
    private BankDataPacket data;

    private int left;
    private int top;

    private EditBox depositBox;
    private EditBox loanBox;

    public BankScreen(BankDataPacket data) {
        super(Component.m_237115_("globalshop.bank.window"));
        this.data = data;
    }

    /** Refreshes the open window in place after one of our own actions. */
    public void apply(BankDataPacket fresh) {
        this.data = fresh;
    }

    @Override
    protected void m_7856_() {
        // This is integer centring within f_96543_ by f_96544_; if f_96543_ is below 320, left
        // goes negative and the window overflows both edges.
        left = (this.f_96543_ - WIN_W) / 2;
        top = (this.f_96544_ - WIN_H) / 2;

        int half = WIN_W / 2;

        depositBox = m_142416_(new EditBox(this.f_96547_,
                left + PAD, top + BOX_Y, HALF_W * 2 + 4, 18,
                Component.m_237115_("globalshop.bank.amount")));
        // Typed text is capped at MAX_AMOUNT_TEXT, the same bound that encode and decode put on
        // the amount string, so whatever fits in the box also fits on the wire.
        depositBox.m_94199_(BankActionPacket.MAX_AMOUNT_TEXT);

        loanBox = m_142416_(new EditBox(this.f_96547_,
                left + half + PAD, top + BOX_Y, HALF_W * 2 + 4, 18,
                Component.m_237115_("globalshop.bank.amount")));
        loanBox.m_94199_(BankActionPacket.MAX_AMOUNT_TEXT);

        // Deposit account (left): deposit / withdraw, one by the box, one for everything.
        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.bank.deposit"),
                b -> send(BankActionPacket.DEPOSIT, depositBox.m_94155_()))
                .m_252987_(left + PAD, top + ACTION_Y, HALF_W, 18).m_253136_());
        // The all-variants send an empty amount, because the server handles codes from DEPOSIT_ALL
        // upward without reading the text.
        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.bank.deposit_all"),
                b -> send(BankActionPacket.DEPOSIT_ALL, ""))
                .m_252987_(left + PAD + HALF_W + 4, top + ACTION_Y, HALF_W, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.bank.withdraw"),
                b -> send(BankActionPacket.WITHDRAW, depositBox.m_94155_()))
                .m_252987_(left + PAD, top + ACTION2_Y, HALF_W, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.bank.withdraw_all"),
                b -> send(BankActionPacket.WITHDRAW_ALL, ""))
                .m_252987_(left + PAD + HALF_W + 4, top + ACTION2_Y, HALF_W, 18).m_253136_());

        // Loan account (right): borrow / repay, one by the box, one for everything.
        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.bank.borrow"),
                b -> send(BankActionPacket.BORROW, loanBox.m_94155_()))
                .m_252987_(left + half + PAD, top + ACTION_Y, HALF_W * 2 + 4, 18).m_253136_());
        // Borrow has no all-variant, so it spans the full 144 width on the row above, while repay
        // and repay-all split this row the same way as on the left.
        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.bank.repay"),
                b -> send(BankActionPacket.REPAY, loanBox.m_94155_()))
                .m_252987_(left + half + PAD, top + ACTION2_Y, HALF_W, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.bank.repay_all"),
                b -> send(BankActionPacket.REPAY_ALL, ""))
                .m_252987_(left + half + PAD + HALF_W + 4, top + ACTION2_Y, HALF_W, 18).m_253136_());

        // Among the buttons, this one alone sends nothing to the server.
        m_142416_(Button.m_253074_(Component.m_237115_("globalshop.bank.close"),
                b -> m_7379_())
                .m_252987_(left + PAD, top + CLOSE_Y, WIN_W - PAD * 2, 18).m_253136_());
    }

    /**
     * A press changes nothing locally; the window waits for the server's reply to arrive through
     * apply.
     */
    private void send(int action, String amount) {
        ModNetwork.sendToServer(new BankActionPacket(action, amount));
    }

    /** Basis points as a percentage, without trailing zeroes: 50 -> "0.5%", 100 -> "1%". */
    private static String rateOf(long basisPoints) {
        // The whole-number branch keeps 100 from printing as 1.0%; otherwise the double division
        // gives 125 -> 1.25%.
        return basisPoints % 100L == 0
                ? (basisPoints / 100L) + "%"
                : (basisPoints / 100.0) + "%";
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first and super.m_88315_ is called last, so panel, text and
        // whatever super draws stack in that order, with super's output on top.
        this.m_280273_(g);

        // Window frame.
        g.m_280509_(left, top, left + WIN_W, top + WIN_H, C_PANEL);
        g.m_280637_(left, top, WIN_W, WIN_H, 0xFF7A7A7A);

        // The divide between the two accounts.
        g.m_280509_(left + WIN_W / 2, top + 26, left + WIN_W / 2 + 1, top + WIN_H - 32, 0xFF555555);

        // Wallet header.
        g.m_280653_(this.f_96547_, this.f_96539_, left + WIN_W / 2, top + 8, C_TITLE);
        g.m_280653_(this.f_96547_,
                Component.m_237110_("globalshop.bank.wallet",
                        MoneyFormat.formatWithName(data.wallet())),
                left + WIN_W / 2, top + 30, C_MONEY);

        int half = WIN_W / 2;

        // Left: the deposit account.
        g.m_280614_(this.f_96547_,
                Component.m_237115_("globalshop.bank.deposit_heading"),
                left + PAD, top + HEADING_Y, C_TEXT, false);
        g.m_280614_(this.f_96547_,
                Component.m_237110_("globalshop.bank.deposited",
                        MoneyFormat.formatWithName(data.deposit())),
                left + PAD, top + TOTALS_Y, C_MONEY, false);
        g.m_280614_(this.f_96547_,
                Component.m_237110_("globalshop.bank.deposit_rate",
                        rateOf(data.depositBasisPoints())),
                left + PAD, top + RATE_Y, C_GOOD, false);
        g.m_280614_(this.f_96547_,
                Component.m_237115_("globalshop.bank.deposit_note"),
                left + PAD, top + NOTE_Y, C_DIM, false);

        // Right: the loan account.
        g.m_280614_(this.f_96547_,
                Component.m_237115_("globalshop.bank.loan_heading"),
                left + half + PAD, top + HEADING_Y, C_TEXT, false);
        // A zero or negative loan keeps the gold money colour; only a positive debt turns red.
        g.m_280614_(this.f_96547_,
                Component.m_237110_("globalshop.bank.owed",
                        MoneyFormat.formatWithName(data.loan())),
                left + half + PAD, top + TOTALS_Y,
                data.loan() > 0 ? C_BAD : C_MONEY, false);
        g.m_280614_(this.f_96547_,
                Component.m_237110_("globalshop.bank.loan_rate",
                        rateOf(data.loanBasisPoints())),
                left + half + PAD, top + RATE_Y, C_BAD, false);
        // borrowingRoom clamps at zero, so a loan above its limit shows no room instead of a
        // negative amount.
        g.m_280614_(this.f_96547_,
                Component.m_237110_("globalshop.bank.room",
                        MoneyFormat.formatWithName(data.borrowingRoom())),
                left + half + PAD, top + NOTE_Y, C_DIM, false);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
