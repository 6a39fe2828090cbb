/*
 * Checks the operator market tools: listing ids, the log, removing a listing, and blocking or
 * unblocking items by command and through the shop's blacklist panel. Operators are made through
 * the console, and the said helper collects all messages a player has received. @AfterEach
 * detaches any attached client and unblocks the two items the tests block, so the blacklist does
 * not carry over between tests.
 */
package com.example.globalshop.core.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.core.client.ClientShopCache;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MarketAdminTest {

    @AfterEach
    void restore() {
        Minecraft.detach();
        // Unblocking runs even when a test failed before its own unblock.
        Shops.shop().unblockItem("minecraft:emerald");
        Shops.shop().unblockItem("minecraft:gravel");
    }

    private static ServerPlayer admin(String name) {
        ServerPlayer admin = GameServer.join(name);
        GameServer.console("op " + name);
        return admin;
    }

    private static List<String> said(ServerPlayer player) {
        return player.receivedMessages().stream().map(Component::getString).toList();
    }

    @Test
    void operatorSeesIdsAndLogsAndRemovesAListing() {
        ServerPlayer seller = GameServer.join("MkRuleBreaker");
        UUID id = Shops.sell(seller, "diamond", 4, "5 1 4");
        // The seller is taken out of the player list, so removal has to reach them by mail.
        GameServer.get().m_6846_().remove(seller);
        ServerPlayer admin = admin("MkAdmin");

        // 200 asks for enough ids that the new listing is among those printed.
        GameServer.run(admin, "/globalshop ids 200");
        assertTrue(said(admin).contains(id + "  Diamond by MkRuleBreaker, stock 4"));
        GameServer.run(admin, "/globalshop logs 1");
        // The expected 20.00 Gold total is the 5 in the sell arguments times the 4 items.
        assertTrue(GameServer.last(admin).contains("MkRuleBreaker listed 4 x Diamond for 20.00 Gold in total"),
                GameServer.last(admin));

        assertEquals(1, GameServer.run(admin, "/globalshop remove " + id));
        assertEquals("Removed listing " + id + " (seller MkRuleBreaker).", GameServer.last(admin));
        assertNull(Shops.shop().find(id));
        // All four listed items come back in the seller's first mail.
        assertEquals(4, Shops.shop().mailsOf(seller.m_20148_()).get(0).totalCount(),
                "the absent seller gets the goods by mail");
    }

    @Test
    void playersCannotUseOperatorCommands() {
        UUID id = Shops.sell(GameServer.join("MkTarget"), "diamond", 1, "5 1 1");
        ServerPlayer player = GameServer.join("MkNosy");
        for (String command : List.of("ids", "logs", "remove " + id, "block diamond", "blocklist")) {
            assertEquals(0, GameServer.run(player, "/globalshop " + command), command);
            // The subcommands are hidden from non-operators, so they fail as parse errors and not
            // with a permission message.
            assertTrue(GameServer.last(player).startsWith("Incorrect argument for command"), GameServer.last(player));
        }
        // Neither the remove nor the block attempt took effect.
        assertNotNull(Shops.shop().find(id));
        assertFalse(Shops.shop().blacklisted(new ItemStack(Items.f_42415_)));
    }

    @Test
    void blockedItemsCannotBeListed() {
        ServerPlayer admin = admin("MkWarden");
        assertEquals(1, GameServer.run(admin, "/globalshop block emerald"));
        assertEquals("minecraft:emerald is now blocked from the market.", GameServer.last(admin));
        GameServer.run(admin, "/globalshop blocklist");
        assertTrue(said(admin).contains(" - minecraft:emerald"));

        ServerPlayer seller = GameServer.join("MkSmuggler");
        GameServer.console("give MkSmuggler emerald 5");
        assertEquals(0, GameServer.run(seller, "/globalshop sell 1 5 1 5"));
        assertEquals("That item cannot be traded.", GameServer.last(seller));
        // The refused sale left all five items in the inventory.
        assertEquals(5, Shops.count(seller, Items.f_42616_));

        assertEquals(1, GameServer.run(admin, "/globalshop unblock emerald"));
        assertEquals("minecraft:emerald is no longer blocked.", GameServer.last(admin));
        assertEquals(1, GameServer.run(seller, "/globalshop sell 1 5 1 5"));
    }

    @Test
    void blacklistPanelBlocksTheSellSlotItemAndUnblocksTheSelectedOne() {
        ServerPlayer admin = admin("MkPanelAdmin");
        GameServer.console("give MkPanelAdmin gravel 1");
        Shops.attach(admin);
        GameServer.run(admin, "/shop");
        GameServer.press("Blacklist");
        // The test expects quick-moving slot 28 to put the given gravel into the panel's sell
        // slot.
        Shops.quickMove(28);
        GameServer.press("Block Item");
        assertEquals("Item blocked.", Shops.status());
        assertTrue(Shops.shop().blacklisted(new ItemStack(Items.f_41832_)));
        List<String> shown = ClientShopCache.data().blacklist();
        assertTrue(shown.contains("minecraft:gravel"), "the panel shows the blacklist");

        // The cell index comes from the client's blacklist, so it matches the order the panel
        // shows.
        Shops.clickCell(shown.indexOf("minecraft:gravel"));
        GameServer.press("Unblock");
        assertEquals("Item unblocked.", Shops.status());
        assertFalse(Shops.shop().blacklisted(new ItemStack(Items.f_41832_)));
        assertFalse(ClientShopCache.data().blacklist().contains("minecraft:gravel"));
    }
}
