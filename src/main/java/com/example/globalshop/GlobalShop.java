/*
 * Entry class of the mod, which Forge builds through the @Mod annotation. The constructor attaches
 * the block, item, menu and creative-tab registers, the setup and config listeners and the common
 * config to the mod bus. It registers ShopEvents on the Forge bus, and on the client only it adds
 * the client-setup listener. Static helpers give other code the per-server shop and server-shop
 * services and open either shop menu for a player.
 */
package com.example.globalshop;

import com.example.globalshop.core.client.ClientSetup;
import com.example.globalshop.core.command.ModArgumentTypes;
import com.example.globalshop.core.event.ShopEvents;
import com.example.globalshop.core.market.ShopService;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.menu.ServerShopMenu;
import com.example.globalshop.core.menu.ShopMenu;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.registry.ModBlocks;
import com.example.globalshop.core.registry.ModCreativeTabs;
import com.example.globalshop.core.registry.ModItems;
import com.example.globalshop.core.registry.ModMenus;
import com.example.globalshop.core.servershop.ServerShopService;
import com.example.globalshop.core.servershop.ServerShopServices;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(GlobalShop.MODID)
public class GlobalShop {

    public static final String MODID = "globalshop";
    public static final Logger LOGGER = LogUtils.getLogger();

    @SuppressWarnings("removal")
    public GlobalShop() {
        // Registration, setup, config and client-setup listeners all go on this mod bus, while
        // ShopEvents goes on MinecraftForge.EVENT_BUS.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Deferred registers must be attached before the registry events fire.
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModMenus.register(modBus);
        ModCreativeTabs.register(modBus);

        modBus.addListener(this::onCommonSetup);
        modBus.addListener(this::onConfigLoad);
        modBus.addListener(this::onConfigReload);

        // Config.SPEC becomes the common config, and its Loading and Reloading events reach
        // onConfigLoad and onConfigReload, which both call Config.onLoad.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Forge-bus listeners.
        MinecraftForge.EVENT_BUS.register(ShopEvents.class);

        // FMLEnvironment.dist names the physical side, so a dedicated server never adds the
        // ClientSetup listener.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(ClientSetup::onClientSetup);
        }
    }

    /**
     * Registers the argument types and the network channel as enqueued work of the common setup phase.
     */
    private void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork queues the lambda for the main thread instead of running it on the parallel
        // setup thread; argument types are registered before the network channel.
        event.enqueueWork(() -> {
            ModArgumentTypes.register();
            ModNetwork.register();
        });
    }

    private void onConfigLoad(ModConfigEvent.Loading event) {
        Config.onLoad();
    }

    private void onConfigReload(ModConfigEvent.Reloading event) {
        Config.onLoad();
    }

    /** The shop service for one server. */
    public static ShopService shop(MinecraftServer server) {
        // ShopServices resolves the service for this server, and the player overload below goes
        // through ShopServices.get(player) instead.
        return ShopServices.get(server);
    }

    /** The shop service of the player's server. */
    public static ShopService shop(ServerPlayer player) {
        return ShopServices.get(player);
    }

    /** Open the global shop menu for a player. */
    public static void openShop(ServerPlayer player) {
        // Each call builds a new ShopMenu from the window id and inventory, with the title built
        // from the container.globalshop.shop key.
        player.m_5893_(new SimpleMenuProvider(
                (windowId, inv, p) -> new ShopMenu(windowId, inv),
                Component.m_237115_("container.globalshop.shop")));
    }

    /** The server shop service for one server. */
    public static ServerShopService serverShop(MinecraftServer server) {
        return ServerShopServices.get(server);
    }

    /** The server shop service of the player's server. */
    public static ServerShopService serverShop(ServerPlayer player) {
        return ServerShopServices.get(player);
    }

    /** Open the server shop menu for a player — the server-shop twin of {@link #openShop}. */
    public static void openServerShop(ServerPlayer player) {
        // Same pattern as openShop, but with ServerShopMenu and the
        // container.globalshop.server_shop key.
        player.m_5893_(new SimpleMenuProvider(
                (windowId, inv, p) -> new ServerShopMenu(windowId, inv),
                Component.m_237115_("container.globalshop.server_shop")));
    }
}
