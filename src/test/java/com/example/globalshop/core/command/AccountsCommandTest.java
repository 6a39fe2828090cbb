/*
 * Checks that /globalshop accounts is refused to players and, for the console, lists each matching
 * account with name, id and formatted balance, or says none matched.
 */
package com.example.globalshop.core.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.globalshop.GameServer;
import com.example.globalshop.api.economy.MoneyFormat;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class AccountsCommandTest {

    @Test
    void accountsListsMatchingBalancesForOperatorsOnly() {
        ServerPlayer player = GameServer.join("AcHolder");
        // 12.34 is stored as 1234 minor units, the value formatted below.
        GameServer.console("/globalshop money set AcHolder 12.34");
        // A result of 0 means the command did not run for a non-operator.
        assertEquals(0, GameServer.run(player, "/globalshop accounts"), "players may not look");

        List<Component> console = GameServer.get().consoleMessages();
        // Marks where this command's output starts, since the console keeps earlier messages.
        int seen = console.size();
        // The lower-case query still finds "AcHolder", so the match ignores case.
        assertEquals(1, GameServer.console("/globalshop accounts acholder"));
        console = GameServer.get().consoleMessages();
        assertEquals("AcHolder  |  id " + player.m_20148_() + "  |  " + MoneyFormat.formatWithName(1234),
                console.get(seen).getString());
        assertEquals(0, GameServer.console("/globalshop accounts AcNobodyByThatName"));
        console = GameServer.get().consoleMessages();
        // Read from the end, because the refusal is the newest console line.
        assertEquals("No matching accounts.", console.get(console.size() - 1).getString());
    }
}
