/*
 * Tests the trade history. A seller lists items by command and a buyer buys part of the listing.
 * The buyer's trades command must then report the trade, and the seller's Trade Log screen, opened
 * from the market screen, must show it as a sale. Command results are the count returned by
 * GameServer.run, 1 when the command succeeds.
 */
package com.example.globalshop.feature.tradelog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.Gui;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.feature.tradelog.client.TradeLogScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class TradeHistoryTest {

    @Test
    void tradesAndTheTradeLogScreenShowThePlayersOwnTrades() {
        ServerPlayer seller = GameServer.join("ThSeller");
        ServerPlayer buyer = GameServer.join("ThBuyer");
        GameServer.console("give ThSeller diamond 3");
        // The listing arguments are used as they stand; the listing is then looked up by the
        // seller's id.
        GameServer.run(seller, "/globalshop sell 2 3 1 3");
        GameServer.console("/globalshop money set ThBuyer 10");
        String listing = ShopServices.get(seller).listingsOf(seller.m_20148_()).get(0).id().toString();
        // Buys 2 of the 3 listed; the buyer has 10 set just before, and the result 1 shows
        // success.
        assertEquals(1, GameServer.run(buyer, "/globalshop buy " + listing + " 2"));

        int seen = buyer.receivedMessages().size();
        assertEquals(1, GameServer.run(buyer, "/globalshop trades 5"));
        // The first new line after the command is the header, with the number of trades found,
        // here 1 although 5 were asked for.
        assertEquals("Your last 1 trade(s):", buyer.receivedMessages().get(seen).getString());
        assertTrue(GameServer.last(buyer).contains("ThBuyer bought 2 x Diamond from ThSeller"), GameServer.last(buyer));
        // A count of 0 is refused with result 0, since counts start at 1.
        assertEquals(0, GameServer.run(buyer, "/globalshop trades 0"), "a count starts at 1");

        Minecraft client = GameServer.attach(seller);
        GameServer.run(seller, "/shop");
        client.tick();
        Gui.press("Trade Log");
        assertInstanceOf(TradeLogScreen.class, GameServer.screen());
        // From the seller's side the same trade shows as "Sold 2 x Diamond".
        assertTrue(Gui.text().stream().anyMatch(line -> line.startsWith("Sold 2 x Diamond")),
                Gui.text().toString());
        Gui.press("Done");
        assertNull(GameServer.screen());
    }
}
