// Stand-in host: plays the part of Forge's MinecraftForge for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Holds the game-wide (FORGE) event bus. */
public final class MinecraftForge {

    /** The bus for game events: server, player, command and the mod's own events. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}
