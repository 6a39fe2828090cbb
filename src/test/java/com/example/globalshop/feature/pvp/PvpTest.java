/*
 * Tests duels: damage between two players counts only while they duel each other. Both players
 * must turn PvP on from the PvP screen, and then one challenges the other from the list of willing
 * players. A death during a duel moves money from loser to winner and ends the duel. Ending the
 * duel from the screen, or either side turning PvP off, also stops the damage.
 */
package com.example.globalshop.feature.pvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.Test;

class PvpTest {

    @Test
    void duellistsMayHurtEachOtherAndTheLoserPaysTheWinner() {
        EconomyService economy = EconomyServices.get(GameServer.get());
        ServerPlayer attacker = GameServer.join("PvAttacker");
        ServerPlayer victim = GameServer.join("PvVictim");
        economy.setBalance(attacker.m_20148_(), 0);
        economy.setBalance(victim.m_20148_(), 100_000);
        // hurt returns false when the damage is not applied; here neither player has PvP on.
        assertFalse(victim.hurt(new DamageSource(attacker), 5), "no damage outside a duel");

        openPvp(victim);
        // The button is labelled with the current state, so pressing "PvP: OFF" turns it on.
        GameServer.press("PvP: OFF");
        assertEquals("PvP turned on.", GameServer.last(victim));
        openPvp(attacker);
        GameServer.press("PvP: OFF");
        challenge(attacker, "PvVictim");
        assertEquals("Duel with PvVictim started!", GameServer.last(attacker));
        assertEquals("PvAttacker challenged you to a duel!", GameServer.last(victim));

        assertTrue(victim.hurt(new DamageSource(attacker), 5), "duellists may hurt each other");
        // Starting from full health of 20, 5 damage leaves 15.
        assertEquals(15F, victim.getHealth());
        victim.hurt(new DamageSource(attacker), 20);
        long won = economy.getBalance(attacker.m_20148_());
        // 1% to 20% of a 300.00 stake is 300 to 6_000 in hundredths, the only range the random
        // payment is allowed.
        assertTrue(won >= 300 && won <= 6_000, "the loser pays 1% to 20% of the 300.00 stake, paid " + won);
        assertEquals(100_000 - won, economy.getBalance(victim.m_20148_()));
        assertTrue(GameServer.last(attacker).startsWith("You beat PvVictim and won "));
        assertFalse(victim.hurt(new DamageSource(attacker), 5), "the duel ends with the death");
    }

    @Test
    void aDuelEndsWhenEitherSideEndsItOrTurnsPvpOff() {
        ServerPlayer first = GameServer.join("PvFirst");
        ServerPlayer second = GameServer.join("PvSecond");
        openPvp(second);
        GameServer.press("PvP: OFF");
        openPvp(first);
        GameServer.press("PvP: OFF");

        challenge(first, "PvSecond");
        // Clicks a fixed spot on the challenger's PvP screen; the reply shows it ends the duel.
        GameServer.screen().m_6375_(230, 104, 0);
        assertEquals("The duel has ended.", GameServer.last(first));
        assertFalse(second.hurt(new DamageSource(first), 5));

        challenge(first, "PvSecond");
        openPvp(second);
        // Pressing the button that reads "PvP: ON" turns PvP off, and that also ends the open
        // duel.
        GameServer.press("PvP: ON");
        assertEquals("PvP turned off.", GameServer.last(second));
        assertFalse(second.hurt(new DamageSource(first), 5), "turning PvP off ends the duel");
    }

    private static void openPvp(ServerPlayer player) {
        GameServer.attach(player);
        GameServer.run(player, "/shop");
        GameServer.press("PvP");
    }

    /** Clicks the target's name in the challenger's list of willing players. */
    private static void challenge(ServerPlayer challenger, String target) {
        // Rebuilds the screen's list on the test side: other online players who are willing and
        // not already duelling, in server list order, six to a page.
        PvpService pvp = PvpServices.get(challenger);
        List<String> names = new ArrayList<>();
        for (ServerPlayer other : GameServer.get().m_6846_().m_11314_()) {
            if (other != challenger && pvp.isWilling(other.m_20148_()) && !pvp.isDuelling(other.m_20148_())) {
                names.add(other.m_36316_().getName());
            }
        }
        int index = names.indexOf(target);
        for (int page = 0; page < index / 6; page++) {
            GameServer.press(">");
        }
        // Rows are 14 pixels apart from y 111, so index 7 means one ">" press and a click at y
        // 125.
        GameServer.screen().m_6375_(83, 111 + (index % 6) * 14, 0);
    }
}
