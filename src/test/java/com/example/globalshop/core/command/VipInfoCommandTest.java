/*
 * Checks /globalshop vip info before and after buying VIP: status, days left, price, listing
 * limit, and the auto-renew line that only appears for a VIP.
 */
package com.example.globalshop.core.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.globalshop.GameServer;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class VipInfoCommandTest {

    /**
     * Returns only the messages this one command produced, read from the count taken before it
     * ran.
     */
    private static List<String> linesOf(ServerPlayer player, String command) {
        int before = player.receivedMessages().size();
        GameServer.run(player, command);
        List<Component> all = player.receivedMessages();
        return all.subList(before, all.size()).stream().map(Component::getString).toList();
    }

    @Test
    void vipInfoShowsStatusDaysLeftPriceAndAutoRenew() {
        ServerPlayer player = GameServer.join("ViPlayer");
        assertEquals(List.of("You are not a VIP.",
                        "VIP costs 10000.00 Gold for 14 days; your listing limit is 10."),
                linesOf(player, "/globalshop vip info"));

        // 10000 is exactly the price shown, so the purchase can go through.
        GameServer.console("money give ViPlayer 10000");
        GameServer.run(player, "/globalshop vip buy");
        // Buying VIP raises the listing limit from 10 to 20 and adds the auto-renew line.
        assertEquals(List.of("You are a VIP with 14 day(s) left.",
                        "VIP costs 10000.00 Gold for 14 days; your listing limit is 20.",
                        "Auto-renew: OFF"),
                linesOf(player, "/globalshop vip info"));
    }
}
