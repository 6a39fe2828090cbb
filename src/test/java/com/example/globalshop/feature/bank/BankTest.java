/*
 * Exercises the bank through its screen: deposits and withdrawals use the first edit box,
 * borrowing and repaying the second, and each action is checked by its chat reply and by the
 * wallet balance, in hundredths of Gold. A restart then shows the deposit and loan are stored. The
 * second test calls the service's accrual directly for deposit interest and ticks the server for
 * loan interest.
 */
package com.example.globalshop.feature.bank;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.globalshop.GameServer;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class BankTest {

    @Test
    void depositWithdrawBorrowAndRepayFromTheBankScreen() {
        ServerPlayer player = GameServer.join("BkSaver");
        UUID id = player.m_20148_();
        EconomyService economy = EconomyServices.get(GameServer.get());
        economy.setBalance(id, 10_000);
        openBank(player);

        // Deposit 50 (-5_000), withdraw 20 (+2_000), borrow 100 (+10_000), repay 40 (-4_000),
        // which sums to the balance asserted below.
        send(0, "50", "Deposit");
        assertEquals("You deposited 50.00 Gold.", GameServer.last(player));
        send(0, "20", "Withdraw");
        send(1, "100", "Borrow");
        assertEquals("You borrowed 100.00 Gold.", GameServer.last(player));
        send(1, "40", "Repay");
        assertEquals("You repaid 40.00 Gold. Still owed: 60.00 Gold.", GameServer.last(player));
        assertEquals(10_000 - 5_000 + 2_000 + 10_000 - 4_000, economy.getBalance(id));

        send(0, "", "Deposit");
        assertEquals("Enter a valid amount.", GameServer.last(player));
        // The deposit now holds 50 - 20 = 30.00, so asking for 31 is refused.
        send(0, "31", "Withdraw");
        assertEquals("You have not deposited that much.", GameServer.last(player));
        // With 60.00 already owed, this amount is refused as going over the limit.
        send(1, "4941", "Borrow");
        assertEquals("That would go over your loan limit.", GameServer.last(player));

        GameServer.restart();
        BankService bank = BankServices.get(GameServer.get());
        assertEquals(3_000, bank.depositOf(id), "the deposit is kept over a restart");
        assertEquals(6_000, bank.loanOf(id), "and so is the loan");
    }

    @Test
    void interestIsPaidOnDepositsAndChargedOnLoans() {
        ServerPlayer saver = GameServer.join("BkInterest");
        ServerPlayer debtor = GameServer.join("BkDebtor");
        EconomyService economy = EconomyServices.get(GameServer.get());
        economy.setBalance(saver.m_20148_(), 10_000);
        economy.setBalance(debtor.m_20148_(), 0);
        openBank(saver);
        send(0, "100", "Deposit");
        openBank(debtor);
        send(1, "100", "Borrow");

        BankService bank = BankServices.get(GameServer.get());
        // One minute short of a real day from the service's own now() yields no interest, showing
        // interest is paid only per whole day.
        bank.accrueAt(saver.m_20148_(), bank.now() + BankService.MILLIS_PER_REAL_DAY - 60_000, bank.gameTime());
        assertEquals(10_000, bank.depositOf(saver.m_20148_()), "no interest before a whole day");
        bank.accrueAt(saver.m_20148_(), bank.now() + BankService.MILLIS_PER_REAL_DAY, bank.gameTime());
        // 0.5% of 10_000 is 50, giving 10_050.
        assertEquals(10_050, bank.depositOf(saver.m_20148_()), "0.5% for a whole real day");

        // 18_000 ticks leave the loan at 10_000; with 12_000 more, 30_000 ticks have passed, more
        // than one 24_000-tick game day.
        GameServer.tick(18_000);
        assertEquals(10_000, bank.loanOf(debtor.m_20148_()), "no charge before a whole game day");
        GameServer.tick(12_000);
        // 2% lifts the loan to 10_200, the wallet's 10_000 pays that down, and 200 stays owed with
        // the wallet at 0.
        assertEquals(200, bank.loanOf(debtor.m_20148_()), "2% charged, then the wallet pays the debt down");
        assertEquals(0, economy.getBalance(debtor.m_20148_()));
    }

    private static void openBank(ServerPlayer player) {
        GameServer.attach(player);
        GameServer.run(player, "/shop");
        GameServer.press("Bank");
    }

    /** Types the amount into the deposit (0) or loan (1) box and presses the button. */
    private static void send(int box, String amount, String button) {
        List<EditBox> boxes = GameServer.screen().children().stream()
                .filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        boxes.get(box).m_94144_(amount);
        GameServer.press(button);
    }
}
