/*
 * Exercises buying from the player market, by command and by the screen's Buy button, checking
 * money, stock, items and the messages each side receives. Balances are in minor units, 100 to one
 * Gold, so a price argument of 5 becomes 500. Each case sets balances through Shops before buying,
 * and the after-each hook detaches any attached client.
 */
package com.example.globalshop.core.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.core.client.ClientShopCache;
import com.example.globalshop.core.social.Mail;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MarketBuyTest {

    @AfterEach
    void detach() {
        Minecraft.detach();
    }

    @Test
    void buyCommandPaysTheSellerLessCommission() {
        ServerPlayer seller = GameServer.join("MkVendor");
        // Ten of the item at 5.00 each, one to ten per purchase.
        UUID id = Shops.sell(seller, "diamond", 10, "5 1 10");
        ServerPlayer buyer = GameServer.join("MkBuyer");
        Shops.setBalance(buyer, 10_000);
        Shops.setBalance(seller, 0);

        // Four at 500 cost 2000, so the buyer drops from 10000 to 8000. The seller gets 2000 less
        // 5% (100), that is 1900, and stock falls from 10 to 6.
        assertEquals(1, GameServer.run(buyer, "/globalshop buy " + id + " 4"));
        assertEquals("Bought 4 item(s).", GameServer.last(buyer));
        assertEquals(8_000, Shops.balance(buyer));
        assertEquals(1_900, Shops.balance(seller), "5% of 20.00 stays with the market");
        assertEquals(4, Shops.count(buyer, Items.f_42415_));
        assertEquals(6, Shops.shop().find(id).stock());
        assertEquals("Sold 4 x Diamond to MkBuyer. You received 19.00 Gold (commission: 1.00 Gold).",
                GameServer.last(seller));
    }

    @Test
    void tooManyTooFastOrTooPoorIsRefused() {
        ServerPlayer seller = GameServer.join("MkSmallVendor");
        UUID id = Shops.sell(seller, "diamond", 3, "5 1 3");
        ServerPlayer greedy = GameServer.join("MkGreedy");
        Shops.setBalance(greedy, 10_000);
        // Asking for 4 against a maximum of 3 is refused first. The immediate retry for 1 is then
        // refused as too fast, so even a refused attempt starts that buyer's throttle.
        assertEquals(0, GameServer.run(greedy, "/globalshop buy " + id + " 4"));
        assertEquals("That is more than this listing allows per purchase.", GameServer.last(greedy));
        assertEquals(0, GameServer.run(greedy, "/globalshop buy " + id + " 1"));
        assertEquals("You're doing that too fast. Wait a moment.", GameServer.last(greedy));
        // A second buyer is not throttled, but 3 at 500 cost 1500, more than the 1000 held.
        ServerPlayer broke = GameServer.join("MkBroke");
        Shops.setBalance(broke, 1_000);
        assertEquals(0, GameServer.run(broke, "/globalshop buy " + id + " 3"));
        assertEquals("Not enough money.", GameServer.last(broke));

        // None of the refusals moves money or stock.
        assertEquals(List.of(10_000L, 1_000L), List.of(Shops.balance(greedy), Shops.balance(broke)));
        assertEquals(3, Shops.shop().find(id).stock());
    }

    @Test
    void offlineSellerIsToldAtLoginAndAFullInventoryGetsMail() {
        ServerPlayer seller = GameServer.join("MkAway");
        UUID id = Shops.sell(seller, "gold_ingot", 5, "2 1 5");
        Shops.setBalance(seller, 0);
        // Removing the seller from the player list takes them offline before the sale.
        GameServer.get().m_6846_().remove(seller);
        ServerPlayer buyer = GameServer.join("MkHoarder");
        // 2304 is 36 stacks of 64, which fills the buyer's inventory, so the bought items must go
        // to mail.
        GameServer.console("give MkHoarder dirt 2304");
        Shops.setBalance(buyer, 1_000);

        assertEquals(1, GameServer.run(buyer, "/globalshop buy " + id + " 5"));
        assertTrue(buyer.receivedMessages().stream().map(Component::getString)
                .anyMatch("Your inventory is full: 5 item(s) went to your mailbox."::equals));
        List<Mail> mail = Shops.shop().mailsOf(buyer.m_20148_());
        assertEquals(1, mail.size());
        assertEquals(Items.f_42417_, mail.get(0).items().get(0).m_41720_());
        assertEquals(5, mail.get(0).totalCount());
        // 5 at 200 cost 1000. After the 5% commission of 50, the offline seller is credited 950 at
        // once.
        assertEquals(950, Shops.balance(seller), "paid while away");

        // Rejoining under the same name delivers the sale notice that was held while the seller
        // was away.
        ServerPlayer back = GameServer.join("MkAway");
        assertTrue(back.receivedMessages().stream().map(Component::getString).anyMatch(
                "Sold 5 x Gold Ingot to MkHoarder. You received 9.50 Gold (commission: 0.50 Gold)."::equals));
    }

    @Test
    void buyButtonBuysTheSelectedListing() {
        ServerPlayer seller = GameServer.join("MkStall");
        UUID id = Shops.sell(seller, "iron_ingot", 10, "1 1 10");
        Shops.setBalance(seller, 0);
        ServerPlayer buyer = GameServer.join("MkClicker");
        Shops.setBalance(buyer, 5_000);
        Shops.attach(buyer);
        GameServer.run(buyer, "/shop");

        // Clicks the listing's grid cell, raises the quantity from the minimum of 1 to 2, then
        // buys. 2 at 100 cost 200, so 5000 becomes 4800 and the seller gets 190 after commission.
        Shops.select(id);
        GameServer.press("+");
        GameServer.press("Buy");
        assertEquals("Purchase complete.", Shops.status());
        assertEquals(2, Shops.count(buyer, Items.f_42416_));
        assertEquals(4_800, Shops.balance(buyer));
        assertEquals(190, Shops.balance(seller));
        // The client cache must show the new stock without reopening the screen.
        assertEquals(8, ClientShopCache.listings().stream().filter(view -> view.id().equals(id))
                .findFirst().orElseThrow().stock(), "the screen shows what is left");
    }
}
