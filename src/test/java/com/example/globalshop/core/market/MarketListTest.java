/*
 * Checks creating player market listings from the held stack, both by the sell command and by the
 * market screen's sell slot and form. The command takes price, stock, minimum and maximum per
 * purchase, in that order. A successful listing removes the listed units from the hand, while a
 * refused one leaves the hand and the seller's listings unchanged. The first test restarts the
 * server to confirm the listing is persisted.
 */
package com.example.globalshop.core.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.core.client.ClientShopCache;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MarketListTest {

    @AfterEach
    void detach() {
        Minecraft.detach();
    }

    @Test
    void sellCommandListsTheHeldItemAndTheListingIsSaved() {
        ServerPlayer seller = GameServer.join("MkSeller");
        GameServer.console("give MkSeller diamond 10");
        // Price 5.00, stock 8, and each purchase takes 2 to 4. Of the 10 given, 8 leave the hand
        // and 2 stay.
        assertEquals(1, GameServer.run(seller, "/globalshop sell 5 8 2 4"));
        assertEquals("Listed 8 item(s) at 5.00 Gold each.", GameServer.last(seller));
        assertEquals(2, seller.m_21205_().m_41613_(), "the listed units leave the hand");

        Listing listing = Shops.shop().listingsOf(seller.m_20148_()).get(0);
        // Looking the listing up by id after a restart shows every field read back from storage,
        // with the price kept as 500 minor units.
        GameServer.restart();
        Listing saved = Shops.shop().find(listing.id());
        assertEquals(List.of(8, 2, 4), List.of(saved.stock(), saved.minPerBuy(), saved.maxPerBuy()));
        assertEquals(500, saved.unitPrice());
        assertEquals(Items.f_42415_, saved.template().m_41720_());
        assertEquals("MkSeller", saved.sellerName());
    }

    @Test
    void sellRefusesAnEmptyHandABadPriceMoreThanIsHeldAndAnEleventhListing() {
        ServerPlayer seller = GameServer.join("MkPoorSeller");
        // Nothing is held yet, so the first attempt has no item to list.
        assertEquals(0, GameServer.run(seller, "/globalshop sell 5 1 1 1"));
        assertEquals("There is no item.", GameServer.last(seller));

        GameServer.console("give MkPoorSeller diamond 3");
        // A price that is not a number is refused with the message shown. Asking to list 4 while
        // holding 3 is refused next.
        assertEquals(0, GameServer.run(seller, "/globalshop sell five 3 1 3"));
        assertEquals("Invalid ID.", GameServer.last(seller));
        assertEquals(0, GameServer.run(seller, "/globalshop sell 5 4 1 4"));
        assertEquals("You don't have enough of that item.", GameServer.last(seller));

        assertEquals(3, seller.m_21205_().m_41613_(), "a refusal takes nothing");
        assertTrue(Shops.shop().listingsOf(seller.m_20148_()).isEmpty());

        ServerPlayer busy = GameServer.join("MkBusySeller");
        // Ten listings reach the per-seller limit, so an eleventh is refused even with an item
        // held.
        for (int i = 0; i < 10; i++) {
            Shops.sell(busy, "dirt", 1, "1 1 1");
        }
        GameServer.console("give MkBusySeller dirt 1");
        assertEquals(0, GameServer.run(busy, "/globalshop sell 1 1 1 1"));
        assertEquals("You have reached your listing limit.", GameServer.last(busy));
    }

    @Test
    void sellSlotAndListButtonListTheItem() {
        ServerPlayer seller = GameServer.join("MkSlotSeller");
        GameServer.console("give MkSlotSeller emerald 6");
        Minecraft client = Shops.attach(seller);
        GameServer.run(seller, "/shop");
        GameServer.press("Sell");
        // Shift-clicking slot 28 moves the held stack into the sell slot. The tick lets the screen
        // copy its count into the stock field.
        Shops.quickMove(28);
        client.tick();

        List<EditBox> form = Shops.boxes();
        assertEquals("6", form.get(2).m_94155_(), "the stock is filled in from the sell slot");
        // Fields 1, 2 and 4 take price, stock and maximum per purchase, and the minimum stays at
        // 1. A price of 2.5 is stored as 250.
        form.get(1).m_94144_("2.5");
        form.get(2).m_94144_("4");
        form.get(4).m_94144_("4");
        GameServer.press("List for Sale");

        assertEquals("Your item is now for sale.", Shops.status());
        Listing listing = Shops.shop().listingsOf(seller.m_20148_()).get(0);
        assertEquals(List.of(4, 1, 4), List.of(listing.stock(), listing.minPerBuy(), listing.maxPerBuy()));
        assertEquals(250, listing.unitPrice());
        // Of the 6 in the slot, 4 were listed. Leaving the screen via m_7379_ returns the other 2
        // to the inventory.
        GameServer.screen().m_7379_();
        assertEquals(2, Shops.count(seller, Items.f_42616_), "what was not listed comes back from the slot");
        assertTrue(ClientShopCache.listings().stream().anyMatch(view -> view.id().equals(listing.id())));
    }
}
