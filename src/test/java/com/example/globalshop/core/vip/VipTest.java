/*
 * Covers VIP membership: buying by command or through the screen, operator grant and revoke, the
 * larger listing limit it brings, and auto-renewal. Balances are set to exact multiples of the VIP
 * price, so a balance of 0 afterwards shows the full price was charged. Renewal is tested by
 * moving ShopClock past the expiry that vipUntil reports and then logging in or ticking the
 * server. The clock is restored in a finally block.
 */
package com.example.globalshop.core.vip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.Config;
import com.example.globalshop.GameServer;
import com.example.globalshop.Gui;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.market.ShopService;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.servershop.ShopClock;
import com.example.globalshop.core.vip.client.VipScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class VipTest {
    private final ShopService shop = ShopServices.get(GameServer.get());

    @Test
    void vipCommandsBuyReportAndLetOperatorsGrantAndRevoke() {
        ServerPlayer player = GameServer.join("VpBuyer");
        GameServer.console("/globalshop money set VpBuyer 0");
        // With no money the purchase is refused.
        assertEquals(0, GameServer.run(player, "/globalshop vip buy"));
        assertEquals("Not enough money.", GameServer.last(player));
        // Exactly one price, so a successful buy leaves 0.
        GameServer.console("/globalshop money set VpBuyer " + MoneyFormat.format(Config.vipPrice()));
        // The bare vip command buys, as its confirmation shows.
        assertEquals(1, GameServer.run(player, "/globalshop vip"));
        assertEquals("You bought " + Config.vipDays() + " days of VIP! " + Config.vipDays()
                + " day(s) left; you can now list up to " + Config.vipListingsPerPlayer() + " items.",
                GameServer.last(player));
        assertEquals(0L, EconomyServices.get(player).getBalance(player.m_20148_()));
        assertEquals(1, GameServer.run(player, "/globalshop vip info"));

        ServerPlayer other = GameServer.join("VpGranted");
        // A player without operator rights gets 0; the console grant below succeeds.
        assertEquals(0, GameServer.run(player, "/globalshop vip grant VpGranted"), "only operators grant");
        GameServer.console("/globalshop vip grant VpGranted");
        assertTrue(shop.isVip(other.m_20148_()));
        GameServer.console("/globalshop vip revoke VpGranted");
        assertFalse(shop.isVip(other.m_20148_()));
        assertEquals(0, GameServer.run(other, "/globalshop vip info"));
        // get(0) checks that this reply is the first message VpGranted received.
        assertEquals("You are not a VIP.", other.receivedMessages().get(0).getString());
    }

    @Test
    void listingLimitFollowsMembership() {
        ServerPlayer player = GameServer.join("VpLister");
        int limit = Config.maxListingsPerPlayer();
        // limit + 2 items give enough stock for every listing attempt below.
        GameServer.console("give VpLister diamond " + (limit + 2));
        for (int i = 0; i < limit; i++) {
            assertEquals(1, GameServer.run(player, "/globalshop sell 1 1 1 1"));
        }
        // One listing beyond the configured limit is refused.
        assertEquals(0, GameServer.run(player, "/globalshop sell 1 1 1 1"));
        assertEquals("You have reached your listing limit.", GameServer.last(player));
        GameServer.console("/globalshop vip grant VpLister");
        // Membership raises the limit, so the same listing now succeeds.
        assertEquals(1, GameServer.run(player, "/globalshop sell 1 1 1 1"), "a VIP may list more");
        GameServer.console("/globalshop vip revoke VpLister");
        // After the revoke, the player is over the normal limit again and is refused.
        assertEquals(0, GameServer.run(player, "/globalshop sell 1 1 1 1"));
        GameServer.run(player, "/globalshop unlistall");
    }

    @Test
    void vipScreenTurnsOnAutoRenewAndBuys() {
        ServerPlayer player = GameServer.join("VpScreen");
        // One price of money is exactly enough for the buy below.
        openVipScreen(player, 1);
        Gui.press("Auto-renew: OFF");
        assertEquals("VIP auto-renew turned on.", GameServer.last(player));
        // The toggle's label changes to show the new state.
        assertTrue(Gui.active("Auto-renew: ON"));
        Gui.press("Buy VIP (" + MoneyFormat.formatCompact(Config.vipPrice()) + ")");
        assertTrue(shop.isVip(player.m_20148_()));
        assertEquals(0L, EconomyServices.get(player).getBalance(player.m_20148_()));
        Gui.press("Done");
        assertNull(GameServer.screen());
    }

    @Test
    void autoRenewalRunsAtLoginAndEveryFiveMinutes() {
        ServerPlayer player = GameServer.join("VpRenew");
        // Three prices fund one buy and two renewals: 3 drops to 2 after buying, 1 after the login
        // renewal and 0 after the sweep, so the third expiry finds no money.
        openVipScreen(player, 3);
        Gui.press("Auto-renew: OFF");
        Gui.press("Buy VIP (" + MoneyFormat.formatCompact(Config.vipPrice()) + ")");
        String renewed = "Your VIP was renewed for " + Config.vipDays() + " days for "
                + MoneyFormat.formatWithName(Config.vipPrice()) + ".";
        try {
            // One minute past expiry, so the membership has lapsed when the player logs back in.
            ShopClock.setMillisOverrideForTest(shop.vipUntil(player.m_20148_()) + 60_000L);
            GameServer.get().m_6846_().remove(player);
            player = GameServer.join("VpRenew");
            assertEquals(renewed, GameServer.last(player), "renewed at login");

            ShopClock.setMillisOverrideForTest(shop.vipUntil(player.m_20148_()) + 60_000L);
            // 6000 ticks at 20 per second is five minutes, enough to reach the periodic sweep.
            GameServer.tick(6000);
            assertEquals(renewed, GameServer.last(player), "renewed by the five-minute sweep");
            assertTrue(shop.isVip(player.m_20148_()));
            assertEquals(0L, EconomyServices.get(player).getBalance(player.m_20148_()));

            ShopClock.setMillisOverrideForTest(shop.vipUntil(player.m_20148_()) + 60_000L);
            GameServer.tick(6000);
            // With a balance of 0 the sweep cannot renew, so membership ends and auto-renew is
            // switched off.
            assertFalse(shop.isVip(player.m_20148_()), "no money, no renewal");
            assertFalse(shop.vipAutoRenew(player.m_20148_()));
        } finally {
            ShopClock.setMillisOverrideForTest(null);
        }
    }

    /** Opens the market with a balance of this many VIP prices and clicks the rank badge beside the balance. */
    private static void openVipScreen(ServerPlayer player, int prices) {
        String name = player.m_36316_().getName();
        GameServer.console("/globalshop money set " + name + " " + MoneyFormat.format(prices * Config.vipPrice()));
        Minecraft client = GameServer.attach(player);
        GameServer.run(player, "/shop");
        client.tick();
        String balance = "Balance: " + MoneyFormat.formatCompact(prices * Config.vipPrice());
        // The balance text, measured with the client font, is taken to end at x 312 in the panel,
        // and the badge ends 6 pixels left of where it starts.
        int badgeRight = 312 - client.font.m_92895_(balance) - 6;
        // Clicks 2 pixels inside the badge's right edge, 14 pixels below the top of the 240-high
        // panel centered on screen.
        Gui.click((Minecraft.GUI_WIDTH - 320) / 2 + badgeRight - 2, (Minecraft.GUI_HEIGHT - 240) / 2 + 14, 0);
        assertInstanceOf(VipScreen.class, GameServer.screen());
    }
}
