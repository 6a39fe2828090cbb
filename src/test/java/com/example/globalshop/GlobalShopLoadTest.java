/*
 * Loads the mod once through the shared game server and checks in one pass that its blocks, items,
 * menus, creative tab, config file, argument type, commands, network round trip and event handlers
 * are all in place. Each check looks at the effect rather than at the registration code. Items are
 * looked up by id, the tab's contents are listed, a packet is sent and the screen it opens is
 * inspected, and events are posted on the Forge bus to see whether a handler reacted.
 */
package com.example.globalshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.core.command.MoneyArgumentType;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.registry.ModCreativeTabs;
import com.example.globalshop.feature.auction.AuctionService;
import com.example.globalshop.feature.auction.AuctionServices;
import com.example.globalshop.feature.ranking.client.RankingScreen;
import com.example.globalshop.feature.ranking.net.RequestRankingPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class GlobalShopLoadTest {

    @Test
    void loadingTheModPutsEveryPartInPlace() throws Exception {
        MinecraftServer server = GameServer.get();

        // Each terminal needs a block and an item under the same id. The item must be a BlockItem
        // whose block is that very registered instance, not merely an equal block.
        for (String name : List.of("shop_terminal", "server_shop_terminal")) {
            ResourceLocation id = new ResourceLocation(GlobalShop.MODID, name);
            assertTrue(ForgeRegistries.BLOCKS.containsKey(id), "block " + id);
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            Item item = ForgeRegistries.ITEMS.getValue(id);
            assertTrue(ForgeRegistries.ITEMS.containsKey(id), "item " + id);
            assertSame(block, assertInstanceOf(BlockItem.class, item).getBlock(), "the item places its block");
        }
        // Only the presence of each menu type is checked, not what it opens.
        for (String name : List.of("shop", "server_shop", "trade")) {
            assertNotNull(ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation(GlobalShop.MODID, name)), "menu " + name);
        }

        CreativeModeTab tab = ModCreativeTabs.MAIN.get();
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(null, false, null));
        // The list is compared in order, so the tab must hold exactly these two items, the shop
        // terminal first.
        assertEquals(List.of("globalshop:shop_terminal", "globalshop:server_shop_terminal"),
                tab.m_260957_().stream().map(ItemStack::m_41720_)
                        .map(i -> ForgeRegistries.ITEMS.getKey(i).toString()).toList());

        Path configFile = GameServer.GAME_DIR.resolve("config").resolve(Config.FILE_NAME);
        // Only one key is looked for, as a sign that loading wrote the file from its defaults.
        assertTrue(Files.readString(configFile).contains("currencyName"), "config written with its defaults");

        assertTrue(ArgumentTypeInfos.m_235391_(MoneyArgumentType.class), "money argument type recognised");
        // Each command must be a direct child of the dispatcher root, that is, a top-level
        // literal.
        for (String command : List.of("money", "pay", "shop", "globalshop")) {
            assertNotNull(server.m_129892_().m_82094_().getRoot().getChild(command), "command /" + command);
        }

        ServerPlayer player = GameServer.join("LdPlayer");
        ServerPlayer other = GameServer.join("LdOther");
        // The attached client runs on the test thread, so the reply to the request must already
        // have opened its screen when sending returns. Detaching in finally keeps a failed
        // assertion from leaving the client attached for later tests.
        GameServer.attach(player);
        try {
            ModNetwork.sendToServer(new RequestRankingPacket());
            assertInstanceOf(RankingScreen.class, GameServer.screen(), "the ranking reply reached the client");
        } finally {
            Minecraft.detach();
        }

        // A player hitting another player with no duel running, so the handler is expected to
        // cancel the event.
        LivingAttackEvent attack = new LivingAttackEvent(other, new DamageSource(player), 2.0F);
        MinecraftForge.EVENT_BUS.post(attack);
        assertTrue(attack.isCanceled(), "ShopEvents cancels player damage outside a duel");

        // A separate, never-started server in its own folder, so dropping its auctions cannot
        // touch the shared server's.
        Path otherDir = Files.createTempDirectory("globalshop-load");
        MinecraftServer stopping = new MinecraftServer(otherDir);
        AuctionService before = AuctionServices.get(stopping);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(stopping));
        // The service is expected to be the same object until it is released. A different one
        // after the event means the stopping handler dropped the old entry.
        assertNotSame(before, AuctionServices.get(stopping), "AuctionEvents released the stopping server's auctions");
        // The lookup after the event registered a fresh service for this server, so it is released
        // again before the folder is removed.
        AuctionServices.release(stopping);
        Files.delete(otherDir);
    }
}
