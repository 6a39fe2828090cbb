package com.example.globalshop.feature.auction;

import com.example.globalshop.GlobalShop;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Drives auction settlement: on a fixed cadence, auctions that have run out are settled through
 * {@code settleDue}.
 */
@Mod.EventBusSubscriber(modid = GlobalShop.MODID)
public final class AuctionEvents {

    /**
     * 20 ticks is one second at the normal tick rate.
     */
    private static final int SWEEP_INTERVAL_TICKS = 20;

    private static int tickCounter;

    private AuctionEvents() {
    }

    /** Runs a settlement sweep once every {@link #SWEEP_INTERVAL_TICKS} server ticks. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Tick events fire at both START and END, so counting only END advances the counter once
        // per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (++tickCounter < SWEEP_INTERVAL_TICKS) {
            return;
        }
        // Reset before the sweep runs, so a failing sweep still waits a full interval instead of
        // retrying every tick.
        tickCounter = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        try {
            AuctionServices.get(server).settleDue();
        } catch (RuntimeException ex) {
            // A failing sweep is logged rather than taking the server thread down with it.
            GlobalShop.LOGGER.error("globalshop: auction settlement sweep failed", ex);
        }
    }

    /** Releases the cached service for the stopping server. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        AuctionServices.release(event.getServer());
    }
}
