/*
 * Checks two rules of the trade window: only the seller may change an offer's price, and
 * shift-clicks move stacks between the main inventory and the hotbar without touching the offer
 * slot.
 */
package com.example.globalshop.core.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.core.menu.TradeMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TradeWindowTest {

    @Test
    void theBuyerCannotSetTheOfferPrice() {
        ServerPlayer seller = GameServer.join("TwSeller");
        ServerPlayer buyer = GameServer.join("TwBuyer");
        GameServer.console("give TwSeller diamond 3");
        GameServer.run(seller, "/globalshop trade offer TwBuyer 5");
        // The buyer's attempt is refused, and its reply text is passed as the assertion message.
        assertEquals(0, GameServer.run(buyer, "/globalshop trade price TwSeller 0.01"), GameServer.last(buyer));
        // The price stays at the seller's 5, stored as 500.
        assertEquals(500, SocialServices.get(GameServer.get()).offerBetween(seller.m_20148_(), buyer.m_20148_()).price());
        // Withdrawing leaves no open offer between these players behind.
        GameServer.run(seller, "/globalshop trade withdraw TwBuyer");
    }

    @Test
    void shiftClicksMoveBetweenTheMainInventoryAndTheHotbarOnly() {
        ServerPlayer player = GameServer.join("TwShifter");
        // Index 0 is the first hotbar slot and 35 the last main slot; the trade menu shows them as
        // slots 28 and 27, which the clicks below use.
        player.m_150109_().m_6836_(0, new ItemStack(Items.f_42416_, 5));
        player.m_150109_().m_6836_(35, new ItemStack(Items.f_42417_, 7));
        Minecraft client = GameServer.attach(player);
        GameServer.run(player, "/globalshop trade open");
        TradeMenu menu = (TradeMenu) player.f_36096_;
        int containerId = menu.containerId;

        client.gameMode.handleInventoryMouseClick(containerId, 28, 0, ClickType.QUICK_MOVE, client.f_91074_);
        assertTrue(menu.getSlot(0).m_7993_().m_41619_(), "a hotbar item does not go into the offer slot");
        // All 5 items must now be at an inventory index of 9 or more, in the main inventory.
        assertEquals(5, player.m_150109_().items.stream().filter(s -> s.m_41720_() == Items.f_42416_)
                .filter(s -> player.m_150109_().items.indexOf(s) >= 9).mapToInt(ItemStack::m_41613_).sum());

        client.gameMode.handleInventoryMouseClick(containerId, 27, 0, ClickType.QUICK_MOVE, client.f_91074_);
        assertTrue(player.m_150109_().m_8020_(35).m_41619_());
        // The stack from index 35 must end up in the hotbar, indexes 0 to 8.
        assertTrue(player.m_150109_().items.subList(0, 9).stream().anyMatch(s -> s.m_41720_() == Items.f_42417_),
                "the last main slot goes to the hotbar");
    }
}
