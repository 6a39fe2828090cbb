/*
 * Checks that a feature place registered under an index is sent to the client at login and shown
 * as a shop cell, and that using it runs its action. It also checks that a cancelled
 * FeaturePlaceUsedEvent stops the action. @BeforeEach snapshots the registry, registers a place at
 * the highest free index, and subscribes this instance to the bus. @AfterEach unsubscribes and
 * restores the snapshot. Players join through joinWithClient, so the login sync reaches the test
 * client.
 */
package com.example.globalshop.api.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.api.event.FeaturePlaceUsedEvent;
import com.example.globalshop.api.feature.client.ClientFeaturePlaces;
import com.example.globalshop.api.feature.net.FeaturePlaceUsePacket;
import com.example.globalshop.core.network.ModNetwork;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FeaturePlacesTest {
    /**
     * Receives each player the registered place's action runs for.
     */
    private final List<ServerPlayer> used = new ArrayList<>();
    /**
     * Every use event seen on the bus, including cancelled ones.
     */
    private final List<FeaturePlaceUsedEvent> posted = new ArrayList<>();
    /**
     * Registry contents before the test, re-registered afterwards.
     */
    private Map<Integer, FeaturePlace> before;
    private int index;
    /**
     * When set, onUsed cancels each use event it receives.
     */
    private boolean cancel;

    @SubscribeEvent
    public void onUsed(FeaturePlaceUsedEvent event) {
        posted.add(event);
        if (cancel) {
            event.setCanceled(true);
        }
    }

    @BeforeEach
    void registerPlace() {
        before = FeaturePlaces.all();
        // Searching down from the last index avoids places that other code has already registered.
        // The loop assumes at least one index is free.
        index = FeaturePlaces.COUNT - 1;
        while (FeaturePlaces.isTaken(index)) {
            index--;
        }
        assertTrue(FeaturePlaces.register(index, FeaturePlaces.of(Component.m_237113_("Fp Warp"),
                new ItemStack(Items.f_42616_), used::add)));
        MinecraftForge.EVENT_BUS.register(this);
    }

    @AfterEach
    void restoreRegistry() {
        MinecraftForge.EVENT_BUS.unregister(this);
        // Clearing first removes this test's place before the snapshot's places are registered
        // again.
        FeaturePlaces.clear();
        before.forEach(FeaturePlaces::register);
    }

    @Test
    void aRegisteredPlaceReachesThePlayerAtLoginAndItsCellUsesIt() {
        ServerPlayer player = joinWithClient("FpUser");
        assertEquals("Fp Warp", ClientFeaturePlaces.at(index).title().getString());
        assertEquals(Items.f_42616_, ClientFeaturePlaces.at(index).icon().m_41720_());

        GameServer.run(player, "/shop");
        // The column pager only exists after the screen is laid out at full size.
        GameServer.screen().init(Minecraft.m_91087_(), Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT); // a resize
        // The column pager's ">" comes after the ">" that pages the listings.
        GameServer.screen().children().stream()
                .filter(child -> child instanceof Button button && button.getMessage().getString().equals(">"))
                .map(Button.class::cast).reduce((first, second) -> second).orElseThrow().onPress();
        // Pressing the cell sends the use to the server, where the event is posted and, if not
        // cancelled, the action runs.
        GameServer.press("Fp Warp");
        assertEquals(List.of(player), used);
        assertEquals(1, posted.size());
        assertEquals(index, posted.get(0).index());
    }

    @Test
    void aCancelledUseEventStopsThePlace() {
        joinWithClient("FpBlocked");
        cancel = true;
        // Sending the packet directly skips the screen and goes straight to the server-side
        // handling.
        ModNetwork.sendToServer(new FeaturePlaceUsePacket(index));
        assertEquals(1, posted.size());
        assertTrue(used.isEmpty(), "a cancelled use runs nothing");
    }

    /** A player joins with the game client already attached, as a real client connects. */
    private static ServerPlayer joinWithClient(String name) {
        MinecraftServer server = GameServer.get();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
        GameServer.attach(player);
        server.m_6846_().placeNewPlayer(player);
        return player;
    }
}
