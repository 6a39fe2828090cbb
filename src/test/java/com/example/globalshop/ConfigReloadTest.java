/*
 * Checks that the reload command rereads the config file when an operator runs it and is refused
 * for anyone else. The test rewrites the currency name and the minor-unit scale in the file
 * written with defaults, then compares the /money reply before and after the reload. The file's
 * text is kept in a field so the after-each step can restore it and reload, which puts the
 * defaults back for later tests of the same run.
 */
package com.example.globalshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConfigReloadTest {
    private static final Path FILE = GameServer.GAME_DIR.resolve("config").resolve(Config.FILE_NAME);
    private String original;

    @AfterEach
    void putTheFileBack() throws Exception {
        // Null when the test failed before reading the file, so there is nothing to put back.
        if (original != null) {
            Files.writeString(FILE, original);
            Config.reloadFromFile();
        }
    }

    @Test
    void reloadByAnOperatorRereadsCurrencyNameAndScale() throws Exception {
        ServerPlayer player = GameServer.join("CfPlayer");
        ServerPlayer op = GameServer.join("CfOp");
        GameServer.console("op CfOp");
        // Under the default scale of 100, 12.5 is held as 1250 minor units. That same stored
        // amount is what a scale of 1 later shows as 1250 Coins.
        GameServer.console("money set CfPlayer 12.5");
        original = Files.readString(FILE);
        assertTrue(original.contains("minorUnitsPerMajor = 100") && original.contains("currencyName = \"Gold\""),
                "written with the defaults");

        Files.writeString(FILE, original.replace("minorUnitsPerMajor = 100", "minorUnitsPerMajor = 1")
                .replace("currencyName = \"Gold\"", "currencyName = \"Coins\""));
        // The file is already rewritten at this point, so a balance still shown in Gold at the old
        // scale proves the refused reload read nothing.
        assertEquals(0, GameServer.run(player, "/globalshop reload"), "reload needs op");
        GameServer.run(player, "/money");
        assertEquals("Your balance: 12.50 Gold", GameServer.last(player), "the refused reload changed nothing");

        // After this reload the same 1250 minor units read as 1250 whole Coins, because the scale
        // is now 1.
        assertEquals(1, GameServer.run(op, "/globalshop reload"));
        assertTrue(GameServer.last(op).startsWith("Config reloaded from file."), GameServer.last(op));
        GameServer.run(player, "/money");
        assertEquals("Your balance: 1250 Coins", GameServer.last(player));
    }
}
