/*
 * Tests the server's own shop, whose catalog operators manage by console commands or the Manage
 * tab. It covers buying bundles up to a per-player limit, recycling items for money up to a daily
 * allowance, operator-only catalog changes, and how the shop's date follows a configured time zone
 * and online time source. The ServerShopService for the shared server is kept in a field. Tests
 * call clearThrottleForTest between actions that would otherwise be refused as too fast, and
 * remove the products they add so the shared catalog is left as found. Screens are driven through
 * Gui, with rows picked by selectRow from the client product cache.
 */
package com.example.globalshop.core.servershop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.Chat;
import com.example.globalshop.Config;
import com.example.globalshop.GameServer;
import com.example.globalshop.Gui;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.core.registry.ModBlocks;
import com.example.globalshop.core.servershop.client.ClientServerShopCache;
import com.example.globalshop.core.servershop.client.ServerShopScreen;
import com.example.globalshop.core.servershop.net.ServerProductView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ServerShopTest {
    private final ServerShopService shop = ServerShopServices.get(GameServer.get());

    @Test
    void terminalOpensTheShopWhoseSaleTabSellsUpToThePlayersLimit() {
        // The arguments are sell price, buyback price, bundle size and per-player limit: 2.00 per
        // unit, bundles of 2, at most 4 per player.
        GameServer.console("/globalshop server add minecraft:gold_ingot 2 1 2 4");
        ServerPlayer player = GameServer.join("SsBuyer");
        GameServer.console("/globalshop money set SsBuyer 100");
        BlockPos pos = new BlockPos(3, 64, 3);
        player.m_9236_().setBlock(pos, ModBlocks.SERVER_SHOP_TERMINAL.get().defaultBlockState());
        Minecraft client = GameServer.attach(player);
        player.useBlock(pos);
        client.tick();
        assertInstanceOf(ServerShopScreen.class, GameServer.screen());

        selectRow(Items.f_42417_);
        // Each Buy takes one bundle of 2 at 2.00, costing 400. The throttle is cleared between the
        // presses so the second is not refused. Two bundles reach the limit of 4 and leave 10000 -
        // 800 = 9200.
        Gui.press("Buy");
        shop.clearThrottleForTest();
        Gui.press("Buy");
        assertEquals(4, player.m_150109_().countItem(new ItemStack(Items.f_42417_)));
        assertEquals(9_200L, balance(player), "two bundles of 2 at 2.00 each");
        assertFalse(Gui.active("Buy"), "the limit of 4 per player is reached");

        // Counting the console messages first lets consoleSince read only what the log command
        // printed.
        int shown = GameServer.get().consoleMessages().size();
        GameServer.console("/globalshop server logs 1");
        assertTrue(consoleSince(shown).contains("SsBuyer bought 2 x Gold Ingot for 4.00"),
                consoleSince(shown));
        GameServer.console("/globalshop server remove minecraft:gold_ingot");
    }

    @Test
    void recycleTabPaysForItemsUpToTheDailyAllowance() {
        GameServer.console("/globalshop server add minecraft:iron_ingot 3 1 1 0 true");
        ServerPlayer player = GameServer.join("SsRecycler");
        int allowance = shop.dailyLimit();
        // The player holds two more than the allowance, so Recycle All must stop at the allowance,
        // leave 2, and pay 100 for each item recycled.
        GameServer.console("give SsRecycler iron_ingot " + (allowance + 2));
        long before = balance(player);
        Minecraft client = GameServer.attach(player);
        GameServer.run(player, "/globalshop server");
        client.tick();
        Gui.press("Recycle");
        selectRow(Items.f_42416_);
        Gui.press("Recycle All");
        assertEquals(2, player.m_150109_().countItem(new ItemStack(Items.f_42416_)));
        assertEquals(before + 100L * allowance, balance(player));
        assertFalse(Gui.active("Recycle 1"), "nothing more may be recycled today");

        // resetDaily sets the count to 0, and Refresh fetches that state so Recycle 1 can be
        // pressed again.
        GameServer.console("/globalshop server resetDaily SsRecycler");
        assertEquals(0, shop.recycledToday(player.m_20148_()));
        shop.clearThrottleForTest();
        Gui.press("Refresh");
        Gui.press("Recycle 1");
        assertEquals(1, shop.recycledToday(player.m_20148_()));
        try {
            // Moving the date one day ahead makes the recorded count read 0. The finally block
            // clears the override whatever the assertion does.
            ShopClock.setDateOverrideForTest(ShopClock.today().plusDays(1));
            assertEquals(0, shop.recycledToday(player.m_20148_()), "a new day brings a new allowance");
        } finally {
            ShopClock.setDateOverrideForTest(null);
        }
        GameServer.console("/globalshop server remove minecraft:iron_ingot");
    }

    @Test
    void operatorsAddAndRemoveProductsOnTheManageTab() {
        ServerPlayer admin = GameServer.join("SsAdmin");
        GameServer.console("op SsAdmin");
        GameServer.console("give SsAdmin emerald 1");
        Minecraft client = GameServer.attach(admin);
        GameServer.run(admin, "/globalshop server open");
        client.tick();
        Gui.press("Manage");
        // The four fields take sell price, buyback price, bundle size and limit. The held item
        // becomes the product, saved as 500 and 200 with bundles of 3.
        List<String> values = List.of("5", "2", "3", "0");
        for (int i = 0; i < values.size(); i++) {
            Gui.type(Gui.fields().get(i), values.get(i));
        }
        Gui.press("Save Product");
        ServerShopEntry entry = shop.find(new ItemStack(Items.f_42616_));
        assertNotNull(entry, "the held emerald is now a product");
        assertEquals(500L, entry.sellPrice());
        assertEquals(200L, entry.buybackPrice());
        assertEquals(3, entry.bundleSize());

        selectRow(Items.f_42616_);
        Gui.press("Remove Product");
        assertNull(shop.find(new ItemStack(Items.f_42616_)));
    }

    @Test
    void catalogCommandsAreForOperators() {
        ServerPlayer player = GameServer.join("SsPlain");
        // A non-operator's add returns 0, and Gui.active throws AssertionError when no Manage
        // button exists.
        assertEquals(0, GameServer.run(player, "/globalshop server add minecraft:cobblestone 1 0 1"));
        Minecraft client = GameServer.attach(player);
        GameServer.run(player, "/globalshop server");
        client.tick();
        assertThrows(AssertionError.class, () -> Gui.active("Manage"), "players see no Manage tab");

        int shown = GameServer.get().consoleMessages().size();
        assertEquals(1, GameServer.console("/globalshop server add minecraft:cobblestone 1 0 1"));
        GameServer.console("/globalshop server list 200");
        GameServer.console("/globalshop server reload");
        String console = consoleSince(shown);
        // With no limit given, list shows inf for the limit, and a buyback of 0 shows as -.
        assertTrue(console.contains("Cobblestone: sells for 1.00, buys back for -, bundle 1, limit inf"), console);
        assertTrue(console.contains("Server shop reloaded: " + shop.size() + " products"), console);
        assertEquals(1, GameServer.console("/globalshop server remove minecraft:cobblestone"));
        shown = GameServer.get().consoleMessages().size();
        // Removing an item that is not in the catalog returns 0 and prints exactly one line.
        assertEquals(0, GameServer.console("/globalshop server remove minecraft:cobblestone"));
        assertEquals("The server shop does not sell that item.\n", consoleSince(shown));
    }

    @Test
    void shopDateFollowsTheTimeZoneAndTheAnsweredOnlineTime() throws Exception {
        Path file = GameServer.GAME_DIR.resolve("config").resolve(Config.FILE_NAME);
        String original = Files.readString(file);
        // A UDP socket on loopback port 123 answers as the time server named in the rewritten
        // config. The 5 s timeout makes the test fail instead of hanging if no query arrives.
        try (DatagramSocket ntp = new DatagramSocket(123, InetAddress.getLoopbackAddress())) {
            ntp.setSoTimeout(5_000);
            Files.writeString(file, original.replace("timezone = \"\"", "timezone = \"Asia/Tokyo\"")
                    .replace("useOnlineTime = false", "useOnlineTime = true")
                    .replace("ntpHost = \"pool.ntp.org\"", "ntpHost = \"127.0.0.1\""));
            // Both reloads apply the new time zone and time source, and the query arrives after
            // them.
            GameServer.console("/globalshop reload");
            GameServer.console("/globalshop server reload");

            DatagramPacket query = new DatagramPacket(new byte[48], 48);
            ntp.receive(query);
            // NTP counts seconds from 1900, which is 2208988800 seconds before the Unix epoch. The
            // 48-byte reply carries the transmit seconds at offset 40, and the int cast keeps
            // their low 32 bits.
            long answered = Instant.parse("2031-03-04T23:30:00Z").getEpochSecond() + 2_208_988_800L;
            byte[] reply = ByteBuffer.allocate(48).put(0, (byte) 0x1C).putInt(40, (int) answered).array();
            ntp.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
            // Waits for the thread named globalshop-ntp to finish handling the reply before the
            // date is read.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("globalshop-ntp")) {
                    thread.join(5_000);
                }
            }
            // 23:30 UTC is 08:30 the next day at UTC+9, so the shop date is one day after the UTC
            // date.
            assertEquals(LocalDate.of(2031, 3, 5), ShopClock.today(), "23:30 UTC is the next morning in Tokyo");
        } finally {
            // Restores the config file, reloads both configs and resets the clock offset, so later
            // tests run with the original settings and real time.
            Files.writeString(file, original);
            GameServer.console("/globalshop reload");
            GameServer.console("/globalshop server reload");
            ShopClock.resetOffsetForTest();
        }
    }

    /**
     * Clicks the row showing the item. Rows start at y 54 and are 16 apart, and x is 20 inside the
     * 320-wide panel centred in GUI_WIDTH. An item missing from the tab fails the test.
     */
    private static void selectRow(Item item) {
        List<ServerProductView> products = ClientServerShopCache.products();
        for (int row = 0; row < products.size(); row++) {
            if (products.get(row).item().m_41720_() == item) {
                Gui.click((Minecraft.GUI_WIDTH - 320) / 2 + 20, 54 + 16 * row, 0);
                return;
            }
        }
        throw new AssertionError(item + " is not listed on this tab");
    }

    private static long balance(ServerPlayer player) {
        return EconomyServices.get(GameServer.get()).getBalance(player.m_20148_());
    }

    /**
     * Returns the console messages from the index on as one string. The exact comparison in
     * catalogCommandsAreForOperators shows each line ending in a newline.
     */
    private static String consoleSince(int index) {
        return Chat.since(GameServer.get().consoleMessages(), index);
    }
}
