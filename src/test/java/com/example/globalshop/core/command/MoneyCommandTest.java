/*
 * Checks the money commands end to end: showing balances, set/give/take by operators, /pay between
 * players, parsing of typed amounts, and refusals for missing permission, low funds, paying
 * oneself and going over the balance ceiling. One test subscribes to the bus to count
 * BalanceChangedEvents, and attaches a client so it can watch the balance pushed to
 * ClientShopCache.
 */
package com.example.globalshop.core.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.Config;
import com.example.globalshop.GameServer;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.api.event.BalanceChangedEvent;
import com.example.globalshop.core.client.ClientShopCache;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.Test;

class MoneyCommandTest {
    /**
     * Deltas are collected only while moneyCommandsShowAndMoveBalances keeps this instance
     * registered.
     */
    private final List<BalanceChangedEvent> seen = new ArrayList<>();

    @SubscribeEvent
    public void onBalanceChanged(BalanceChangedEvent event) {
        seen.add(event);
    }

    private static EconomyService economy() {
        return EconomyServices.get(GameServer.get());
    }

    private static ServerPlayer op(String name) {
        ServerPlayer player = GameServer.join(name);
        // Run from the console, so the player can use the operator-only subcommands.
        GameServer.console("op " + name);
        return player;
    }

    @Test
    void moneyCommandsShowAndMoveBalances() {
        ServerPlayer admin = op("MnAdmin");
        ServerPlayer payer = GameServer.join("MnPayer");
        ServerPlayer payee = GameServer.join("MnPayee");
        assertEquals(Config.initialBalance(), economy().getBalance(payer.m_20148_()), "account opened at first join");
        GameServer.run(payer, "/money");
        assertEquals("Your balance: " + MoneyFormat.formatWithName(Config.initialBalance()), GameServer.last(payer));

        MinecraftForge.EVENT_BUS.register(this);
        // With the payer's client attached, each balance change is pushed to ClientShopCache.
        GameServer.attach(payer);
        try {
            // The first expected delta, 3000, means the payer starts at 0 here. The commands then
            // run 3000, +500 to 3500, and -1000 to 2500.
            GameServer.run(admin, "/money set MnPayer 30");
            GameServer.run(admin, "/globalshop money give MnPayer 5");
            GameServer.run(admin, "/money take MnPayer 10");
            assertEquals("Took 10.00 Gold from MnPayer.", GameServer.last(admin));
            assertEquals(2500, ClientShopCache.balance(), "the balance is pushed to the player's client");

            // 7.5 is 750 minor units: 2500 - 750 leaves 1750, and the payee gains 750.
            GameServer.run(payer, "/pay MnPayee 7.5");
            assertEquals("You paid 7.50 Gold to MnPayee. Your balance: 17.50 Gold.", GameServer.last(payer));
            assertEquals("You received 7.50 Gold from MnPayer.", GameServer.last(payee));
            // 50 more moves: 1750 - 50 = 1700 on the payer's client.
            GameServer.run(payer, "/globalshop pay MnPayee 0.5");
            assertEquals(1700, ClientShopCache.balance());
        } finally {
            // Detaching inside finally stops a failure here from leaving the client attached for
            // later tests.
            Minecraft.detach();
            MinecraftForge.EVENT_BUS.unregister(this);
        }
        GameServer.run(admin, "/money MnPayee");
        // 750 + 50 = 800 shows as 8.00, assuming the payee also started at 0.
        assertEquals("MnPayee has 8.00 Gold.", GameServer.last(admin));
        // Seven deltas: three operator changes, then a debit and credit for each of the two
        // payments.
        assertEquals(List.of(3000L, 500L, -1000L, -750L, 750L, -50L, 50L),
                seen.stream().map(BalanceChangedEvent::delta).toList(), "one event per change");
    }

    @Test
    void moneyArgumentReadsDecimalsAndRefusesMalformedAmounts() {
        ServerPlayer admin = op("MaAdmin");
        ServerPlayer target = GameServer.join("MaTarget");
        long start = economy().getBalance(target.m_20148_());

        GameServer.run(admin, "/money give MaTarget 12.5");
        assertEquals(start + 1250, economy().getBalance(target.m_20148_()));

        // 12.345 has a third decimal, and abc is not a number; both return 0 with an "Invalid
        // amount." message.
        for (String malformed : List.of("12.345", "abc")) {
            assertEquals(0, GameServer.run(admin, "/money give MaTarget " + malformed));
            assertTrue(GameServer.last(admin).startsWith("Invalid amount."), malformed + ": " + GameServer.last(admin));
        }
        assertEquals(start + 1250, economy().getBalance(target.m_20148_()), "a refused amount moves nothing");
    }

    @Test
    void moneyMistakesAreRefused() {
        ServerPlayer player = GameServer.join("MrPlayer");
        GameServer.join("MrOther");
        long before = economy().getBalance(player.m_20148_());

        // Without op, the subcommand fails and returns 0.
        assertEquals(0, GameServer.run(player, "/money give MrPlayer 100"), "give needs op");
        assertEquals(0, GameServer.run(player, "/money MrOther"), "another's balance needs op");
        // format turns the minor units back into typed text, asking for 100 minor units more than
        // the player holds.
        GameServer.run(player, "/pay MrOther " + MoneyFormat.format(before + 100));
        assertEquals("Not enough money.", GameServer.last(player));
        GameServer.run(player, "/pay MrPlayer 1");
        assertEquals("You cannot pay yourself.", GameServer.last(player));
        assertEquals(before, economy().getBalance(player.m_20148_()));
    }

    @Test
    void theBalanceCeilingRefusesRatherThanClamps() {
        ServerPlayer admin = op("McAdmin");
        ServerPlayer rich = GameServer.join("McRich");
        ServerPlayer payer = GameServer.join("McPayer");
        String max = MoneyFormat.format(Config.maxBalance());
        GameServer.run(admin, "/money set McRich " + max);
        GameServer.run(admin, "/money set McPayer 1");

        // 0.01 is one minor unit above the maximum.
        GameServer.run(admin, "/money give McRich 0.01");
        assertEquals("That would take the balance over the maximum.", GameServer.last(admin));
        GameServer.run(admin, "/money set McPayer " + MoneyFormat.format(Config.maxBalance() + 1));
        assertEquals("That would take the balance over the maximum.", GameServer.last(admin));
        // 1 is 100 minor units. The payee would go over, so the payer's 100 stays.
        GameServer.run(payer, "/pay McRich 1");
        assertEquals("That would take the balance over the maximum.", GameServer.last(payer));

        assertEquals(Config.maxBalance(), economy().getBalance(rich.m_20148_()));
        assertEquals(100, economy().getBalance(payer.m_20148_()), "the refused payment left the payer whole");
    }
}
