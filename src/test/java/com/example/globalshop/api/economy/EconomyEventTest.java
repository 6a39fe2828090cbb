/*
 * Checks that the bundled economy posts a BalanceChangedEvent on the Forge bus for each balance
 * that really changes, and none for a no-op write. The test instance itself is the subscriber,
 * collecting events in a list until it unregisters in the finally block.
 */
package com.example.globalshop.api.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.api.event.BalanceChangedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.Test;

class EconomyEventTest {
    /**
     * Filled by onBalanceChanged only while this instance is on the bus.
     */
    private final List<BalanceChangedEvent> seen = new ArrayList<>();

    @SubscribeEvent
    public void onBalanceChanged(BalanceChangedEvent event) {
        seen.add(event);
    }

    @Test
    void everyChangePostsBalanceChangedEventOnTheBus() {
        MinecraftServer server = GameServer.get();
        EconomyService economy = EconomyServices.get(server);
        UUID payer = UUID.randomUUID();
        UUID payee = UUID.randomUUID();
        economy.ensureAccount(payer, "payer", 1000);
        economy.ensureAccount(payee, "payee", 0);
        // Registering after both ensureAccount calls keeps account creation out of the count.
        MinecraftForge.EVENT_BUS.register(this);
        try {
            // The payer already holds 1000, so the delta would be zero.
            economy.setBalance(payer, 1000);
            assertTrue(seen.isEmpty(), "setting the same balance changes nothing");
            assertTrue(economy.transfer(payer, payee, 300).isSuccess());
            assertEquals(2, seen.size(), "both sides of a transfer are announced");
            for (BalanceChangedEvent event : seen) {
                // The payer's event carries -300 and the payee's +300, whatever order they arrive
                // in.
                assertEquals(event.playerId().equals(payer) ? -300 : 300, event.delta());
            }
            assertEquals(700, economy.getBalance(payer));
        } finally {
            MinecraftForge.EVENT_BUS.unregister(this);
        }
    }
}
