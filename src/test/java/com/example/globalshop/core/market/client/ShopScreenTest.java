/*
 * Checks that each side button of the market screen opens its own screen filled with data the
 * server holds. The player first buys 2 at 3.00 with a full inventory, so the balance, trade log
 * and mailbox all have an entry to show. The market is reopened with /shop before each button,
 * because each button replaces the market screen.
 */
package com.example.globalshop.core.market.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.Gui;
import com.example.globalshop.core.client.ClientShopCache;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.market.Shops;
import com.example.globalshop.core.social.SocialServices;
import com.example.globalshop.core.social.client.MailboxScreen;
import com.example.globalshop.core.social.client.TradeScreen;
import com.example.globalshop.feature.ranking.client.RankingScreen;
import com.example.globalshop.feature.tradelog.client.TradeLogScreen;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ShopScreenTest {

    @AfterEach
    void detach() {
        Minecraft.detach();
    }

    @Test
    void marketButtonsOpenRankingTradeLogTradeAndMailboxWithTheServersData() {
        UUID id = Shops.sell(GameServer.join("MkScreenSeller"), "diamond", 5, "3 1 5");
        ServerPlayer player = GameServer.join("MkScreenUser");
        Shops.setBalance(player, 100_000);
        // 2304 dirt fill the 36 inventory slots, so the purchased goods go to the mailbox.
        GameServer.console("give MkScreenUser dirt 2304");
        GameServer.run(player, "/globalshop buy " + id + " 2");
        Shops.attach(player);

        GameServer.run(player, "/shop");
        assertInstanceOf(ShopScreen.class, GameServer.screen());
        assertTrue(ClientShopCache.listings().stream().anyMatch(listing -> listing.id().equals(id)));
        // 100000 minor units is 1000.00, and paying for 2 at 3.00 leaves 994.00.
        assertTrue(Gui.text().contains("Balance: 994.00"), "the balance from the server's page");

        GameServer.press("Ranking");
        assertInstanceOf(RankingScreen.class, GameServer.screen());
        // The first row from the server's ranking service must appear on the ranking screen.
        String richest = ShopServices.ranking(GameServer.get()).rows().get(0).name();
        assertTrue(Gui.text().contains(richest), richest);

        GameServer.run(player, "/shop");
        GameServer.press("Trade Log");
        assertInstanceOf(TradeLogScreen.class, GameServer.screen());
        List<String> log = Gui.text();
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Bought 2 x Diamond")), log.toString());
        // The trade log shows the purchase, with its cost of 6.00 as a negative amount.
        assertTrue(log.contains("-6.00"), log.toString());

        GameServer.run(player, "/shop");
        GameServer.press("Trade");
        assertInstanceOf(TradeScreen.class, GameServer.screen());
        // The first entry of the server's unfiltered first directory page must begin a line on the
        // trade screen.
        String first = SocialServices.get(GameServer.get()).directory("", 0).entries().get(0).name();
        assertTrue(Gui.text().stream().anyMatch(line -> line.startsWith(first)), first);

        GameServer.run(player, "/shop");
        GameServer.press("Mailbox");
        assertInstanceOf(MailboxScreen.class, GameServer.screen());
        List<String> mailbox = Gui.text();
        assertTrue(mailbox.contains("2 x Diamond (Market)"), "the goods that did not fit: " + mailbox);
    }
}
