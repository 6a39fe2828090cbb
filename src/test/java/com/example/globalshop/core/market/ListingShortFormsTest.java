/*
 * Checks the short forms of /globalshop sell and modify, and that restock moves carried items back
 * into a listing after buyers have taken some. Each seller is given a single listing, read back
 * through the only helper.
 */
package com.example.globalshop.core.market;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.globalshop.GameServer;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ListingShortFormsTest {

    /**
     * Assumes the seller has exactly one listing; with none, get(0) throws.
     */
    private static Listing only(ServerPlayer seller) {
        return ShopServices.get(GameServer.get()).listingsOf(seller.m_20148_()).get(0);
    }

    @Test
    void shortSellAndModifyWorkBelowAStackAndRestockAfterSales() {
        ServerPlayer seller = GameServer.join("SfSeller");
        ServerPlayer buyer = GameServer.join("SfBuyer");
        GameServer.console("give SfSeller diamond 10");
        // Passing the command output as the message shows the refusal if the sale fails.
        assertEquals(1, GameServer.run(seller, "/globalshop sell 1 10"), GameServer.last(seller));
        UUID id = only(seller).id();
        assertEquals(10, only(seller).stock());
        assertEquals(1, GameServer.run(seller, "/globalshop modify " + id + " 6"), GameServer.last(seller));
        assertEquals(6, only(seller).stock());

        seller = GameServer.join("SfRestocker");
        GameServer.console("give SfRestocker emerald 64");
        assertEquals(1, GameServer.run(seller, "/globalshop sell 1 64 1 64"), GameServer.last(seller));
        id = only(seller).id();
        // Gives the buyer enough money to take 60 of the 64 listed emeralds.
        GameServer.console("money give SfBuyer 100");
        GameServer.run(buyer, "/globalshop buy " + id + " 60");
        // 64 listed minus 60 bought leaves 4.
        assertEquals(4, only(seller).stock());
        GameServer.console("give SfRestocker emerald 10");
        assertEquals(1, GameServer.run(seller, "/globalshop restock " + id), GameServer.last(seller));
        assertEquals(14, only(seller).stock(), "the ten carried emeralds joined the four left");
        // Restock took every carried item of the listing's kind, leaving none in the inventory.
        assertEquals(0, seller.m_150109_().countItem(only(seller).template()));
    }
}
