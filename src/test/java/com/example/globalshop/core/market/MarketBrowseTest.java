/*
 * Drives the player market's browsing the way a player would: opening it by command or terminal
 * block, searching, paging, sorting, switching tabs and refreshing. Each test checks what
 * ClientShopCache holds against the server's own search. Tests join players on the shared
 * GameServer and attach a fresh client through Shops.attach. The after-each hook detaches that
 * client, so the next test starts without one.
 */
package com.example.globalshop.core.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.core.client.ClientShopCache;
import com.example.globalshop.core.market.client.ShopScreen;
import com.example.globalshop.core.market.net.ListingView;
import com.example.globalshop.core.market.net.ShopDataPacket;
import com.example.globalshop.core.menu.ShopMenu;
import com.example.globalshop.core.registry.ModBlocks;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MarketBrowseTest {

    @AfterEach
    void detach() {
        Minecraft.detach();
    }

    /**
     * Ids of the listings the client cache currently holds, in the order it received them, for
     * comparing with server-side results.
     */
    private static List<UUID> shown() {
        return ClientShopCache.listings().stream().map(ListingView::id).toList();
    }

    @Test
    void commandsAndTheTerminalOpenTheMarket() {
        ServerPlayer player = GameServer.join("MkOpener");
        Shops.attach(player);
        // Every command alias must return 1 and replace the open screen with a new ShopScreen
        // backed by a ShopMenu; assertNotSame catches an alias that leaves the earlier screen in
        // place.
        for (String command : List.of("/shop", "/globalshop", "/globalshop open", "/globalshop market")) {
            Screen before = GameServer.screen();
            assertEquals(1, GameServer.run(player, command), command);
            assertInstanceOf(ShopMenu.class, player.f_36096_, command);
            assertInstanceOf(ShopScreen.class, GameServer.screen(), command);
            assertNotSame(before, GameServer.screen(), command);
        }
        Screen before = GameServer.screen();
        // Places a terminal block at the position given by m_7495_ on the player's position and
        // uses it, which must also open a fresh market screen.
        BlockPos pos = player.m_20183_().m_7495_();
        player.m_9236_().setBlock(pos, ModBlocks.SHOP_TERMINAL.get().defaultBlockState());
        player.useBlock(pos);
        assertInstanceOf(ShopScreen.class, GameServer.screen());
        assertNotSame(before, GameServer.screen(), "the terminal opens a new market screen");
    }

    @Test
    void marketScreenAsksForPagesAndShowsThem() {
        // Four sellers list ten single items each, priced by seller and index: for seller 'C', i =
        // 3 gives (2 * 10 + 3) = 23.00. Together with the viewer's own listing at 99.00, there are
        // 41 listings whose seller names contain mkpager.
        for (char seller = 'A'; seller <= 'D'; seller++) {
            ServerPlayer player = GameServer.join("MkPager" + seller);
            for (int i = 1; i <= 10; i++) {
                Shops.sell(player, "dirt", 1, (seller - 'A') * 10 + i + " 1 1");
            }
        }
        ServerPlayer viewer = GameServer.join("MkPagerOp");
        GameServer.console("op MkPagerOp");
        UUID own = Shops.sell(viewer, "dirt", 1, "99 1 1");
        Minecraft client = Shops.attach(viewer);

        GameServer.run(viewer, "/shop");
        // The first page holds 36 listings and must match the first 36 of the server's unfiltered
        // default search.
        assertEquals(Shops.shop().search("", ShopSort.DEFAULT, null).stream().limit(36).map(Listing::id).toList(),
                shown(), "the first page of the market, newest first");

        Shops.boxes().get(0).m_94144_("mkpager");
        // Typing into the first text field sends the search without waiting for the reply. Ticking
        // the client for up to two seconds, until the cached view echoes the query, keeps the next
        // assertions from reading the previous page.
        long deadline = System.currentTimeMillis() + 2_000;
        while (!ClientShopCache.view().query().equals("mkpager") && System.currentTimeMillis() < deadline) {
            client.tick();
        }
        ShopDataPacket page = ClientShopCache.data();
        // 41 matches at 36 per page give two pages.
        assertEquals(41, page.totalMatches(), "the search matches the sellers' names");
        assertEquals(2, page.pageCount());

        // Sorting by price puts 1.00 first. The second page, index 1, then holds matches 37 to 41:
        // 37.00 to 40.00 and the viewer's 99.00.
        GameServer.press("Price");
        assertEquals(100, ClientShopCache.listings().get(0).unitPrice(), "cheapest first");
        GameServer.press(">");
        assertEquals(1, ClientShopCache.view().page());
        assertEquals(List.of(3700L, 3800L, 3900L, 4000L, 9900L),
                ClientShopCache.listings().stream().map(ListingView::unitPrice).toList());

        // The My Listings tab narrows the view to the viewer's single listing, which is flagged as
        // owned.
        GameServer.press("My Listings");
        assertEquals(List.of(own), shown());
        assertTrue(ClientShopCache.listings().get(0).ownedByViewer());
    }

    @Test
    void refreshShowsWhatWasListedSinceTheMarketWasOpen() {
        ServerPlayer viewer = GameServer.join("MkReturner");
        Shops.attach(viewer);
        GameServer.run(viewer, "/shop");
        // The market screen is left via m_7379_ before the late seller lists. Reopening it and
        // pressing Refresh must then fetch a page that includes the new listing.
        GameServer.screen().m_7379_();

        UUID fresh = Shops.sell(GameServer.join("MkLateSeller"), "gravel", 3, "2 1 3");
        GameServer.run(viewer, "/shop");
        GameServer.press("Refresh");
        assertTrue(shown().contains(fresh), "Refresh shows what was listed since the market was last open");
    }
}
