/*
 * During client setup, queues registration of screen factories for the shop, server shop and trade
 * menu types, so opening one of those menus builds the matching screen.
 */
package com.example.globalshop.core.client;

import com.example.globalshop.core.market.client.ShopScreen;
import com.example.globalshop.core.registry.ModMenus;
import com.example.globalshop.core.servershop.client.ServerShopScreen;
import com.example.globalshop.core.social.client.TradeScreen;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-only menu registration. */
public final class ClientSetup {

    private ClientSetup() {
    }

    public static void onClientSetup(FMLClientSetupEvent event) {
        // The three registrations are queued as one task rather than run directly in the handler.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(ModMenus.SHOP.get(), ShopScreen::new);
            MenuScreens.m_96206_(ModMenus.SERVER_SHOP.get(), ServerShopScreen::new);
            MenuScreens.m_96206_(ModMenus.TRADE.get(), TradeScreen::new);
        });
    }
}
