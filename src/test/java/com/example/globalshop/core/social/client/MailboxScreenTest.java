package com.example.globalshop.core.social.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.Gui;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.social.Mail;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MailboxScreenTest {

    @Test
    void aMailRowNamesWhereTheMailCameFrom() {
        ServerPlayer player = GameServer.join("MbReader");
        ShopServices.get(GameServer.get()).postMail(player.m_20148_(),
                List.of(new ItemStack(Items.f_42415_, 2)), Mail.Source.MARKET);
        GameServer.attach(player);
        GameServer.run(player, "/shop");
        GameServer.press("Mailbox");
        assertTrue(Gui.text().contains("2 x Diamond (Market)"), Gui.text().toString());
    }
}
