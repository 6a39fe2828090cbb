/*
 * Checks the wealth ranking two ways: the rank command's chat output and the ranking screen opened
 * from the market screen. Two players are set to the highest and second-highest allowed balances
 * so they lead the ranking whatever other tests left on the shared server. The stored ranking is
 * invalidated after the balances change, and both views must list the first player before the
 * second.
 */
package com.example.globalshop.feature.ranking;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.Chat;
import com.example.globalshop.Config;
import com.example.globalshop.GameServer;
import com.example.globalshop.Gui;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.feature.ranking.client.RankingScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class RankingTest {

    @Test
    void rankAndTheRankingScreenListTheRichestFirst() {
        ServerPlayer first = GameServer.join("RkFirst");
        GameServer.join("RkSecond");
        long top = Config.maxBalance();
        GameServer.console("/globalshop money set RkFirst " + MoneyFormat.format(top));
        GameServer.console("/globalshop money set RkSecond " + MoneyFormat.format(top - 1));
        // The ranking is recomputed only after this; without it the new balances might not show
        // yet.
        ShopServices.ranking(GameServer.get()).invalidate();

        // Counts messages so far, so Chat.since returns only the lines this command adds.
        int seen = first.receivedMessages().size();
        GameServer.run(first, "/globalshop rank");
        String shown = Chat.since(first.receivedMessages(), seen);
        assertTrue(shown.matches("(?s).*#\\d+ RkFirst: " + MoneyFormat.formatWithName(top) + "\n#\\d+ RkSecond: .*"),
                shown);
        seen = first.receivedMessages().size();
        GameServer.run(first, "/globalshop rank 9999");
        shown = Chat.since(first.receivedMessages(), seen);
        // The backreference \1 makes the two page numbers equal: page 9999 is shown as the last
        // page, "page N of N".
        assertTrue(shown.matches("(?s)Wealth ranking, page (\\d+) of \\1 .*"), "a page past the end shows the last");

        Minecraft client = GameServer.attach(first);
        GameServer.run(first, "/shop");
        client.tick();
        Gui.press("Ranking");
        assertInstanceOf(RankingScreen.class, GameServer.screen());
        List<String> drawn = Gui.text();
        // Both names must be drawn, and the richer one earlier in the drawn text order.
        assertTrue(drawn.indexOf("RkFirst") >= 0 && drawn.indexOf("RkFirst") < drawn.indexOf("RkSecond"),
                drawn.toString());
        // Pressing Done closes the screen and leaves none open.
        Gui.press("Done");
        assertNull(GameServer.screen());
    }
}
