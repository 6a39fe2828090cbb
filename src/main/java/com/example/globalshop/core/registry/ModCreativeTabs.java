/*
 * Builds one creative tab, created lazily when the tab registry fires, whose icon is the shop
 * terminal item and whose contents are both terminal items from ModItems.
 */
package com.example.globalshop.core.registry;

import com.example.globalshop.GlobalShop;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mod's creative-mode tab.
 */
public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, GlobalShop.MODID);

    /**
     * The whole builder runs inside the supplier, so the ModItems.get() calls in the icon and
     * contents lambdas happen after items exist; the title is the itemGroup.globalshop translation
     * key.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.globalshop"))
                    .m_257737_(() -> new ItemStack(ModItems.SHOP_TERMINAL.get()))
                    .m_257501_((parameters, output) -> {
                        // Items are added to the output one by one, shop terminal first, then the
                        // server terminal.
                        output.m_246326_(ModItems.SHOP_TERMINAL.get());
                        output.m_246326_(ModItems.SERVER_SHOP_TERMINAL.get());
                    })
                    .m_257652_());

    private ModCreativeTabs() {
    }

    /**
     * Needs the mod event bus, like the other deferred registers in this package.
     */
    public static void register(IEventBus modBus) {
        TABS.register(modBus);
    }
}
