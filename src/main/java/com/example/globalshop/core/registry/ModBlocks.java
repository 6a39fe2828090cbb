/*
 * Declares two terminal blocks in a deferred register keyed by the mod id, so each block
 * constructor runs only when Forge fires block registration.
 */
package com.example.globalshop.core.registry;

import com.example.globalshop.GlobalShop;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Deferred registry for the mod's blocks.
 */
public final class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, GlobalShop.MODID);

    public static final RegistryObject<Block> SHOP_TERMINAL =
            BLOCKS.register("shop_terminal", ShopTerminalBlock::new);

    public static final RegistryObject<Block> SERVER_SHOP_TERMINAL =
            BLOCKS.register("server_shop_terminal", ServerShopTerminalBlock::new);

    private ModBlocks() {
    }

    /**
     * Must be given the mod event bus during setup; until that registration fires, get() on
     * SHOP_TERMINAL or SERVER_SHOP_TERMINAL fails, and ModItems calls get() on both.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
