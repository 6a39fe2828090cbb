/*
 * Checks that /globalshop help sends the command summary as a fixed block of lines. It compares
 * the line count, the first two lines and the operator section's header and blacklist line.
 */
package com.example.globalshop.core.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.globalshop.GameServer;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class HelpCommandTest {

    @Test
    void helpListsTheCommandsInGroups() {
        ServerPlayer player = GameServer.join("MkHelpless");
        // Only messages after this count belong to the help output.
        int before = player.receivedMessages().size();
        assertEquals(1, GameServer.run(player, "/globalshop help"));
        List<String> lines = player.receivedMessages().stream().skip(before).map(Component::getString).toList();
        assertEquals(15, lines.size());
        assertEquals("GlobalShop commands:", lines.get(0));
        assertEquals("/shop - open the market; /globalshop server - open the server shop; "
                + "/globalshop claim - collect your mail", lines.get(1));
        // Index 10 splits player lines (0-9) from operator lines (10-14). Adding or removing a
        // help line moves these indices.
        assertEquals("Operator commands:", lines.get(10));
        assertEquals("/globalshop block <item>, unblock <item>, blocklist - the market blacklist", lines.get(12));
    }
}
