/*
 * Checks the weekly check-in calendar with the shop's date pinned to a Wednesday, clicking day
 * rows on the check-in screen and reading the wallet and chat. The figures show each day paying
 * its weekday number times 50.00: Monday 50, Wednesday 150, Thursday 200. A missed earlier day can
 * be made up for a fee that pays half its reward. Each test sets the date itself, and the date is
 * cleared after it.
 */
package com.example.globalshop.feature.checkin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.core.servershop.ShopClock;

import java.time.LocalDate;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CheckinTest {
    /**
     * A fixed Wednesday, so clicking row 3 is "today", rows 1 and 2 are past and rows 4 to 7 are
     * future.
     */
    private static final LocalDate WEDNESDAY = LocalDate.of(2024, 1, 10);

    @AfterEach
    void releaseClock() {
        ShopClock.setDateOverrideForTest(null);
    }

    @Test
    void todayIsCollectedAndAMissedDayIsMadeUpForAFee() {
        ShopClock.setDateOverrideForTest(WEDNESDAY);
        ServerPlayer player = GameServer.join("CiDaily");
        UUID id = player.m_20148_();
        EconomyService economy = EconomyServices.get(GameServer.get());
        economy.setBalance(id, 0);

        click(player, 3);
        assertEquals("Checked in for Wednesday: +150.00 Gold", GameServer.last(player));
        assertEquals(15_000, economy.getBalance(id));

        // Monday is missed; the 200.00 make-up fee (20_000) is more than the 15_000 the player
        // holds.
        click(player, 1);
        assertEquals("You cannot afford the make-up fee.", GameServer.last(player));
        assertEquals(15_000, economy.getBalance(id), "a refused make-up costs nothing");

        economy.setBalance(id, 30_000);
        click(player, 1);
        // 30_000 less the 20_000 fee plus half of Monday's 5_000 reward is 12_500.
        assertEquals(30_000 - 20_000 + 2_500, economy.getBalance(id), "the fee is paid and half the reward given");
        assertTrue(GameServer.last(player).startsWith("Checked in for Monday: +25.00 Gold"),
                "the message names the half reward paid: " + GameServer.last(player));
    }

    @Test
    void eachDayPaysOncePerWeek() {
        ShopClock.setDateOverrideForTest(WEDNESDAY);
        ServerPlayer player = GameServer.join("CiWeekly");
        UUID id = player.m_20148_();
        EconomyService economy = EconomyServices.get(GameServer.get());
        economy.setBalance(id, 0);

        click(player, 3);
        // Claiming Wednesday again and clicking future Thursday add nothing to the 15_000.
        click(player, 3);
        click(player, 4);
        assertEquals(15_000, economy.getBalance(id), "a claimed day and a future day pay nothing");

        ShopClock.setDateOverrideForTest(WEDNESDAY.plusDays(1));
        click(player, 4);
        assertEquals(35_000, economy.getBalance(id), "Thursday pays four times the daily reward");

        // Seven days on is the next Wednesday; its 150.00 lifts 35_000 to 50_000, so the claim
        // from the previous week does not block it.
        ShopClock.setDateOverrideForTest(WEDNESDAY.plusDays(7));
        click(player, 3);
        assertEquals(50_000, economy.getBalance(id), "a new week starts a new calendar");
    }

    /** Opens the check-in screen from the market screen and clicks the day's row. */
    private static void click(ServerPlayer player, int day) {
        GameServer.attach(player);
        GameServer.run(player, "/shop");
        GameServer.press("Check-in");
        // Rows are 18 pixels apart from y 72, so day 3 is clicked at y 108.
        GameServer.screen().m_6375_(101, 72 + (day - 1) * 18, 0);
    }
}
