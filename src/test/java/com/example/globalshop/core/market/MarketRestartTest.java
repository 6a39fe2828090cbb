/*
 * Follows one market sale across a server restart. Money is set by console commands, and the
 * seller lists and is paid. The buyer then buys while the seller is offline and the buyer's
 * inventory is full. After the restart and at the next logins, the test checks balances, remaining
 * stock, mail and the held sale notice.
 */
package com.example.globalshop.core.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.core.social.Mail;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MarketRestartTest {

    /**
     * Runs a console command and returns the newest console message, which is the command's reply.
     */
    private static String consoleLine(String command) {
        GameServer.console(command);
        List<Component> out = GameServer.get().consoleMessages();
        return out.get(out.size() - 1).getString();
    }

    @Test
    void moneyListingsAndMailSurviveARestart() {
        ServerPlayer seller = GameServer.join("RsSeller");
        ServerPlayer buyer = GameServer.join("RsBuyer");
        GameServer.console("money set RsBuyer 100");
        GameServer.console("give RsSeller diamond 10");
        assertEquals(10, seller.m_21205_().m_41613_(), "the diamonds are in the selected hotbar slot");

        GameServer.run(seller, "/globalshop sell 5 10 1 5");
        assertEquals("Listed 10 item(s) at 5.00 Gold each.", GameServer.last(seller));
        GameServer.run(seller, "/globalshop mine");
        // The listing id is the text of the mine output before the first colon.
        String id = GameServer.last(seller).split(":")[0];
        assertTrue(seller.m_21205_().m_41619_(), "the listed diamonds left the hand");

        // Balances before the sale: the buyer has 100 - 10 = 90 and the seller has 10.
        GameServer.run(buyer, "/pay RsSeller 10");
        GameServer.get().m_6846_().remove(seller);
        GameServer.console("give RsBuyer stone 2304");
        // 4 at 5.00 cost 20.00, so the buyer's 90 becomes 70. The seller's 10 plus 19.00 after the
        // 5% commission becomes 29.00. The 2304 stone fill the inventory, so the bought items go
        // to mail.
        GameServer.run(buyer, "/globalshop buy " + id + " 4");
        assertEquals("Bought 4 item(s).", GameServer.last(buyer));
        assertEquals(0, buyer.m_150109_().countItem(new ItemStack(Items.f_42415_)), "a full inventory gets nothing");

        MinecraftServer server = GameServer.restart();
        assertEquals("RsBuyer has 70.00 Gold.", consoleLine("money RsBuyer"));
        assertEquals("RsSeller has 29.00 Gold.", consoleLine("money RsSeller"), "paid 20.00 less 5% while offline");
        List<Mail> mail = ShopServices.get(server).mailsOf(buyer.m_20148_());
        assertEquals(1, mail.size());
        assertEquals(4, mail.get(0).totalCount());

        ServerPlayer sellerAgain = GameServer.join("RsSeller");
        assertTrue(sellerAgain.receivedMessages().stream().map(Component::getString).anyMatch(
                "Sold 4 x Diamond to RsBuyer. You received 19.00 Gold (commission: 1.00 Gold)."::equals),
                "the sale notice waits for the next login");
        GameServer.run(sellerAgain, "/globalshop mine");
        // Six of the ten remain on the listing after the restart.
        assertEquals(id + ": 6 x Diamond at 5.00 Gold each [-]", GameServer.last(sellerAgain));

        ServerPlayer buyerAgain = GameServer.join("RsBuyer");
        // Rejoining delivers the mailed items into the inventory at login.
        assertEquals(4, buyerAgain.m_150109_().countItem(new ItemStack(Items.f_42415_)), "the mail is delivered at login");
    }
}
