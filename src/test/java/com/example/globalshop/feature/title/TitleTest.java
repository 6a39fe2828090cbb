/*
 * Tests buying a chat title from the title screen: one edit box and a Save button. A title shows
 * as "[title] name" in the display name and in chat, is stored over a restart, and can be removed.
 * Checks for length, allowed characters, already-held title and affordability all run before any
 * money is taken. Figures are in hundredths of Gold: a letter costs 500.00 (50_000) and the symbol
 * "!" costs 2500.00 (250_000).
 */
package com.example.globalshop.feature.title;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.globalshop.GameServer;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;

import java.util.UUID;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class TitleTest {

    @Test
    void aBoughtTitleDecoratesTheNameUntilRemoved() {
        ServerPlayer player = GameServer.join("TiHero");
        EconomyService economy = EconomyServices.get(GameServer.get());
        economy.setBalance(player.m_20148_(), 1_000_000);

        save(player, "Hero");
        assertEquals("Title set!", GameServer.last(player));
        // Four letters at 50_000 each cost 200_000.
        assertEquals(1_000_000 - 4 * 50_000, economy.getBalance(player.m_20148_()));
        assertEquals("[Hero] TiHero", player.getDisplayName().getString());
        ServerPlayer other = GameServer.join("TiReader");
        // Sends a chat line on behalf of TiHero, so a second player can see how the name appears
        // to others.
        Main.handleConsoleLine(GameServer.get(), "TiHero: hello");
        assertEquals("<[Hero] TiHero> hello", GameServer.last(other), "the title shows in chat");

        // After a restart the player must join again, and the title comes back from storage.
        GameServer.restart();
        player = GameServer.join("TiHero");
        assertEquals("[Hero] TiHero", player.getDisplayName().getString(), "the title is kept over a restart");
        GameServer.attach(player);
        GameServer.run(player, "/shop");
        GameServer.press("Title");
        GameServer.press("Remove");
        assertEquals("Your title was removed.", GameServer.last(player));
        assertEquals("TiHero", player.getDisplayName().getString());
    }

    @Test
    void titlesArePricedPerCharacterAndCheckedBeforePaying() {
        ServerPlayer player = GameServer.join("TiPricing");
        UUID id = player.m_20148_();
        EconomyService economy = EconomyServices.get(GameServer.get());
        economy.setBalance(id, 400_000);

        // Nine characters is over the length limit.
        save(player, "Longtitle");
        assertEquals("That title is too long.", GameServer.last(player));
        save(player, "A\ue000");
        assertEquals("The title contains a character that is not allowed.", GameServer.last(player));
        // 50_000 for the letter plus 2 × 250_000 for the symbols is 550_000, more than the 400_000
        // held.
        save(player, "A!!");
        assertEquals("You cannot afford that title.", GameServer.last(player));
        assertEquals(400_000, economy.getBalance(id), "a refused title costs nothing");

        save(player, "A!");
        // One letter and one symbol cost 300_000, leaving 100_000.
        assertEquals(400_000 - 50_000 - 250_000, economy.getBalance(id), "a symbol costs the special price");
        save(player, "A!");
        assertEquals("That is already your title.", GameServer.last(player));
        assertEquals(100_000, economy.getBalance(id), "keeping a title is free");
    }

    /** Opens the title screen from the market screen, types the title and presses Save. */
    private static void save(ServerPlayer player, String title) {
        GameServer.attach(player);
        GameServer.run(player, "/shop");
        GameServer.press("Title");
        // Takes the first edit box on the title screen, the only one these tests type into.
        GameServer.screen().children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast)
                .findFirst().orElseThrow().m_94144_(title);
        GameServer.press("Save");
    }
}
