/*
 * Checks the mailbox, where goods that cannot go straight into an inventory wait, through
 * commands, the mailbox screen and delivery at login. Most mail here comes from
 * mailReturnedListings, which lists items and then takes the listings down while the inventory is
 * full, so the returned goods land in mail. A mail is addressed by its position counting from 1.
 * number looks that position up again after each claim or delete, because the positions shift.
 * Tests that move ShopClock forward reset it in a finally block so later tests see the real time.
 */
package com.example.globalshop.core.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.Chat;
import com.example.globalshop.Config;
import com.example.globalshop.GameServer;
import com.example.globalshop.Gui;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.servershop.ShopClock;
import com.example.globalshop.core.servershop.net.ServerBuyPacket;
import com.example.globalshop.core.social.client.MailboxScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MailTest {

    @Test
    void mailCommandsListClaimDeleteAndClaimAll() {
        ServerPlayer player = GameServer.join("MlCommands");
        mailReturnedListings(player, "diamond", "emerald", "gold_ingot");
        int seen = player.receivedMessages().size();
        // The command's result is the number of mails listed, one per returned listing.
        assertEquals(3, GameServer.run(player, "/globalshop mail list"));
        String listed = Chat.since(player.receivedMessages(), seen);
        int days = Config.mailLifetimeDays();
        // Accepts the full lifetime or one day less, since the days left can come out one lower
        // once any time has passed after the mail was made.
        assertTrue(listed.matches("(?s).*\\d\\. 3 x Gold Ingot from Market, (" + (days - 1) + "|" + days
                + ") day\\(s\\) left.*"), listed);

        // The inventory is still full of cobblestone from the helper, so the claim is refused and
        // the mail is kept.
        assertEquals(0, GameServer.run(player, "/globalshop mail claim " + number(player, Items.f_42417_)));
        assertEquals("Not enough inventory space.", GameServer.last(player));
        player.m_150109_().m_6211_();
        // With the inventory emptied, the same mail now claims and gives back all 3 items that
        // were listed.
        assertEquals(1, GameServer.run(player, "/globalshop mail claim " + number(player, Items.f_42417_)));
        assertEquals(3, player.m_150109_().countItem(new ItemStack(Items.f_42417_)));
        // The number is looked up again because claiming removed a mail and moved the others up.
        assertEquals(1, GameServer.run(player, "/globalshop mail delete " + number(player, Items.f_42616_)));
        // Only three mails ever existed, so position 9 is out of range and the command fails.
        assertEquals(0, GameServer.run(player, "/globalshop mail claim 9"), "there is no ninth mail");
        // One mail is left after one claim and one delete, hence "Claimed 1".
        assertEquals(1, GameServer.run(player, "/globalshop mail claimall"));
        assertEquals("Claimed 1 mail(s). 0 still waiting.", GameServer.last(player));
        assertEquals(0, player.m_150109_().countItem(new ItemStack(Items.f_42616_)), "the deleted mail");
        assertEquals(3, player.m_150109_().countItem(new ItemStack(Items.f_42415_)));
        // With no mail left, the claim command only reports that nothing is waiting.
        GameServer.run(player, "/globalshop claim");
        assertEquals("You have no mail waiting.", GameServer.last(player));
    }

    @Test
    void mailboxScreenClaimsWithLeftClickAndDeletesWithRightClick() {
        ServerPlayer player = GameServer.join("MlScreen");
        mailReturnedListings(player, "diamond", "emerald");
        player.m_150109_().m_6211_();
        Minecraft client = GameServer.attach(player);
        GameServer.run(player, "/shop");
        client.tick();
        Gui.press("Mailbox");
        assertInstanceOf(MailboxScreen.class, GameServer.screen());
        // Left edge of the mail rows, 40 pixels into the 320-wide panel centered on screen.
        int left = (Minecraft.GUI_WIDTH - 320) / 2 + 40;
        // Rows are 12 pixels apart, and a mail's row is firstRow plus 12 times its number: mail 1
        // is clicked at firstRow + 12, mail 2 at firstRow + 24.
        int firstRow = (Minecraft.GUI_HEIGHT - 230) / 2 + 38;
        // Button 1 is a right click, which deletes.
        Gui.click(left, firstRow + 12 * number(player, Items.f_42415_), 1);
        assertEquals("Mail deleted.", GameServer.last(player));
        // The delete shifted the positions, so the remaining mail's number is looked up again
        // before the left click claims it.
        Gui.click(left, firstRow + 12 * number(player, Items.f_42616_), 0);
        assertEquals("Mail claimed.", GameServer.last(player));
        assertEquals(3, player.m_150109_().countItem(new ItemStack(Items.f_42616_)), "claimed");
        assertEquals(0, player.m_150109_().countItem(new ItemStack(Items.f_42415_)));
        // Both mails are gone: one claimed, one deleted.
        assertEquals(0, ShopServices.get(player).mailCount(player.m_20148_()));
        Gui.press("Done");
        assertNull(GameServer.screen());
    }

    @Test
    void mailWaitingAtLoginIsDeliveredUnlessItHasExpired() {
        ServerPlayer player = GameServer.join("MlAway");
        GameServer.console("give MlAway diamond 2");
        // A single listing is made, so the first listing id below is the only one.
        GameServer.run(player, "/globalshop sell 1 2 1 2");
        String listing = ShopServices.get(player).listingsOf(player.m_20148_()).get(0).id().toString();
        // The player is off the server when the console removes the listing, so the goods cannot
        // go straight back and wait as mail instead.
        GameServer.get().m_6846_().remove(player);
        GameServer.console("/globalshop remove " + listing);
        GameServer.restart();
        // Rejoining after the restart delivers the waiting mail, as the count and login message
        // confirm.
        player = GameServer.join("MlAway");
        assertEquals(2, player.m_150109_().countItem(new ItemStack(Items.f_42415_)));
        assertEquals("Delivered 1 mail(s) to your inventory.", GameServer.last(player));

        player.m_150109_().m_6211_();
        mailReturnedListings(player, "emerald");
        player.m_150109_().m_6211_();
        try {
            // Puts the clock one minute past the mail lifetime, so the mail made just above counts
            // as expired.
            ShopClock.setMillisOverrideForTest(System.currentTimeMillis() + Config.mailLifetimeMillis() + 60_000L);
            // An expired mail is not delivered, so the claim reports failure.
            assertEquals(0, GameServer.run(player, "/globalshop claim"));
            assertEquals(0, player.m_150109_().countItem(new ItemStack(Items.f_42616_)), "expired mail stays out");
        } finally {
            // Restores the real clock even when an assertion fails; otherwise the override would
            // leak into other tests.
            ShopClock.setMillisOverrideForTest(null);
        }
    }

    @Test
    void aMailIsClaimedOnlyWhenAllItsStacksFitTogether() {
        GameServer.console("/globalshop server add minecraft:dirt 0.01 0 128");
        ServerPlayer player = GameServer.join("MlStacks");
        GameServer.console("/globalshop money set MlStacks 10");
        // 36 stacks of 64 fill every inventory slot, so the goods bought next must go to mail.
        GameServer.console("give MlStacks cobblestone " + 36 * 64);
        GameServer.attach(player);
        GameServer.run(player, "/globalshop server");
        // Buys through the packet the server shop window sends; per the assertion below, the
        // resulting mail holds two stacks.
        ModNetwork.sendToServer(new ServerBuyPacket(new ItemStack(Items.f_42329_), 1, 0));
        GameServer.console("/globalshop server remove minecraft:dirt");
        assertEquals(2, ShopServices.get(player).mailsOf(player.m_20148_()).get(0).items().size(), "two stacks of 64");

        player.m_150109_().m_6211_();
        // 35 stacks leave exactly one free slot, one short of the two the mail needs.
        GameServer.console("give MlStacks cobblestone " + 35 * 64);
        assertEquals(0, GameServer.run(player, "/globalshop mail claim 1"));
        assertEquals("Not enough inventory space.", GameServer.last(player));
        // Nothing is handed out piece by piece: none of the bought item arrives, and the mail
        // stays whole.
        assertEquals(0, player.m_150109_().countItem(new ItemStack(Items.f_42329_)));
        assertEquals(1, ShopServices.get(player).mailCount(player.m_20148_()), "the mail stays whole");
    }

    /** Lists 3 of each item, fills the inventory, then takes the listings down: the goods come back as mail. */
    private static void mailReturnedListings(ServerPlayer player, String... items) {
        String name = player.m_36316_().getName();
        for (String item : items) {
            GameServer.console("give " + name + " " + item + " 3");
            assertEquals(1, GameServer.run(player, "/globalshop sell 1 3 1 3"));
        }
        // Filling every slot after listing means unlisting cannot hand the goods back directly, so
        // each listing comes back as one mail.
        GameServer.console("give " + name + " cobblestone " + 36 * 64);
        GameServer.run(player, "/globalshop unlistall");
        // One mail per listed item, checked before any test relies on the count.
        assertEquals(items.length, ShopServices.get(player).mailCount(player.m_20148_()));
    }

    /** The number the mailbox shows a mail of this item under, counting from 1. */
    private static int number(ServerPlayer player, Item item) {
        List<Mail> mails = ShopServices.get(player).mailsOf(player.m_20148_());
        for (int i = 0; i < mails.size(); i++) {
            // Matches on the first stack only, and the first match wins if two mails start with
            // the same item.
            if (mails.get(i).items().get(0).m_41720_() == item) {
                return i + 1;
            }
        }
        // Fails the test with the item named, instead of returning a position that would act on
        // the wrong mail.
        throw new AssertionError("no mail of " + item);
    }

}
