/*
 * Creates one Forge SimpleChannel for the mod and registers 51 packet types on it. Numeric message
 * ids come from a shared counter in call order. Each registration binds a class to its encode,
 * decode and handle methods, and the same registrations serve both sendToPlayer and sendToServer.
 * The channel pairs only with a peer reporting the same protocol string, and the two send helpers
 * route a message to one player or to the server.
 */
package com.example.globalshop.core.network;

import com.example.globalshop.GlobalShop;
import com.example.globalshop.api.feature.net.FeaturePlaceUsePacket;
import com.example.globalshop.api.feature.net.FeaturePlacesDataPacket;
import com.example.globalshop.core.market.net.CreateListingPacket;
import com.example.globalshop.core.market.net.ModifyListingPacket;
import com.example.globalshop.core.market.net.PurchasePacket;
import com.example.globalshop.core.market.net.RequestShopDataPacket;
import com.example.globalshop.core.market.net.RestockPacket;
import com.example.globalshop.core.market.net.ShopActionResultPacket;
import com.example.globalshop.core.market.net.ShopDataPacket;
import com.example.globalshop.core.market.net.UnlistAllPacket;
import com.example.globalshop.core.market.net.UnlistPacket;
import com.example.globalshop.core.servershop.net.RequestServerShopDataPacket;
import com.example.globalshop.core.servershop.net.ServerBuyPacket;
import com.example.globalshop.core.servershop.net.ServerProductAdminPacket;
import com.example.globalshop.core.servershop.net.ServerRecyclePacket;
import com.example.globalshop.core.servershop.net.ServerShopActionResultPacket;
import com.example.globalshop.core.servershop.net.ServerShopDataPacket;
import com.example.globalshop.core.social.net.BlacklistPacket;
import com.example.globalshop.core.social.net.ConversationDataPacket;
import com.example.globalshop.core.social.net.MailboxActionPacket;
import com.example.globalshop.core.social.net.MailboxDataPacket;
import com.example.globalshop.core.social.net.OpenTradePacket;
import com.example.globalshop.core.social.net.RequestConversationPacket;
import com.example.globalshop.core.social.net.RequestMailboxPacket;
import com.example.globalshop.core.social.net.SendDirectMessagePacket;
import com.example.globalshop.core.social.net.TradeOfferActionPacket;
import com.example.globalshop.core.vip.net.VipActionPacket;
import com.example.globalshop.core.vip.net.VipStatusDataPacket;
import com.example.globalshop.feature.auction.net.AuctionActionPacket;
import com.example.globalshop.feature.auction.net.AuctionCreatePacket;
import com.example.globalshop.feature.auction.net.AuctionDataPacket;
import com.example.globalshop.feature.auction.net.AuctionToastPacket;
import com.example.globalshop.feature.auction.net.AuctionUpdatePacket;
import com.example.globalshop.feature.auction.net.RequestAuctionsPacket;
import com.example.globalshop.feature.bank.net.BankActionPacket;
import com.example.globalshop.feature.bank.net.BankDataPacket;
import com.example.globalshop.feature.checkin.net.CheckinActionPacket;
import com.example.globalshop.feature.checkin.net.CheckinDataPacket;
import com.example.globalshop.feature.pvp.net.PvpActionPacket;
import com.example.globalshop.feature.pvp.net.PvpDataPacket;
import com.example.globalshop.feature.ranking.net.PlayerListDataPacket;
import com.example.globalshop.feature.ranking.net.RankingDataPacket;
import com.example.globalshop.feature.ranking.net.RequestPlayerListPacket;
import com.example.globalshop.feature.ranking.net.RequestRankingPacket;
import com.example.globalshop.feature.teleport.net.TeleportActionPacket;
import com.example.globalshop.feature.teleport.net.TeleportDataPacket;
import com.example.globalshop.feature.title.net.TitleActionPacket;
import com.example.globalshop.feature.title.net.TitleDataPacket;
import com.example.globalshop.feature.tradelog.net.RequestTradeLogPacket;
import com.example.globalshop.feature.tradelog.net.TradeLogDataPacket;
import com.example.globalshop.internal.economy.net.BalanceUpdatePacket;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** 网络通道注册。 */
public final class ModNetwork {
    /**
     * Clients and servers connect only when both report exactly this string. Ids depend on
     * registration order, so reordering the list without a new value leaves peers agreeing on the
     * version but not on the ids.
     */
    private static final String PROTOCOL_VERSION = "2";

    /**
     * If the name is null, requireNonNull throws a NullPointerException with the message "channel
     * name" during static initialisation. The supplier advertises the version, and the client and
     * server predicates both accept only an equal string. Any other value, such as "1", fails
     * both.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            Objects.requireNonNull(ResourceLocation.m_214293_(GlobalShop.MODID, "main"), "channel name"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    /**
     * Each registerMessage call takes the current value and then increments it, so ids follow
     * source order starting at 0.
     */
    private static int nextMessageId = 0;

    private ModNetwork() {}

    /**
     * Assigns 51 ids, 0 to 50, one per line. The counter is never reset, so a second call would
     * start at 51 and register every class again.
     */
    public static void register() {
        // This is id 0. Each id is the packet's position in this list, so inserting or removing a
        // line renumbers every later packet. Appending at the end keeps existing ids unchanged.
        CHANNEL.registerMessage(nextMessageId++, RequestShopDataPacket.class, RequestShopDataPacket::encode, RequestShopDataPacket::decode, RequestShopDataPacket::handle);
        // PurchasePacket is id 1. Ids 0–6 hold the market packets, from the data request through
        // unlist-all.
        CHANNEL.registerMessage(nextMessageId++, PurchasePacket.class, PurchasePacket::encode, PurchasePacket::decode, PurchasePacket::handle);
        CHANNEL.registerMessage(nextMessageId++, CreateListingPacket.class, CreateListingPacket::encode, CreateListingPacket::decode, CreateListingPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, ModifyListingPacket.class, ModifyListingPacket::encode, ModifyListingPacket::decode, ModifyListingPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, UnlistPacket.class, UnlistPacket::encode, UnlistPacket::decode, UnlistPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, RestockPacket.class, RestockPacket::encode, RestockPacket::decode, RestockPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, UnlistAllPacket.class, UnlistAllPacket::encode, UnlistAllPacket::decode, UnlistAllPacket::handle);
        // Ids 7–10 are ranking and then trade-log, each registered as a request followed by its
        // data packet.
        CHANNEL.registerMessage(nextMessageId++, RequestRankingPacket.class, RequestRankingPacket::encode, RequestRankingPacket::decode, RequestRankingPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, RankingDataPacket.class, RankingDataPacket::encode, RankingDataPacket::decode, RankingDataPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, RequestTradeLogPacket.class, RequestTradeLogPacket::encode, RequestTradeLogPacket::decode, RequestTradeLogPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, TradeLogDataPacket.class, TradeLogDataPacket::encode, TradeLogDataPacket::decode, TradeLogDataPacket::handle);
        // Ids 11–21 cover the blacklist, mailbox, trade, player-list, conversation, direct-message
        // and trade-offer packets, in the order listed.
        CHANNEL.registerMessage(nextMessageId++, BlacklistPacket.class, BlacklistPacket::encode, BlacklistPacket::decode, BlacklistPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, RequestMailboxPacket.class, RequestMailboxPacket::encode, RequestMailboxPacket::decode, RequestMailboxPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, MailboxDataPacket.class, MailboxDataPacket::encode, MailboxDataPacket::decode, MailboxDataPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, MailboxActionPacket.class, MailboxActionPacket::encode, MailboxActionPacket::decode, MailboxActionPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, OpenTradePacket.class, OpenTradePacket::encode, OpenTradePacket::decode, OpenTradePacket::handle);
        CHANNEL.registerMessage(nextMessageId++, RequestPlayerListPacket.class, RequestPlayerListPacket::encode, RequestPlayerListPacket::decode, RequestPlayerListPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, PlayerListDataPacket.class, PlayerListDataPacket::encode, PlayerListDataPacket::decode, PlayerListDataPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, RequestConversationPacket.class, RequestConversationPacket::encode, RequestConversationPacket::decode, RequestConversationPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, ConversationDataPacket.class, ConversationDataPacket::encode, ConversationDataPacket::decode, ConversationDataPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, SendDirectMessagePacket.class, SendDirectMessagePacket::encode, SendDirectMessagePacket::decode, SendDirectMessagePacket::handle);
        CHANNEL.registerMessage(nextMessageId++, TradeOfferActionPacket.class, TradeOfferActionPacket::encode, TradeOfferActionPacket::decode, TradeOfferActionPacket::handle);
        // The VIP action and status packets take ids 22 and 23.
        CHANNEL.registerMessage(nextMessageId++, VipActionPacket.class, VipActionPacket::encode, VipActionPacket::decode, VipActionPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, VipStatusDataPacket.class, VipStatusDataPacket::encode, VipStatusDataPacket::decode, VipStatusDataPacket::handle);
        // Auction packets occupy ids 24–29, in the order request, action, create, data, update,
        // toast.
        CHANNEL.registerMessage(nextMessageId++, RequestAuctionsPacket.class, RequestAuctionsPacket::encode, RequestAuctionsPacket::decode, RequestAuctionsPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, AuctionActionPacket.class, AuctionActionPacket::encode, AuctionActionPacket::decode, AuctionActionPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, AuctionCreatePacket.class, AuctionCreatePacket::encode, AuctionCreatePacket::decode, AuctionCreatePacket::handle);
        CHANNEL.registerMessage(nextMessageId++, AuctionDataPacket.class, AuctionDataPacket::encode, AuctionDataPacket::decode, AuctionDataPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, AuctionUpdatePacket.class, AuctionUpdatePacket::encode, AuctionUpdatePacket::decode, AuctionUpdatePacket::handle);
        CHANNEL.registerMessage(nextMessageId++, AuctionToastPacket.class, AuctionToastPacket::encode, AuctionToastPacket::decode, AuctionToastPacket::handle);
        // BalanceUpdatePacket is id 30, between the auction and title groups. Moving it would
        // shift ids 31–50.
        CHANNEL.registerMessage(nextMessageId++, BalanceUpdatePacket.class, BalanceUpdatePacket::encode, BalanceUpdatePacket::decode, BalanceUpdatePacket::handle);
        // From here each feature registers an action packet and then a data packet: title 31–32,
        // check-in 33–34, teleport 35–36, PvP 37–38, bank 39–40.
        CHANNEL.registerMessage(nextMessageId++, TitleActionPacket.class, TitleActionPacket::encode, TitleActionPacket::decode, TitleActionPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, TitleDataPacket.class, TitleDataPacket::encode, TitleDataPacket::decode, TitleDataPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, CheckinActionPacket.class, CheckinActionPacket::encode, CheckinActionPacket::decode, CheckinActionPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, CheckinDataPacket.class, CheckinDataPacket::encode, CheckinDataPacket::decode, CheckinDataPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, TeleportActionPacket.class, TeleportActionPacket::encode, TeleportActionPacket::decode, TeleportActionPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, TeleportDataPacket.class, TeleportDataPacket::encode, TeleportDataPacket::decode, TeleportDataPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, PvpActionPacket.class, PvpActionPacket::encode, PvpActionPacket::decode, PvpActionPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, PvpDataPacket.class, PvpDataPacket::encode, PvpDataPacket::decode, PvpDataPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, BankActionPacket.class, BankActionPacket::encode, BankActionPacket::decode, BankActionPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, BankDataPacket.class, BankDataPacket::encode, BankDataPacket::decode, BankDataPacket::handle);
        // The feature-place use and data packets are ids 41 and 42.
        CHANNEL.registerMessage(nextMessageId++, FeaturePlaceUsePacket.class, FeaturePlaceUsePacket::encode, FeaturePlaceUsePacket::decode, FeaturePlaceUsePacket::handle);
        CHANNEL.registerMessage(nextMessageId++, FeaturePlacesDataPacket.class, FeaturePlacesDataPacket::encode, FeaturePlacesDataPacket::decode, FeaturePlacesDataPacket::handle);
        // The server-shop request, buy, recycle and admin packets take ids 43–46.
        CHANNEL.registerMessage(nextMessageId++, RequestServerShopDataPacket.class, RequestServerShopDataPacket::encode, RequestServerShopDataPacket::decode, RequestServerShopDataPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, ServerBuyPacket.class, ServerBuyPacket::encode, ServerBuyPacket::decode, ServerBuyPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, ServerRecyclePacket.class, ServerRecyclePacket::encode, ServerRecyclePacket::decode, ServerRecyclePacket::handle);
        CHANNEL.registerMessage(nextMessageId++, ServerProductAdminPacket.class, ServerProductAdminPacket::encode, ServerProductAdminPacket::decode, ServerProductAdminPacket::handle);
        // The shop and server-shop data and result packets come last, as ids 47–50. Dispatch is by
        // registered class, so their separation from the request packets at 0–6 and 43–46 affects
        // only the numbering.
        CHANNEL.registerMessage(nextMessageId++, ShopDataPacket.class, ShopDataPacket::encode, ShopDataPacket::decode, ShopDataPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, ShopActionResultPacket.class, ShopActionResultPacket::encode, ShopActionResultPacket::decode, ShopActionResultPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, ServerShopDataPacket.class, ServerShopDataPacket::encode, ServerShopDataPacket::decode, ServerShopDataPacket::handle);
        // Id 50 is the last. A packet appended after this line would get 51.
        CHANNEL.registerMessage(nextMessageId++, ServerShopActionResultPacket.class, ServerShopActionResultPacket::encode, ServerShopActionResultPacket::decode, ServerShopActionResultPacket::handle);
    }

    /**
     * PacketDistributor.PLAYER limits delivery to this one player's connection. The message's
     * class must be one registered above so the channel can find its id and encoder.
     */
    public static void sendToPlayer(ServerPlayer player, Object message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /**
     * Sends through the client's connection to the server. The same requirement applies: only a
     * class registered in register can be sent.
     */
    public static void sendToServer(Object message) {
        CHANNEL.sendToServer(message);
    }
}
