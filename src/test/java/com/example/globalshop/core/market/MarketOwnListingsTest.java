/*
 * Tests what a seller can do with their own listings, through the commands and through the
 * screen's My Listings tab: show, modify, restock, unlist and unlist all. It also covers the
 * refusal for other players and the end of a listing's lifetime. Items taken off a listing return
 * to the seller's inventory, or go to mail when it is full. The expiry test moves the shop clock
 * forward, so the after-each hook clears that override as well as detaching the client, keeping
 * later tests on real time.
 */
package com.example.globalshop.core.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.Config;
import com.example.globalshop.GameServer;
import com.example.globalshop.core.client.ClientShopCache;
import com.example.globalshop.core.servershop.ShopClock;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MarketOwnListingsTest {

    @AfterEach
    void restore() {
        Minecraft.detach();
        ShopClock.setMillisOverrideForTest(null);
    }

    @Test
    void sellerCommandsShowModifyRestockAndTakeDownListings() {
        ServerPlayer seller = GameServer.join("MkKeeper");
        UUID id = Shops.sell(seller, "diamond", 10, "5 1 10");
        GameServer.run(seller, "/globalshop mine");
        // The mine line ends in [-] for a live listing and in [Expired] once its lifetime is over.
        assertEquals(id + ": 10 x Diamond at 5.00 Gold each [-]", GameServer.last(seller));

        // Modify takes stock, price, minimum and maximum. Stock drops from 10 to 6, so 4 return to
        // the seller, and 7.5 is stored as 750.
        assertEquals(1, GameServer.run(seller, "/globalshop modify " + id + " 6 7.5 1 6"));
        assertEquals("Listing updated: 7.50 Gold each, stock 6.", GameServer.last(seller));
        assertEquals(4, Shops.count(seller, Items.f_42415_), "the stock taken off comes back");
        assertEquals(750, Shops.shop().find(id).unitPrice());

        // Restock moves the 4 held back onto the listing, bringing it to 10 and leaving none of
        // that item in the inventory.
        assertEquals(1, GameServer.run(seller, "/globalshop restock " + id));
        assertEquals(10, Shops.shop().find(id).stock());
        assertEquals(0, Shops.count(seller, Items.f_42415_));

        // Unlisting deletes the listing and returns its whole stock of 10.
        assertEquals(1, GameServer.run(seller, "/globalshop unlist " + id));
        assertEquals("Listing removed.", GameServer.last(seller));
        assertNull(Shops.shop().find(id));
        assertEquals(10, Shops.count(seller, Items.f_42415_));

        // The 10 returned are split into listings of 4 and 6. Filling the inventory with 2304 of
        // another item makes unlistall mail the goods, and its return value is the count taken
        // down.
        GameServer.run(seller, "/globalshop sell 5 4 1 4");
        GameServer.run(seller, "/globalshop sell 5 6 1 6");
        GameServer.console("give MkKeeper dirt 2304");
        assertEquals(2, GameServer.run(seller, "/globalshop unlistall"));
        assertEquals("Took down 2 listing(s).", GameServer.last(seller));
        assertEquals(List.of(4, 6), Shops.shop().mailsOf(seller.m_20148_()).stream()
                .map(mail -> mail.totalCount()).sorted().toList(), "a full inventory gets the goods by mail");
    }

    @Test
    void strangersCannotTouchAListing() {
        // The stranger's refused modify leaves the stock at 2, so the owner check comes before any
        // change.
        UUID id = Shops.sell(GameServer.join("MkOwner"), "diamond", 2, "5 1 2");
        ServerPlayer stranger = GameServer.join("MkMeddler");
        assertEquals(0, GameServer.run(stranger, "/globalshop unlist " + id));
        assertEquals("That is not your listing.", GameServer.last(stranger));
        assertEquals(0, GameServer.run(stranger, "/globalshop modify " + id + " 1 1 1 1"));
        assertEquals("That is not your listing.", GameServer.last(stranger));
        assertEquals(2, Shops.shop().find(id).stock());
    }

    @Test
    void myListingsTabSavesRestocksAndUnlists() {
        ServerPlayer seller = GameServer.join("MkTabKeeper");
        UUID id = Shops.sell(seller, "iron_ingot", 8, "1 1 8");
        // The seller holds 4 more beyond the 8 listed, and the later counts build on them.
        GameServer.console("give MkTabKeeper iron_ingot 4");
        Minecraft client = Shops.attach(seller);
        GameServer.run(seller, "/shop");
        GameServer.press("My Listings");
        // The tick lets the tab select the seller's listing and fill the form. Field 2 is stock
        // and field 4 the maximum.
        client.tick();

        List<EditBox> form = Shops.boxes();
        assertEquals("8", form.get(2).m_94155_(), "the selected listing fills the form");
        form.get(2).m_94144_("5");
        form.get(4).m_94144_("5");
        // Saving stock 5 returns 3, so 4 + 3 = 7 are held. Restock then moves all 7 back, giving 5
        // + 7 = 12.
        GameServer.press("Save");
        assertEquals("Listing updated.", Shops.status());
        assertEquals(5, Shops.shop().find(id).stock());
        assertEquals(7, Shops.count(seller, Items.f_42416_));

        GameServer.press("Restock");
        assertEquals("Listing restocked.", Shops.status());
        assertEquals(12, Shops.shop().find(id).stock());
        assertEquals(0, Shops.count(seller, Items.f_42416_));

        GameServer.press("Unlist");
        assertEquals("Listing taken down.", Shops.status());
        assertNull(Shops.shop().find(id));
        assertEquals(12, Shops.count(seller, Items.f_42416_));

        // A fresh listing gives Unlist All something to take down. Afterwards neither the server
        // nor the client cache holds any listing for the seller.
        Shops.sell(seller, "iron_ingot", 12, "1 1 12");
        GameServer.press("Unlist All");
        assertEquals("All your listings were taken down.", Shops.status());
        assertTrue(Shops.shop().listingsOf(seller.m_20148_()).isEmpty());
        assertTrue(ClientShopCache.listings().isEmpty());
    }

    @Test
    void expiredListingsLeaveTheMarket() {
        ServerPlayer seller = GameServer.join("MkStaleSeller");
        UUID id = Shops.sell(seller, "diamond", 3, "5 1 3");
        ServerPlayer buyer = GameServer.join("MkLateBuyer");
        Shops.setBalance(buyer, 10_000);

        // Setting the shop clock one full lifetime ahead expires the listing: search drops it,
        // buying is refused, and the buyer's balance stays at 10000.
        ShopClock.setMillisOverrideForTest(System.currentTimeMillis() + Config.listingLifetimeMillis());
        assertTrue(Shops.shop().search("MkStaleSeller", ShopSort.DEFAULT, null).isEmpty(),
                "the market no longer shows it");
        assertEquals(0, GameServer.run(buyer, "/globalshop buy " + id + " 1"));
        assertEquals("That listing has expired.", GameServer.last(buyer));
        GameServer.run(seller, "/globalshop mine");
        assertEquals(id + ": 3 x Diamond at 5.00 Gold each [Expired]", GameServer.last(seller));
        assertEquals(10_000, Shops.balance(buyer));
    }
}
