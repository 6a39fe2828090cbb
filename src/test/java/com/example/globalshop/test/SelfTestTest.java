/*
 * Tests the built-in self test: the console command, the start-up property and the refusal when a
 * player runs it. Results are read from the server's console messages, whose last line gives the
 * pass and fail totals. The start-up test stops the shared server and builds a fresh one in a new
 * temporary game folder. The property is cleared in a finally block so no later server starts in
 * self-test mode.
 */
package com.example.globalshop.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.core.event.ShopEvents;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class SelfTestTest {

    @Test
    void theConsoleRunsTheSelfTestAndNothingFails() {
        MinecraftServer server = GameServer.get();
        GameServer.tick(1);
        // Counts console lines first, so the check below sees only what the self test printed.
        int before = server.consoleMessages().size();
        // The command's return value is the number of failed checks, so 0 means every check
        // passed.
        assertEquals(0, GameServer.console("/globalshop selftest"), "the command answers the failure count");
        List<Component> messages = server.consoleMessages();
        String result = messages.get(messages.size() - 1).getString();
        assertTrue(messages.size() > before + 100, "the checks are reported one by one");
        assertTrue(result.startsWith("[selftest] RESULT  ") && result.contains(" passed, 0 failed"), result);
    }

    @Test
    void theStartPropertyRunsTheSelfTestOnANewWorldAndStopsTheServer() throws IOException {
        GameServer.get().stop();
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory(GameServer.GAME_DIR, "new-world"));
        // The new world reads 0 here, which the test takes as a folder that has never ticked.
        assertEquals(0, server.m_129783_().m_46468_(), "a game folder that has never ticked");
        System.setProperty(ShopEvents.SELFTEST_PROPERTY, "true");
        try {
            // With the property set, start runs the self test on the new world and then asks the
            // server to stop.
            server.start();
        } finally {
            System.clearProperty(ShopEvents.SELFTEST_PROPERTY);
        }
        List<Component> messages = server.consoleMessages();
        String result = messages.get(messages.size() - 1).getString();
        assertTrue(result.contains(" passed, 0 failed"), result);
        // isRunning is already false after start returns, showing the self test asked for the
        // stop; stop then releases the server.
        assertFalse(server.isRunning(), "the server was asked to stop");
        server.stop();
    }

    @Test
    void anOperatorWhoIsNotTheConsoleIsRefused() {
        ServerPlayer operator = GameServer.join("StOperator");
        int before = GameServer.get().consoleMessages().size();
        // Runs the command as the player, with the permission level given by the argument 2,
        // rather than from the console.
        int result = GameServer.get().m_129892_().performPrefixedCommand(
                operator.createCommandSourceStack().m_81325_(2), "/globalshop selftest");
        assertEquals(0, result);
        assertTrue(GameServer.last(operator).startsWith("Incorrect argument for command"), GameServer.last(operator));
        // No console lines were added, so no check ran.
        assertEquals(before, GameServer.get().consoleMessages().size(), "nothing ran");
    }
}
