/*
 * Checks that a client of a player who is not an operator, asking for the second market page, gets
 * back a view whose page index is 1. The 40 listings are created directly through
 * ShopService.createHeld rather than by command, which is more than the 36 shown on a first page,
 * so page 1 exists.
 */
package com.example.globalshop.core.market;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.globalshop.GameServer;
import com.example.globalshop.core.client.ClientShopCache;
import com.example.globalshop.core.market.net.RequestShopDataPacket;
import com.example.globalshop.core.market.net.ShopViewState;
import com.example.globalshop.core.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MarketPagingTest {

    @Test
    void aPlayerWhoIsNoOperatorIsToldThePageServed() {
        ShopService shop = ShopServices.get(GameServer.get());
        for (int s = 0; s < 4; s++) {
            ServerPlayer seller = GameServer.join("PgSeller" + s);
            for (int i = 0; i < 10; i++) {
                shop.createHeld(seller, new ItemStack(Items.f_42329_, 1), 1, 100 + i, 1, 1);
            }
        }
        ServerPlayer viewer = GameServer.join("PgViewer");
        GameServer.attach(viewer);
        // The request goes out from the attached client, and the page that was served comes back
        // in the cached view state.
        ModNetwork.sendToServer(new RequestShopDataPacket(ShopViewState.INITIAL.withPage(1)));
        assertEquals(1, ClientShopCache.view().page());
    }
}
