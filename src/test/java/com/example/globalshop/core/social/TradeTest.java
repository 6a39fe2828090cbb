/*
 * Exercises trade offers between players: offering, repricing, paying and withdrawing, the trade
 * window's offer slot, and the return of open offers at login. Making an offer takes the seller's
 * goods out of the inventory. Paying moves the goods to the buyer and the price to the seller.
 * Withdrawing, closing the window or a restart gives the goods back. Prices typed in whole units
 * are stored in hundredths, so "5" becomes 500, and the social field reads offers directly to
 * check what the commands and screen did.
 */
package com.example.globalshop.core.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.globalshop.GameServer;
import com.example.globalshop.Gui;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.menu.TradeMenu;
import com.example.globalshop.core.social.client.TradeScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TradeTest {
    private final SocialService social = SocialServices.get(GameServer.get());

    @Test
    void tradeCommandsOfferPriceAndPay() {
        ServerPlayer seller = GameServer.join("TdSeller");
        ServerPlayer buyer = GameServer.join("TdBuyer");
        // A balance of 10 is stored as 1000, which leaves 600 after paying the repriced 400 below.
        GameServer.console("/globalshop money set TdBuyer 10");
        long sellerBefore = balance(seller);
        GameServer.console("give TdSeller diamond 2");
        // A word where the price belongs makes the offer fail.
        assertEquals(0, GameServer.run(seller, "/globalshop trade offer TdBuyer lots"), "not a price");
        assertEquals(1, GameServer.run(seller, "/globalshop trade offer TdBuyer 5"));
        assertEquals(0, seller.m_150109_().countItem(new ItemStack(Items.f_42415_)), "the offer holds the diamonds");
        assertEquals("TdSeller offered you an item. Open the trade screen to see it.", GameServer.last(buyer));

        // The seller may reprice an open offer; 4 becomes 400, the amount paid below.
        assertEquals(1, GameServer.run(seller, "/globalshop trade price TdBuyer 4"));
        GameServer.run(buyer, "/globalshop trade info TdSeller");
        assertEquals("Seller: TdSeller, buyer: TdBuyer, item: Diamond x2, price: " + MoneyFormat.formatWithName(400),
                GameServer.last(buyer));
        // Paying moves the items and money: the buyer goes from 1000 to 1000 - 400 = 600, and the
        // seller gains exactly 400.
        assertEquals(1, GameServer.run(buyer, "/globalshop trade pay TdSeller"));
        assertEquals(2, buyer.m_150109_().countItem(new ItemStack(Items.f_42415_)));
        assertEquals(600L, balance(buyer));
        assertEquals(sellerBefore + 400L, balance(seller));
        // Once paid, the offer no longer exists, so paying again fails.
        assertEquals(0, GameServer.run(buyer, "/globalshop trade pay TdSeller"), "the trade is done");

        GameServer.console("give TdSeller emerald 1");
        GameServer.run(seller, "/globalshop trade offer TdBuyer 1");
        // Withdrawing returns the offered item to the seller.
        assertEquals(1, GameServer.run(seller, "/globalshop trade withdraw TdBuyer"));
        assertEquals(1, seller.m_150109_().countItem(new ItemStack(Items.f_42616_)));
    }

    @Test
    void offerSlotOffersAndClosingTheWindowReturnsTheItem() {
        ServerPlayer seller = GameServer.join("TdSlot");
        ServerPlayer buyer = GameServer.join("TdSlotBuyer");
        GameServer.console("give TdSlot diamond 3");
        Minecraft client = GameServer.attach(seller);
        GameServer.run(seller, "/globalshop trade open");
        client.tick();
        assertInstanceOf(TradeScreen.class, GameServer.screen());
        Gui.type(Gui.fields().get(0), "TdSlotBuyer");
        GameServer.screen().m_7933_(69, 0, 0); // the inventory key, typed into the focused search box
        // The key must not close the window while the search box has focus.
        assertInstanceOf(TradeScreen.class, GameServer.screen());
        Gui.press("Search");
        int left = (Minecraft.GUI_WIDTH - 320) / 2;
        // Selects the first search result, making TdSlotBuyer the trade partner.
        Gui.click(left + 20, 50, 0);
        // Each click lands 8 pixels in from a slot's corner: the first picks the diamonds up from
        // the inventory, the second drops them in the offer slot.
        Gui.click(left + 79 + 8, 218 + 8, 0);
        Gui.click(left + 190 + 8, 48 + 8, 0);
        Gui.press("Offer Item");
        Gui.press("Change Price");
        // The second text field holds the new price; 7 is stored as 700.
        Gui.type(Gui.fields().get(1), "7");
        Gui.press("Set Price");
        TradeOffer offer = social.offerBetween(seller.m_20148_(), buyer.m_20148_());
        assertNotNull(offer);
        assertEquals(3, offer.quantity());
        assertEquals(700L, offer.price());

        GameServer.screen().m_7379_();
        assertNull(social.offerBetween(seller.m_20148_(), buyer.m_20148_()), "closing the window withdraws");
        // All 3 items are back with the seller.
        assertEquals(3, seller.m_150109_().countItem(new ItemStack(Items.f_42415_)));
    }

    @Test
    void anOfferShownInTheSlotGivesBackWhatThePlayerHadPutThere() {
        ServerPlayer seller = GameServer.join("TdShown");
        ServerPlayer buyer = GameServer.join("TdShownBuyer");
        GameServer.console("give TdShown diamond 1");
        GameServer.console("give TdShownBuyer emerald 2");
        Minecraft client = GameServer.attach(buyer);
        GameServer.run(buyer, "/globalshop trade open");
        int containerId = buyer.f_36096_.containerId;
        // In the buyer's own window, a pickup on menu slot 28 and then on slot 0 moves the
        // emeralds from the inventory into the offer slot.
        client.gameMode.handleInventoryMouseClick(containerId, 28, 0, ClickType.PICKUP, client.f_91074_);
        client.gameMode.handleInventoryMouseClick(containerId, 0, 0, ClickType.PICKUP, client.f_91074_);
        assertEquals(0, buyer.m_150109_().countItem(new ItemStack(Items.f_42616_)), "the emeralds are in the slot");

        GameServer.run(seller, "/globalshop trade offer TdShownBuyer 5");
        // An incoming offer makes the buyer's offer slot show the seller's item.
        assertEquals(Items.f_42415_, ((TradeMenu) buyer.f_36096_).getSlot(0).m_7993_().m_41720_());
        GameServer.screen().m_7379_();
        // Closing still returns the emeralds the buyer had placed, not the item that was shown.
        assertEquals(2, buyer.m_150109_().countItem(new ItemStack(Items.f_42616_)));
    }

    @Test
    void openOffersReturnToTheSellerAtLogin() {
        ServerPlayer seller = GameServer.join("TdAway");
        GameServer.join("TdAwayBuyer");
        GameServer.console("give TdAway gold_ingot 4");
        GameServer.run(seller, "/globalshop trade offer TdAwayBuyer 3");
        // The restart happens while the offer is still open, so the goods return at the seller's
        // next login.
        GameServer.restart();
        seller = GameServer.join("TdAway");
        assertEquals(4, seller.m_150109_().countItem(new ItemStack(Items.f_42417_)));
        GameServer.run(seller, "/globalshop trade info TdAwayBuyer");
        assertEquals("There is no open trade with that player.", GameServer.last(seller));
    }

    private static long balance(ServerPlayer player) {
        // Balances are in hundredths, the unit the assertions compare with.
        return EconomyServices.get(GameServer.get()).getBalance(player.m_20148_());
    }
}
