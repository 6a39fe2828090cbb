/*
 * Drives private messaging end to end through commands, login and the trade screen. Each test
 * joins its own uniquely named players so messages from one test do not reach another. Replies are
 * read from the players' received chat. The message throttle is cleared before any send whose
 * outcome must not depend on how soon it follows the previous one.
 */
package com.example.globalshop.core.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.Chat;
import com.example.globalshop.GameServer;
import com.example.globalshop.Gui;
import com.example.globalshop.core.social.client.TradeScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class DirectMessageTest {

    @Test
    void pmSendsAMessageAndReadsTheConversation() {
        ServerPlayer anna = GameServer.join("PmAnna");
        ServerPlayer bert = GameServer.join("PmBert");
        // The sender gets a confirmation, and the recipient, being online, sees the message at
        // once.
        assertEquals(1, GameServer.run(anna, "/globalshop pm PmBert hello there"));
        assertEquals("Message sent to PmBert.", GameServer.last(anna));
        assertEquals("[PmAnna -> you] hello there", GameServer.last(bert));
        GameServer.run(bert, "/globalshop pm PmAnna hi Anna");

        // Remembers how many messages anna already had, so Chat.since returns only the
        // conversation printout.
        int seen = anna.receivedMessages().size();
        // Naming a player with no text lists the conversation instead of sending; the expected 2
        // matches its two messages.
        assertEquals(2, GameServer.run(anna, "/globalshop pm PmBert"));
        assertEquals("Conversation with PmBert (online):\nPmAnna: hello there\nPmBert: hi Anna\n",
                Chat.since(anna.receivedMessages(), seen));
        // Clears the throttle so the 0 below comes from messaging oneself being refused, not from
        // sending too soon after the last message.
        SocialServices.get(GameServer.get()).clearThrottleForTest();
        assertEquals(0, GameServer.run(anna, "/globalshop pm PmAnna note to self"));
    }

    @Test
    void messagesSentWhileAwayAreAnnouncedAtLogin() {
        ServerPlayer cara = GameServer.join("PmCara");
        ServerPlayer dan = GameServer.join("PmDan");
        GameServer.run(cara, "/globalshop pm PmDan read at once");
        GameServer.get().m_6846_().remove(dan);
        // Without this the second message would be throttled, and nothing would be stored as
        // unread.
        SocialServices.get(GameServer.get()).clearThrottleForTest();
        GameServer.run(cara, "/globalshop pm PmDan sent while you were away");
        GameServer.restart();
        dan = GameServer.join("PmDan");
        // Only the second message counts as unread, because the first arrived while PmDan was
        // online.
        assertEquals("You have 1 unread message(s).\n"
                + "The latest is from PmCara. Open the trade screen to read them.\n",
                Chat.since(dan.receivedMessages(), 0));
    }

    @Test
    void tradeScreenConversationPanelSendsMessages() {
        ServerPlayer eve = GameServer.join("PmEve");
        ServerPlayer finn = GameServer.join("PmFinn");
        Minecraft client = GameServer.attach(eve);
        GameServer.run(eve, "/globalshop trade");
        client.tick();
        assertInstanceOf(TradeScreen.class, GameServer.screen());
        Gui.type(Gui.fields().get(0), "PmFinn");
        Gui.press("Search");
        // Clicks the first search result, 20 pixels into the 320-wide panel centered on screen, to
        // open the conversation with PmFinn.
        Gui.click((Minecraft.GUI_WIDTH - 320) / 2 + 20, 50, 0);

        // The test expects the first text field now to take the message text, and Enter to send
        // it.
        Gui.type(Gui.fields().get(0), "sent from the panel");
        Gui.enter();
        assertEquals("[PmEve -> you] sent from the panel", GameServer.last(finn));
        assertTrue(Gui.text().contains("You: sent from the panel"), Gui.text().toString());
    }
}
