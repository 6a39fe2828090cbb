/*
 * Client-side dispatch from decoded packets to screens and caches. Each method looks at the screen
 * held in Minecraft.m_91087_().f_91080_ and, depending on the packet, either opens a brand-new
 * screen, updates one only if it is already showing, or updates a client cache and then the
 * showing screen. Packets that only update a screen are dropped when a different screen is open.
 */
package com.example.globalshop.core.client;

import com.example.globalshop.core.social.client.MailboxScreen;
import com.example.globalshop.core.social.client.TradeScreen;
import com.example.globalshop.core.social.net.ConversationDataPacket;
import com.example.globalshop.core.social.net.MailboxDataPacket;
import com.example.globalshop.core.vip.client.VipScreen;
import com.example.globalshop.core.vip.net.VipStatusDataPacket;
import com.example.globalshop.feature.auction.client.AuctionScreen;
import com.example.globalshop.feature.auction.client.ClientAuction;
import com.example.globalshop.feature.auction.net.AuctionDataPacket;
import com.example.globalshop.feature.auction.net.AuctionToastPacket;
import com.example.globalshop.feature.auction.net.AuctionUpdatePacket;
import com.example.globalshop.feature.bank.client.BankScreen;
import com.example.globalshop.feature.bank.net.BankDataPacket;
import com.example.globalshop.feature.checkin.client.CheckinScreen;
import com.example.globalshop.feature.checkin.net.CheckinDataPacket;
import com.example.globalshop.feature.pvp.client.PvpScreen;
import com.example.globalshop.feature.pvp.net.PvpDataPacket;
import com.example.globalshop.feature.ranking.client.RankingScreen;
import com.example.globalshop.feature.ranking.net.PlayerListDataPacket;
import com.example.globalshop.feature.ranking.net.RankingDataPacket;
import com.example.globalshop.feature.teleport.client.TeleportScreen;
import com.example.globalshop.feature.teleport.net.TeleportDataPacket;
import com.example.globalshop.feature.title.client.TitleScreen;
import com.example.globalshop.feature.title.net.TitleDataPacket;
import com.example.globalshop.feature.tradelog.client.TradeLogScreen;
import com.example.globalshop.feature.tradelog.net.TradeLogDataPacket;
import com.example.globalshop.internal.economy.net.BalanceUpdatePacket;

import net.minecraft.client.Minecraft;

/**
 * Opens or updates the client-side GlobalShop screens from decoded packet data.
 */
public final class ClientScreens {

    private ClientScreens() {
    }

    /**
     * Always opens a new RankingScreen built from the packet, replacing whatever screen was
     * showing.
     */
    public static void openRanking(RankingDataPacket data) {
        Minecraft.m_91087_().m_91152_(new RankingScreen(data));
    }

    /**
     * Same pattern: a new TradeLogScreen on every packet.
     */
    public static void openTradeLog(TradeLogDataPacket data) {
        Minecraft.m_91087_().m_91152_(new TradeLogScreen(data));
    }

    /**
     * A new MailboxScreen on every packet, with no reuse of an open one.
     */
    public static void openMailbox(MailboxDataPacket data) {
        Minecraft.m_91087_().m_91152_(new MailboxScreen(data));
    }

    /** 玩家列表：只更新当前仍打开的交易界面。 */
    public static void acceptPlayerList(PlayerListDataPacket data) {
        // With no TradeScreen showing the list is dropped, not cached.
        if (Minecraft.m_91087_().f_91080_ instanceof TradeScreen trade) {
            trade.acceptPlayerList(data);
        }
    }

    /** 单会话详情：仅当交易界面仍打开时交给它处理。 */
    public static void acceptConversation(ConversationDataPacket data) {
        if (Minecraft.m_91087_().f_91080_ instanceof TradeScreen trade) {
            // The screen decides whether the conversation is the one it is showing; this method
            // only checks that a TradeScreen is open.
            trade.acceptConversationIfShowing(data);
        }
    }

    /** VIP 状态快照：界面已开则回填，否则打开。 */
    public static void showVipStatus(VipStatusDataPacket data) {
        if (Minecraft.m_91087_().f_91080_ instanceof VipScreen screen) {
            screen.accept(data);
        } else {
            Minecraft.m_91087_().m_91152_(new VipScreen(data));
        }
    }

    /**
     * Opens an AuctionScreen with no packet data; listings arrive separately through
     * acceptAuctionList.
     */
    public static void openAuction() {
        Minecraft.m_91087_().m_91152_(new AuctionScreen());
    }

    public static void acceptAuctionList(AuctionDataPacket data) {
        // ClientAuction is updated even when no AuctionScreen is showing, so the data is kept past
        // this packet; an open screen also receives the packet itself.
        ClientAuction.accept(data);
        if (Minecraft.m_91087_().f_91080_ instanceof AuctionScreen screen) {
            screen.accept(data);
        }
    }

    public static void acceptAuctionUpdate(AuctionUpdatePacket packet) {
        // acceptUpdate() receives no packet, so the cache is updated before the screen is
        // notified.
        ClientAuction.accept(packet);
        if (Minecraft.m_91087_().f_91080_ instanceof AuctionScreen screen) {
            screen.acceptUpdate();
        }
    }

    public static void showAuctionToast(AuctionToastPacket packet) {
        // Toasts are dropped when the auction screen is not showing.
        if (Minecraft.m_91087_().f_91080_ instanceof AuctionScreen screen) {
            screen.showToast(packet);
        }
    }

    public static void acceptBalance(BalanceUpdatePacket packet) {
        // The same balance goes to both caches; ClientShopCache keeps it as an override until its
        // next ShopDataPacket arrives.
        ClientShopCache.overrideBalance(packet.balance());
        ClientAuction.overrideBalance(packet.balance());
    }

    /** 称号配置快照：界面已开则回填，否则打开。 */
    public static void showTitle(TitleDataPacket data) {
        if (Minecraft.m_91087_().f_91080_ instanceof TitleScreen screen) {
            screen.accept(data);
        } else {
            Minecraft.m_91087_().m_91152_(new TitleScreen(data));
        }
    }

    /** 签到界面：每次都新开。 */
    public static void showCheckin(CheckinDataPacket data) {
        Minecraft.m_91087_().m_91152_(new CheckinScreen(data));
    }

    /** 传送界面：每次都新开。 */
    public static void showTeleport(TeleportDataPacket data) {
        Minecraft.m_91087_().m_91152_(new TeleportScreen(data));
    }

    public static void showPvp(PvpDataPacket data) {
        // A new PvpScreen on every packet.
        Minecraft.m_91087_().m_91152_(new PvpScreen(data));
    }

    /** 银行数据变更：仅当银行界面仍打开时覆盖。 */
    public static void updateBank(BankDataPacket data) {
        if (Minecraft.m_91087_().f_91080_ instanceof BankScreen bank) {
            bank.apply(data);
        }
    }

    public static void showBank(BankDataPacket data) {
        // Opens a new BankScreen, whereas updateBank only touches an already open one.
        Minecraft.m_91087_().m_91152_(new BankScreen(data));
    }
}
