/*
 * Registers one block item per terminal block, each wrapping the block from ModBlocks and tagged
 * with a rarity: UNCOMMON for the shop terminal, RARE for the server terminal.
 */
package com.example.globalshop.core.registry;

import com.example.globalshop.GlobalShop;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Deferred registry for the mod's items.
 */
public final class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, GlobalShop.MODID);

    /**
     * ModBlocks.SHOP_TERMINAL.get() sits inside the supplier so it runs during item registration;
     * calling it when this class loads would fail because the block is not registered yet.
     */
    public static final RegistryObject<Item> SHOP_TERMINAL =
            ITEMS.register("shop_terminal", () -> new ShopTerminalItem(
                    ModBlocks.SHOP_TERMINAL.get(),
                    new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> SERVER_SHOP_TERMINAL =
            ITEMS.register("server_shop_terminal", () -> new ServerShopTerminalItem(
                    ModBlocks.SERVER_SHOP_TERMINAL.get(),
                    new Item.Properties().m_41497_(Rarity.RARE)));

    private ModItems() {
    }

    /**
     * Must be called with the mod event bus, alongside ModBlocks.register.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
