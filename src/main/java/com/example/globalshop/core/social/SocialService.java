/*
 * Runs the player-to-player features on one server: a searchable player directory built from
 * economy accounts, stored direct messages with a per-sender cooldown, money transfers, and
 * one-item private trade offers. Messages and offers live in SocialSavedData, and every read or
 * change of that data happens inside a synchronized block on the data object, with m_77762_ called
 * in the same block after each change. Items, money and notifications move after the lock is
 * released. A seller stages an item with offerTo or offerHeld and prices it with publishPrice; the
 * buyer then settles with payOffer, or the seller takes the item back with withdraw or
 * withdrawAll.
 */
package com.example.globalshop.core.social;

import com.example.globalshop.Config;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.api.economy.TransactionResult;
import com.example.globalshop.core.market.ContainerPool;
import com.example.globalshop.core.market.ItemPool;
import com.example.globalshop.core.market.ShopResult;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.social.net.ConversationDataPacket;
import com.example.globalshop.feature.tradelog.TradeLogEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public final class SocialService {

    /**
     * Rows per directory page, and the divisor in the page-count rounding.
     */
    public static final int PAGE_SIZE = 5;

    public static final int CONVERSATION_LIMIT = 60;

    /**
     * duplicateName is true when another account's last known name matches this one, ignoring
     * case.
     */
    public record Entry(UUID id, String name, boolean online, long balance, boolean duplicateName) {
    }

    public record Page(List<Entry> entries, int page, int pageCount, int totalMatches) {
    }

    public record Line(UUID from, String fromName, String text, long time) {
    }

    private final MinecraftServer server;
    /**
     * Time of each sender's last send attempt, kept only in memory, so it starts empty for each
     * new service instance.
     */
    private final Map<UUID, Long> lastSentAt = new HashMap<>();

    public SocialService(MinecraftServer server) {
        this.server = server;
    }

    private SocialSavedData data() {
        return SocialSavedData.get(server);
    }

    public boolean isOnline(UUID playerId) {
        return server.m_6846_().m_11259_(playerId) != null;
    }

    @Nullable
    public String nameOf(UUID playerId) {
        return EconomyServices.get(server).getLastKnownName(playerId).orElse(null);
    }

    /**
     * The filter is trimmed and matched case-insensitively as a substring of the last known name,
     * and a null or blank filter keeps every named account. Accounts with no name never appear and
     * never count as duplicates. An out-of-range page is clamped rather than rejected.
     */
    public Page directory(String nameFilter, int page) {
        EconomyService economy = EconomyServices.get(server);
        String needle = nameFilter == null ? "" : nameFilter.trim().toLowerCase(Locale.ROOT);

        List<Entry> rows = new ArrayList<>();
        // The first pass counts names regardless of the filter, so a duplicate is flagged even
        // when its twin is filtered out.
        Map<String, Integer> nameCounts = new HashMap<>();
        for (Map.Entry<UUID, Long> account : economy.allBalances().entrySet()) {
            UUID id = account.getKey();
            String known = economy.getLastKnownName(id).orElse(null);
            if (known != null && !known.isBlank()) {
                nameCounts.merge(known.toLowerCase(Locale.ROOT), 1, Integer::sum);
            }
        }
        for (Map.Entry<UUID, Long> account : economy.allBalances().entrySet()) {
            UUID id = account.getKey();
            String known = economy.getLastKnownName(id).orElse(null);
            if (known == null || known.isBlank()) {
                continue;
            }
            if (!needle.isEmpty() && !known.toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            boolean duplicate = nameCounts.getOrDefault(known.toLowerCase(Locale.ROOT), 0) > 1;
            rows.add(new Entry(id, known, isOnline(id), account.getValue(), duplicate));
        }

        // Boolean order puts false before true, and reversed flips only this key, so online
        // players come first and ties sort by lower-cased name.
        rows.sort(Comparator.comparing(Entry::online).reversed()
                .thenComparing(entry -> entry.name().toLowerCase(Locale.ROOT)));

        // This is ceiling division with at least one page: 12 rows give (12 + 4) / 5 = 3 pages,
        // and 0 rows give 1. A request for page 7 clamps to page 2, so from = 10 and to = 12.
        int pages = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int safePage = Math.min(Math.max(0, page), pages - 1);
        int from = safePage * PAGE_SIZE;
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        return new Page(List.copyOf(rows.subList(from, to)), safePage, pages, rows.size());
    }

    public boolean isKnown(UUID playerId) {
        return EconomyServices.get(server).hasAccount(playerId);
    }

    /**
     * The rows are copied into an immutable list of Line values while the lock is held, so callers
     * never get the stored DirectMessage objects.
     */
    public List<Line> conversation(UUID viewer, UUID other) {
        SocialSavedData data = data();
        synchronized (data) {
            List<DirectMessage> rows = data.conversation(viewer, other, CONVERSATION_LIMIT);
            List<Line> lines = new ArrayList<>(rows.size());
            for (DirectMessage row : rows) {
                lines.add(new Line(row.from(), row.fromName(), row.text(), row.time()));
            }
            return List.copyOf(lines);
        }
    }

    /**
     * Checks run in a fixed order and the first failure is returned: a null or self recipient,
     * blank text after trimming, text over MAX_LENGTH, an unknown recipient, and then the
     * cooldown. The cooldown is checked last, so only a message that passes every other check
     * restarts it.
     */
    public ShopResult send(ServerPlayer sender, UUID recipient, String text) {
        if (recipient == null || recipient.equals(sender.m_20148_())) {
            return ShopResult.CANNOT_MESSAGE_SELF;
        }
        String clean = text == null ? "" : text.trim();
        if (clean.isEmpty()) {
            return ShopResult.MESSAGE_EMPTY;
        }
        if (clean.length() > DirectMessage.MAX_LENGTH) {
            return ShopResult.MESSAGE_TOO_LONG;
        }
        if (!isKnown(recipient)) {
            return ShopResult.UNKNOWN_PLAYER;
        }
        if (throttled(sender.m_20148_())) {
            return ShopResult.COOLDOWN;
        }

        // The recipient is looked up once and used twice: for the online flag stored with the
        // message and for the live notice sent below.
        ServerPlayer onlineRecipient = server.m_6846_().m_11259_(recipient);
        SocialSavedData data = data();
        synchronized (data) {
            data.append(new DirectMessage(data.nextId(), sender.m_20148_(),
                    sender.m_36316_().getName(), recipient, clean, System.currentTimeMillis(),
                    onlineRecipient != null),
                    Config.tradeLogRetention());
            data.m_77762_();
        }

        if (onlineRecipient != null) {
            onlineRecipient.m_213846_(Component.m_237110_("globalshop.social.incoming",
                    sender.m_36316_().getName(), clean));
        }
        return ShopResult.SUCCESS;
    }

    /**
     * Marks every waiting message as delivered under the lock, then sends two notices: the count,
     * and the sender of the last message in the list. Returns the count, or 0 with no notices when
     * nothing is waiting.
     */
    public int announceOnLogin(ServerPlayer player) {
        SocialSavedData data = data();
        List<DirectMessage> mail;
        synchronized (data) {
            mail = data.unnotified(player.m_20148_());
            if (mail.isEmpty()) {
                return 0;
            }
            for (DirectMessage message : mail) {
                message.markDelivered();
            }
            data.m_77762_();
        }
        String latest = mail.get(mail.size() - 1).fromName();
        player.m_213846_(Component.m_237110_("globalshop.social.waiting", mail.size()));
        player.m_213846_(Component.m_237110_("globalshop.social.where", latest));
        return mail.size();
    }

    public int unnotifiedCount(UUID playerId) {
        SocialSavedData data = data();
        synchronized (data) {
            return data.unnotified(playerId).size();
        }
    }

    /**
     * Null, self, non-positive and unknown-recipient cases are rejected here; every other case
     * gets the economy transfer's own result.
     */
    public TransactionResult pay(ServerPlayer sender, UUID recipient, long amount) {
        if (recipient == null || recipient.equals(sender.m_20148_())) {
            return TransactionResult.SAME_ACCOUNT;
        }
        if (amount <= 0) {
            return TransactionResult.INVALID_AMOUNT;
        }
        if (!isKnown(recipient)) {
            return TransactionResult.NO_ACCOUNT;
        }
        return EconomyServices.get(server).transfer(sender.m_20148_(), recipient, amount);
    }

    public long balanceOf(UUID playerId) {
        return EconomyServices.get(server).getBalance(playerId);
    }

    @Nullable
    public TradeOffer offerBetween(UUID partyA, UUID partyB) {
        SocialSavedData data = data();
        synchronized (data) {
            return data.findOffer(partyA, partyB);
        }
    }

    /**
     * Only slot 0 of the first staging pool is offered. Under the lock, the stack is copied, the
     * slot is emptied and the pool is marked changed, so the item then exists only in the offer. A
     * second offer for the same pair is refused, and a new offer starts at price 0, unpriced.
     */
    public ShopResult offerTo(ServerPlayer seller, UUID buyer, List<ItemPool> stagingSlots) {
        if (buyer == null || buyer.equals(seller.m_20148_())) {
            return ShopResult.CANNOT_MESSAGE_SELF;
        }
        if (!isKnown(buyer)) {
            return ShopResult.UNKNOWN_PLAYER;
        }
        ItemPool slots = stagingSlots.isEmpty() ? null : stagingSlots.get(0);
        if (slots == null || slots.slotCount() < 1 || slots.get(0).m_41619_()) {
            return ShopResult.EMPTY_ITEM;
        }

        SocialSavedData data = data();
        synchronized (data) {
            if (data.findOffer(seller.m_20148_(), buyer) != null) {
                return ShopResult.TRADE_ALREADY_OPEN;
            }
            ItemStack item = slots.get(0).m_41777_();
            slots.set(0, ItemStack.f_41583_);
            slots.markChanged();
            // The buyer name comes from nameOf and may be null.
            data.putOffer(new TradeOffer(seller.m_20148_(), seller.m_36316_().getName(),
                    buyer, nameOf(buyer), item, 0L, false, System.currentTimeMillis()));
            data.m_77762_();
        }

        ServerPlayer onlineBuyer = server.m_6846_().m_11259_(buyer);
        if (onlineBuyer != null) {
            onlineBuyer.m_213846_(Component.m_237110_("globalshop.social.offer_made",
                    seller.m_36316_().getName()));
        }
        announceOfferChange(seller.m_20148_(), buyer);
        return ShopResult.SUCCESS;
    }

    /**
     * Only the seller may price, within 1 to Config.maxUnitPrice(). Repricing overwrites the old
     * price, and payOffer answers PRICE_CHANGED when the buyer's confirmed amount no longer
     * matches.
     */
    public ShopResult publishPrice(ServerPlayer actor, UUID otherSide, long newPrice) {
        if (newPrice <= 0 || newPrice > Config.maxUnitPrice()) {
            return ShopResult.INVALID_PRICE;
        }
        SocialSavedData data = data();
        synchronized (data) {
            TradeOffer offer = data.findOffer(actor.m_20148_(), otherSide);
            if (offer == null) {
                return ShopResult.NO_TRADE_OPEN;
            }
            if (!offer.isSeller(actor.m_20148_())) {
                return ShopResult.NOT_YOUR_TRADE;
            }
            offer.publishPrice(newPrice);
            data.m_77762_();
        }
        announceOfferChange(actor.m_20148_(), otherSide);
        return ShopResult.SUCCESS;
    }

    /**
     * Only the seller can withdraw. The item from removeOffer's result goes back to the seller
     * after the lock is released, and delivery is skipped if that result is null.
     */
    public ShopResult withdraw(ServerPlayer actor, UUID otherSide) {
        SocialSavedData data = data();
        TradeOffer offer;
        synchronized (data) {
            offer = data.findOffer(actor.m_20148_(), otherSide);
            if (offer == null) {
                return ShopResult.NO_TRADE_OPEN;
            }
            if (!offer.isSeller(actor.m_20148_())) {
                return ShopResult.NOT_YOUR_TRADE;
            }
            offer = data.removeOffer(actor.m_20148_(), otherSide);
            data.m_77762_();
        }
        if (offer != null) {
            ShopServices.get(server).deliverOrMail(actor, List.of(offer.item()), Mail.Source.MARKET);
        }
        announceOfferChange(actor.m_20148_(), otherSide);
        return ShopResult.SUCCESS;
    }

    /**
     * acceptedPrice must equal the current price, so a price set after the buyer looked cannot be
     * charged. The funds check, the transfer and the offer removal all happen while the lock is
     * held, so a later payment through this lock finds no offer. The item is delivered, the seller
     * told, both views refreshed and the trade logged only after the lock is released.
     */
    public ShopResult payOffer(ServerPlayer buyer, UUID seller, long acceptedPrice) {
        SocialSavedData data = data();
        TradeOffer offer;
        synchronized (data) {
            offer = data.findOffer(buyer.m_20148_(), seller);
            if (offer == null) {
                return ShopResult.NO_TRADE_OPEN;
            }
            if (!offer.isBuyer(buyer.m_20148_())) {
                return ShopResult.NOT_YOUR_TRADE;
            }
            if (!offer.priced()) {
                return ShopResult.TRADE_NOT_PRICED;
            }
            if (offer.price() != acceptedPrice) {
                return ShopResult.PRICE_CHANGED;
            }

            EconomyService economy = EconomyServices.get(server);
            if (!economy.hasEnough(buyer.m_20148_(), offer.price())) {
                return ShopResult.INSUFFICIENT_FUNDS;
            }
            // If the transfer fails, the offer stays open and nothing is delivered.
            TransactionResult paid = economy.transfer(buyer.m_20148_(), offer.sellerId(), offer.price());
            if (!paid.isSuccess()) {
                return ShopResult.ECONOMY_ERROR;
            }
            data.removeOffer(buyer.m_20148_(), seller);
            data.m_77762_();
        }

        // The local reference outlives removal, and each item() call yields a separate copy for
        // delivery and for the log.
        ShopServices.get(server).deliverOrMail(buyer, List.of(offer.item()), Mail.Source.MARKET);
        ServerPlayer onlineSeller = server.m_6846_().m_11259_(offer.sellerId());
        if (onlineSeller != null) {
            onlineSeller.m_213846_(Component.m_237110_("globalshop.social.offer_sold",
                    buyer.m_36316_().getName(), MoneyFormat.formatWithName(offer.price())));
        }
        announceOfferChange(buyer.m_20148_(), seller);
        ShopServices.get(server).logTrade(TradeLogEntry.Kind.PRIVATE_TRADE, null,
                buyer.m_20148_(), buyer.m_36316_().getName(),
                offer.sellerId(), offer.sellerName(),
                offer.item(), offer.item().m_41613_(), offer.price());
        return ShopResult.SUCCESS;
    }

    /**
     * Each online party gets a conversation packet built for them, with the other party as
     * counterparty; offline parties are skipped.
     */
    private void announceOfferChange(UUID actor, UUID other) {
        for (UUID participant : List.of(actor, other)) {
            ServerPlayer online = server.m_6846_().m_11259_(participant);
            if (online == null) {
                continue;
            }
            UUID counterparty = participant.equals(actor) ? other : actor;
            ModNetwork.sendToPlayer(online, ConversationDataPacket.build(this, online, counterparty));
        }
    }

    /**
     * Only offers where this player is the seller are taken, and they are removed in a second loop
     * once the scan of offersOf is done. Items go back to the seller and each online buyer is
     * told. Returns the number withdrawn; with 0, m_77762_ is not called.
     */
    public int withdrawAll(ServerPlayer seller) {
        List<TradeOffer> snapshot = new ArrayList<>();
        SocialSavedData data = data();
        synchronized (data) {
            for (TradeOffer offer : data.offersOf(seller.m_20148_())) {
                if (offer.isSeller(seller.m_20148_())) {
                    snapshot.add(offer);
                }
            }
            for (TradeOffer offer : snapshot) {
                data.removeOffer(offer.sellerId(), offer.buyerId());
            }
            if (!snapshot.isEmpty()) {
                data.m_77762_();
            }
        }

        for (TradeOffer offer : snapshot) {
            ShopServices.get(server).deliverOrMail(seller, List.of(offer.item()), Mail.Source.MARKET);
            ServerPlayer onlineBuyer = server.m_6846_().m_11259_(offer.buyerId());
            if (onlineBuyer != null) {
                onlineBuyer.m_213846_(Component.m_237110_("globalshop.social.offer_withdrawn",
                        seller.m_36316_().getName()));
            }
        }
        return snapshot.size();
    }

    /**
     * A copy of the held stack goes into a one-slot container, so offerTo can take it like a
     * staging slot. Only on success is the held stack set to count 0 and the inventory flagged
     * changed. For example, holding 16 items gives a stored 16-item copy and an empty hand.
     */
    public ShopResult offerHeld(ServerPlayer seller, UUID buyer, ItemStack held) {
        if (held == null || held.m_41619_()) {
            return ShopResult.EMPTY_ITEM;
        }
        SimpleContainer holder = new SimpleContainer(1);
        holder.m_6836_(0, held.m_41777_());
        ShopResult result = offerTo(seller, buyer, List.of(new ContainerPool(holder)));
        if (result.isSuccess()) {
            held.m_41764_(0);
            seller.m_150109_().m_6596_();
        }
        return result;
    }

    public String formatMoney(long amount) {
        return MoneyFormat.formatWithName(amount);
    }

    /**
     * A cooldown of 0 or less disables throttling. The time is stored on every call, even a
     * refused one: with 2000 ms, attempts at 0, 1500 and 3000 ms are allowed, refused, then
     * refused again, since 3000 − 1500 < 2000.
     */
    private boolean throttled(UUID player) {
        int cooldownMs = Config.purchaseCooldownMs();
        if (cooldownMs <= 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        Long previous = lastSentAt.put(player, now);
        return previous != null && now - previous < cooldownMs;
    }

    /**
     * Drops this player's cooldown entry, so their next message is not throttled.
     */
    public synchronized void forget(UUID player) {
        lastSentAt.remove(player);
    }

    public synchronized void clearThrottleForTest() {
        lastSentAt.clear();
    }
}
