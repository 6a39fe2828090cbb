/*
 * Drives the auction feature end to end through the same screens a player uses, with amounts held
 * in hundredths of Gold, so typing "10" costs 1_000. Each test lists items with create, places
 * bids with bid, moves the pinned shop clock forward and ticks the server to settle, then reads
 * the results from the economy service, mailboxes and chat. Both helpers go through openAuctions
 * and find the input boxes by their order on the screen. The clock is pinned before each test and
 * released after it.
 */
package com.example.globalshop.feature.auction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.servershop.ShopClock;
import com.example.globalshop.core.social.Mail;
import com.example.globalshop.feature.auction.client.ClientAuction;
import com.example.globalshop.feature.auction.net.AuctionDataPacket;

import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AuctionTest {
    /**
     * Wall-clock time captured before each test; every later clock move is an offset from it, so
     * auction end times are fixed and repeatable.
     */
    private long start;

    /**
     * Pins the shop clock so an auction cannot end between steps while the test runs.
     */
    @BeforeEach
    void pinClock() {
        start = System.currentTimeMillis();
        ShopClock.setMillisOverrideForTest(start);
    }

    /**
     * Clears the override so the next test, or other suites on the same server, see real time
     * again.
     */
    @AfterEach
    void releaseClock() {
        ShopClock.setMillisOverrideForTest(null);
    }

    @Test
    void listedItemGoesToTheHighestBidderAndTheSellerIsPaid() {
        EconomyService economy = EconomyServices.get(GameServer.get());
        ServerPlayer seller = GameServer.join("AuSeller");
        ServerPlayer first = GameServer.join("AuFirst");
        ServerPlayer second = GameServer.join("AuSecond");
        // The seller starts at zero, so the balance after settlement is exactly the proceeds.
        economy.setBalance(seller.m_20148_(), 0);
        economy.setBalance(first.m_20148_(), 5_000);
        economy.setBalance(second.m_20148_(), 5_000);
        GameServer.console("give AuSeller diamond 3");

        // Start price 10, raise 1, no buyout (empty box), one minute, so the auction ends 60_000
        // ms after start.
        create(seller, "10", "1", "", "1");
        assertEquals("Diamond x3 is now up for auction.", GameServer.last(seller));
        assertEquals(0, seller.m_150109_().countItem(new ItemStack(Items.f_42415_)), "the diamonds are in escrow");

        bid(first, "AuSeller", Items.f_42415_, "10");
        assertEquals(4_000, economy.getBalance(first.m_20148_()));
        // The bid of 12 takes 1_200 from the second bidder (5_000 to 3_800) and gives the first
        // bidder's held 1_000 back.
        bid(second, "AuSeller", Items.f_42415_, "12");
        assertEquals(3_800, economy.getBalance(second.m_20148_()));
        assertEquals(5_000, economy.getBalance(first.m_20148_()), "the outbid bidder is refunded");
        assertEquals("You were outbid on Diamond x3. 10.00 Gold was refunded to you.", GameServer.last(first));

        // 61 s is one second past the one-minute end; the ticks then let the server notice and
        // settle.
        ShopClock.setMillisOverrideForTest(start + 61_000L);
        GameServer.tick(20);
        // 1_200 less 5% is 1_200 - 60 = 1_140.
        assertEquals(1_140, economy.getBalance(seller.m_20148_()), "12.00 less the 5% commission");
        assertEquals("Your auction of Diamond x3 sold. You received 11.40 Gold.", GameServer.last(seller));
        assertEquals(3, mailed(second, Items.f_42415_));
        assertEquals("You won Diamond x3 for 12.00 Gold! It is in your mailbox.", GameServer.last(second));
    }

    @Test
    void buyoutSettlesAtOnceAndBadBidsAreRefused() {
        EconomyService economy = EconomyServices.get(GameServer.get());
        ServerPlayer seller = GameServer.join("AuOwner");
        ServerPlayer buyer = GameServer.join("AuBuyer");
        economy.setBalance(seller.m_20148_(), 0);
        economy.setBalance(buyer.m_20148_(), 10_000);
        GameServer.console("give AuOwner emerald 2");
        create(seller, "5", "1", "50", "1");

        bid(seller, "AuOwner", Items.f_42616_, "6");
        assertEquals("You cannot bid on or buy out your own auction.", GameServer.last(seller));
        bid(buyer, "AuOwner", Items.f_42616_, "abc");
        assertEquals("Invalid price.", GameServer.last(buyer));
        bid(buyer, "AuOwner", Items.f_42616_, "4");
        assertEquals("Your bid is too low.", GameServer.last(buyer));
        assertEquals(10_000, economy.getBalance(buyer.m_20148_()), "a refused bid costs nothing");

        GameServer.press("Buy Out");
        assertEquals(5_000, economy.getBalance(buyer.m_20148_()));
        // Buyout 50 becomes 5_000 from the buyer; the seller gets 5_000 less 5%, which is 4_750.
        assertEquals(4_750, economy.getBalance(seller.m_20148_()));
        assertEquals(2, mailed(buyer, Items.f_42616_));
        assertTrue(ClientAuction.rows().stream().noneMatch(row -> row.sellerName().equals("AuOwner")),
                "a bought-out auction leaves the list");
    }

    @Test
    void lateBidsExtendTheAuctionAndUnsoldItemsGoBack() {
        ServerPlayer seller = GameServer.join("AuLate");
        ServerPlayer bidder = GameServer.join("AuSniper");
        EconomyServices.get(GameServer.get()).setBalance(bidder.m_20148_(), 10_000);
        GameServer.console("give AuLate iron_ingot 4");
        // Two one-minute auctions from the same seller; only the first, holding 4 items, gets a
        // bid.
        create(seller, "1", "1", "", "1");
        GameServer.console("give AuLate gold_ingot 1");
        create(seller, "1", "1", "", "1");

        // A bid at 50 s falls 10 s before the 60 s end, which pushes that auction's end to 80 s.
        ShopClock.setMillisOverrideForTest(start + 50_000L);
        bid(bidder, "AuLate", Items.f_42416_, "1");
        ShopClock.setMillisOverrideForTest(start + 61_000L);
        GameServer.tick(20);
        assertEquals(1, mailed(seller, Items.f_42417_), "an auction without bids returns its item");
        assertEquals(0, mailed(bidder, Items.f_42416_), "a bid 10 s before the end gives 30 s more");

        // 81 s is past the extended 80 s end, so the bid-on auction now settles.
        ShopClock.setMillisOverrideForTest(start + 81_000L);
        GameServer.tick(20);
        assertEquals(4, mailed(bidder, Items.f_42416_));
    }

    /** Opens the auction screen from the market screen, as a player does. */
    private static void openAuctions(ServerPlayer player) {
        GameServer.attach(player);
        GameServer.run(player, "/shop");
        GameServer.press("Auction");
    }

    /**
     * The screen's edit boxes are indexed by position: boxes 2 to 5 take start price, raise,
     * buyout and minutes in that order.
     */
    private static void create(ServerPlayer seller, String startPrice, String raise, String buyout, String minutes) {
        openAuctions(seller);
        GameServer.press("Sell");
        List<EditBox> boxes = boxes();
        boxes.get(2).m_94144_(startPrice);
        boxes.get(3).m_94144_(raise);
        boxes.get(4).m_94144_(buyout);
        boxes.get(5).m_94144_(minutes);
        GameServer.press("Start Auction");
    }

    /** Selects the seller's auction of the item in the list and bids the amount typed. */
    private static void bid(ServerPlayer bidder, String sellerName, Item item, String amount) {
        // Finds the row by a linear scan of the client's list; a matching row has to exist, or
        // rows.get runs past the end and throws.
        openAuctions(bidder);
        List<AuctionDataPacket.Row> rows = ClientAuction.rows();
        int index = 0;
        while (!rows.get(index).sellerName().equals(sellerName) || rows.get(index).item().m_41720_() != item) {
            index++;
        }
        // Rows show eight per page, so index 11 needs one ">" press and then sits at row 3 on that
        // page.
        for (int page = 0; page < index / 8; page++) {
            GameServer.press(">");
        }
        // Rows are 20 pixels apart from y 53, so row 3 is clicked at y 113; selecting a row is
        // what makes the bid box and Bid button act on that auction.
        GameServer.screen().m_6375_(33, 53 + (index % 8) * 20, 0);
        boxes().get(1).m_94144_(amount);
        GameServer.press("Bid");
    }

    private static List<EditBox> boxes() {
        return GameServer.screen().children().stream()
                .filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    /**
     * Totals how many of the item sit in all of the player's mail, across every stack of every
     * mail.
     */
    private static int mailed(ServerPlayer player, Item item) {
        int count = 0;
        for (Mail mail : ShopServices.get(GameServer.get()).mailsOf(player.m_20148_())) {
            for (ItemStack stack : mail.items()) {
                count += stack.m_41720_() == item ? stack.m_41613_() : 0;
            }
        }
        return count;
    }
}
