/*
 * Tests player-to-player teleport requests made by clicking a name on the teleport screen and
 * answered with the tp accept, deny and cancel commands. It also tests the random jump from the
 * screen button and the command. Money is in hundredths of Gold: an accepted visit costs 20.00
 * (2_000) from the visitor's wallet, and accepting checks the requester can pay. After a visit or
 * a jump, a cooldown refuses further requests or jumps.
 */
package com.example.globalshop.feature.teleport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class TeleportTest {

    @Test
    void anAcceptedVisitChargesAndMovesTheVisitor() {
        EconomyService economy = EconomyServices.get(GameServer.get());
        ServerPlayer visitor = GameServer.join("TpVisitor");
        ServerPlayer host = GameServer.join("TpHost");
        economy.setBalance(visitor.m_20148_(), 10_000);
        // Sends the host away on a random jump first, so the matching coordinates checked below
        // can only come from the visitor moving.
        GameServer.run(host, "/globalshop tp random");

        GameServer.attach(visitor);
        GameServer.run(visitor, "/globalshop tp");
        clickName(visitor, "TpHost");
        assertEquals("Teleport request sent to TpHost. It expires in 60 seconds.", GameServer.last(visitor));
        assertTrue(GameServer.last(host).startsWith("TpVisitor wants to teleport to you."));

        GameServer.run(host, "/globalshop tp accept");
        assertEquals("Request accepted.", GameServer.last(host));
        // 10_000 less the 20.00 visit (2_000) is 8_000.
        assertEquals(8_000, economy.getBalance(visitor.m_20148_()), "a visit costs 20.00");
        assertEquals(host.m_20185_(), visitor.m_20185_());
        assertEquals(host.m_20189_(), visitor.m_20189_());

        clickName(visitor, "TpHost");
        GameServer.run(host, "/globalshop tp accept");
        // Clicking the name again during the cooldown creates no request, so the next accept finds
        // none.
        assertEquals("There is no pending request.", GameServer.last(host), "no new request during the cooldown");
    }

    @Test
    void theRandomJumpLandsFarAwayAndThenCoolsDown() {
        ServerPlayer player = GameServer.join("TpJumper");
        GameServer.attach(player);
        GameServer.run(player, "/globalshop tp open");
        GameServer.press("Random Teleport (100-5000 blocks)");
        assertEquals("You were teleported to a random spot.", GameServer.last(player));
        // Distance is measured across the ground from x 0.5, z 0.5, where the check takes the
        // player to start.
        double distance = Math.hypot(player.m_20185_() - 0.5, player.m_20189_() - 0.5);
        // The 100 to 5000 range has a one-block margin either side for the half-block offsets.
        assertTrue(distance >= 99 && distance <= 5_001, "landed " + distance + " blocks away");

        GameServer.press("Random Teleport (100-5000 blocks)");
        assertEquals("Teleport is on cooldown. Try again later.", GameServer.last(player));
        GameServer.run(player, "/globalshop tp random");
        assertEquals("Teleport is on cooldown. Try again later.", GameServer.last(player));
    }

    @Test
    void requestsCanBeDeniedOrCancelledAndAcceptingNeedsMoney() {
        ServerPlayer asker = GameServer.join("TpAsker");
        ServerPlayer target = GameServer.join("TpTarget");
        EconomyServices.get(GameServer.get()).setBalance(asker.m_20148_(), 1_000);
        // Accept with no request pending is answered without effect.
        GameServer.run(target, "/globalshop tp accept");
        assertEquals("There is no pending request.", GameServer.last(target));

        GameServer.attach(asker);
        GameServer.run(asker, "/globalshop tp");
        clickName(asker, "TpTarget");
        GameServer.run(target, "/globalshop tp deny");
        assertEquals("Request denied.", GameServer.last(target));

        clickName(asker, "TpTarget");
        // A cancelled request is gone, so the target's later deny finds nothing.
        GameServer.run(asker, "/globalshop tp cancel");
        assertEquals("Request cancelled.", GameServer.last(asker));
        GameServer.run(target, "/globalshop tp deny");
        assertEquals("There is no pending request.", GameServer.last(target));

        clickName(asker, "TpTarget");
        GameServer.run(target, "/globalshop tp accept");
        // The asker holds 10.00 (1_000), less than the 20.00 cost, and the refusal leaves the
        // balance as it was.
        assertEquals("The requester cannot afford the teleport.", GameServer.last(target));
        assertEquals(1_000, EconomyServices.get(GameServer.get()).getBalance(asker.m_20148_()));
    }

    /** Clicks the player's name in the teleport screen's list of online players. */
    private static void clickName(ServerPlayer viewer, String name) {
        // Mirrors the screen's list: every online player except the viewer, in server list order,
        // six to a page, rows 14 pixels apart from y 97.
        List<String> online = new ArrayList<>();
        for (ServerPlayer other : GameServer.get().m_6846_().m_11314_()) {
            if (other != viewer) {
                online.add(other.m_36316_().getName());
            }
        }
        int index = online.indexOf(name);
        for (int page = 0; page < index / 6; page++) {
            GameServer.press(">");
        }
        GameServer.screen().m_6375_(83, 97 + (index % 6) * 14, 0);
    }
}
