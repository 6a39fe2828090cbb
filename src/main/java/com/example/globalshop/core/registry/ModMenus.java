/*
 * Registers three menu types, shop, server_shop and trade, through IForgeMenuType.create. Its
 * factory also receives the FriendlyByteBuf that the server sends when it opens the menu. Each
 * menu class therefore needs a constructor taking (int, Inventory, FriendlyByteBuf).
 */
package com.example.globalshop.core.registry;

import com.example.globalshop.GlobalShop;
import com.example.globalshop.core.menu.ServerShopMenu;
import com.example.globalshop.core.menu.ShopMenu;
import com.example.globalshop.core.menu.TradeMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Deferred registry for the mod's menu types.
 */
public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, GlobalShop.MODID);

    /**
     * get() on these fields works only after register has run on the mod event bus.
     */
    public static final RegistryObject<MenuType<ShopMenu>> SHOP =
            MENUS.register("shop", () -> IForgeMenuType.create(ShopMenu::new));

    public static final RegistryObject<MenuType<ServerShopMenu>> SERVER_SHOP =
            MENUS.register("server_shop", () -> IForgeMenuType.create(ServerShopMenu::new));

    public static final RegistryObject<MenuType<TradeMenu>> TRADE =
            MENUS.register("trade", () -> IForgeMenuType.create(TradeMenu::new));

    private ModMenus() {
    }

    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
