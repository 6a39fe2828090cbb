package com.example.globalshop.core.market;

import com.example.globalshop.Config;
import com.example.globalshop.GlobalShop;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.api.economy.TransactionResult;
import com.example.globalshop.core.servershop.ShopClock;
import com.example.globalshop.core.social.Mail;
import com.example.globalshop.feature.tradelog.TradeLogEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The orchestration layer: listings take their goods from {@link ItemPool}s,
 * purchases move money through the {@link EconomyService} and goods through
 * the {@link Mail} system. Listings, mail and the trade history are kept in
 * {@link ShopSavedData}; only the purchase cooldown is held here.
 *
 * <h3>Transaction ordering</h3>
 * A purchase takes money from the buyer first and only credits the seller
 * once that succeeded. If the credit fails the charge is reverted.
 *
 * <h3>Where the goods go</h3>
 * Goods the buyer cannot hold are turned into {@link Mail}; they are only
 * dropped at the player's feet when the mailbox is full as well.
 */
public final class ShopService {

    private final MinecraftServer server;

    /** Last purchase time per player, for the cooldown. */
    private final Map<UUID, Long> lastPurchaseAt = new HashMap<>();

    public ShopService(MinecraftServer server) {
        this.server = Objects.requireNonNull(server, "server");
    }

    // --------------------------------------------------------------------
    // Internal helpers.
    // --------------------------------------------------------------------

    private ShopSavedData data() {
        return ShopSavedData.get(server);
    }

    private EconomyService economy() {
        return EconomyServices.get(server);
    }

    // --------------------------------------------------------------------
    // Reading.
    // --------------------------------------------------------------------

    public int listingCount() {
        ShopSavedData data = data();
        synchronized (data) {
            return data.listingCount();
        }
    }

    @Nullable
    public Listing find(UUID listingId) {
        ShopSavedData data = data();
        synchronized (data) {
            return data.listing(listingId);
        }
    }

    /**
     * Searches the shelves. The query matches the in-game item name, the
     * registry id and the seller's name, compared case-insensitively.
     *
     * @param query        text to match, null or blank for everything.
     * @param sort         ordering, never null.
     * @param sellerFilter restrict to one seller's shelves, or null for all.
     */
    public List<Listing> search(String query, ShopSort sort, @Nullable UUID sellerFilter) {
        return search(query, sort, sellerFilter, false);
    }

    /**
     * Searches the shelves, optionally including listings that are sold out
     * or past their lifetime. Browsing hides them; a seller looking at their
     * own shelves still sees them.
     *
     * @param includeSoldOut whether to also return listings with nothing
     *                       left to sell or whose lifetime has run out.
     */
    public List<Listing> search(String query, ShopSort sort, @Nullable UUID sellerFilter, boolean includeSoldOut) {
        // A null or all-blank query becomes empty and matches every listing.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        ShopSavedData data = data();
        List<Listing> matches = new ArrayList<>();
        synchronized (data) {
            for (Listing listing : data.allListings()) {
                // Browsing skips listings that are sold out or past their lifetime; the seller's
                // own view passes true and still sees them.
                if (!includeSoldOut && (listing.isSoldOut() || listing.isExpired())) {
                    continue;
                }
                if (sellerFilter != null && !listing.isSeller(sellerFilter)) {
                    continue;
                }
                if (!needle.isEmpty() && !matchesQuery(listing, needle)) {
                    continue;
                }
                matches.add(listing);
            }
        }
        // Sorting happens outside the lock, on a list owned by this call.
        matches.sort(sort.comparator());
        return matches;
    }

    /**
     * Everything a player has listed, sold-out and expired ones included,
     * newest first.
     */
    public List<Listing> listingsOf(UUID sellerId) {
        return search("", ShopSort.TIME_NEWEST, sellerId, true);
    }

    /** A tail of the trade history. */
    public List<TradeLogEntry> recentLog(int limit) {
        ShopSavedData data = data();
        synchronized (data) {
            return data.logTail(limit);
        }
    }

    public int logSize() {
        ShopSavedData data = data();
        synchronized (data) {
            return data.logSize();
        }
    }

    /** What the operator status command shows at a glance. */
    public record MarketSummary(int listings, int logEntries) {}

    /**
     * Both counts read under one lock, so they are consistent with each
     * other.
     */
    public MarketSummary summary() {
        ShopSavedData data = data();
        synchronized (data) {
            return new MarketSummary(data.listingCount(), data.logEntryCount());
        }
    }

    /**
     * Trims the trade history to the given retention cap, marks the data
     * dirty and returns the resulting counts.
     */
    public MarketSummary reload(int logRetention) {
        ShopSavedData data = data();
        synchronized (data) {
            data.trimLog(logRetention);
            data.m_77762_();
            return new MarketSummary(data.listingCount(), data.logEntryCount());
        }
    }

    private static boolean matchesQuery(Listing listing, String needle) {
        // Matching lowercases both sides with Locale.ROOT, so results do not depend on the
        // server's default locale.
        String displayName = listing.template().m_41786_().getString().toLowerCase(Locale.ROOT);
        if (displayName.contains(needle)) {
            return true;
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(listing.template().m_41720_());
        if (key != null && key.toString().toLowerCase(Locale.ROOT).contains(needle)) {
            return true;
        }
        // The seller's name is the last field tried, after the display name and the registry id.
        return listing.sellerName().toLowerCase(Locale.ROOT).contains(needle);
    }

    // --------------------------------------------------------------------
    // Listing goods.
    // --------------------------------------------------------------------

    /**
     * Lists {@code stock} units of the item shape from the given pools.
     *
     * <p>The items leave the seller's hands here, when the listing is
     * created, and are held in escrow until sold or returned.
     *
     * @param template   the item shape, a stored copy is taken.
     * @param stock      units to put up for sale.
     * @param unitPrice  price of one unit.
     * @param minPerBuy  smallest allowed single order.
     * @param maxPerBuy  largest allowed single order.
     * @param pools      where the goods are taken from.
     */
    public ShopResult create(ServerPlayer seller, ItemStack template, int stock, long unitPrice, int minPerBuy, int maxPerBuy, List<ItemPool> pools) {
        if (!ItemStacks.isListable(template)) {
            return ShopResult.EMPTY_ITEM;
        }
        // Listing stays possible for a player who passes this check even when listing is turned
        // off in the config.
        if (!Config.allowListing() && !seller.m_20310_(2)) {
            return ShopResult.LISTING_DISABLED;
        }
        if (unitPrice <= 0 || unitPrice > Config.maxUnitPrice()) {
            return ShopResult.INVALID_PRICE;
        }
        if (stock <= 0 || stock > Config.maxStock()) {
            return ShopResult.INVALID_STOCK;
        }
        if (minPerBuy <= 0 || minPerBuy > stock) {
            return ShopResult.INVALID_MIN;
        }
        if (maxPerBuy < minPerBuy || maxPerBuy > stock || maxPerBuy > Config.maxPerPurchase()) {
            return ShopResult.INVALID_MAX;
        }
        // Stored as a single-item copy; the quantity lives in the listing's stock.
        ItemStack escrowIdentity = template.m_255036_(1);

        ShopSavedData data = data();
        synchronized (data) {
            // Checked before the escrow so nothing is taken on refusal.
            String blockedId = registryIdOf(template);
            if (blockedId != null && data.isBlacklisted(blockedId)) {
                return ShopResult.FORBIDDEN_ITEM;
            }
            // The cap depends on whether the seller holds a VIP at this moment.
            if (data.listingCountOf(seller.m_20148_()) >= Config.listingLimitFor(data.isVip(seller.m_20148_(), ShopClock.nowMillis()))) {
                return ShopResult.LISTING_LIMIT_REACHED;
            }
            // The blacklist and limit checks come before this line, so a refusal there leaves the
            // seller's items in place.
            if (!ItemStacks.escrow(template, stock, pools)) {
                return ShopResult.NOT_ENOUGH_ITEMS;
            }
            UUID id = UUID.randomUUID();
            long now = ShopClock.nowMillis();
            String sellerName = seller.m_36316_().getName();
            Listing listing = new Listing(id, seller.m_20148_(), sellerName,
                    escrowIdentity, unitPrice, stock, minPerBuy, maxPerBuy, now,
                    expiryFor(now));
            data.putListing(listing);

            // In a LIST entry the seller appears as both actor and seller, and the total is the
            // unit price times the stock.
            data.appendLog(new TradeLogEntry(data.nextSeq(), now, TradeLogEntry.Kind.LIST, id, seller.m_20148_(), sellerName, seller.m_20148_(), sellerName, escrowIdentity, stock, unitPrice, safeMultiply(unitPrice, stock)), Config.tradeLogRetention());
            data.m_77762_();
        }
        return ShopResult.SUCCESS;
    }

    /**
     * Buys {@code quantity} units of a listing for {@code buyer}.
     *
     * <p>Cheap local rules first, then the listing under the data lock, then
     * the economic steps. The listing is only reduced after both the charge
     * and the seller's credit have gone through; a failed credit refunds the
     * buyer.
     */
    public ShopResult purchase(ServerPlayer buyer, UUID listingId, int quantity) {
        // The cooldown timestamp is recorded as soon as the call is not throttled. A purchase that
        // is refused by any later check, an invalid quantity included, still starts the cooldown.
        if (throttled(buyer.m_20148_())) {
            return ShopResult.COOLDOWN;
        }
        if (quantity <= 0) {
            return ShopResult.INVALID_QUANTITY;
        }

        ShopSavedData data = data();
        ItemStack payout;
        synchronized (data) {
            Listing listing = data.listing(listingId);
            if (listing == null) {
                return ShopResult.LISTING_NOT_FOUND;
            }
            if (listing.isSoldOut()) {
                return ShopResult.SOLD_OUT;
            }
            if (listing.isExpired()) {
                return ShopResult.EXPIRED;
            }
            if (listing.isSeller(buyer.m_20148_())) {
                return ShopResult.CANNOT_BUY_OWN;
            }
            if (quantity < listing.minPerBuy()) {
                return ShopResult.BELOW_MINIMUM;
            }
            if (quantity > listing.maxPerBuy()) {
                return ShopResult.ABOVE_MAXIMUM;
            }
            if (quantity > listing.stock()) {
                return ShopResult.INSUFFICIENT_STOCK;
            }

            long total;
            try {
                total = listing.totalPrice(quantity);
            } catch (ArithmeticException overflow) {
                return ShopResult.INVALID_QUANTITY;
            }

            // The market's cut, worked out before anything moves.
            long commission = commissionOn(total);
            long net = total - commission;

            // Checked before any money moves: an order that cannot be held
            // and cannot be mailed must fail here, where it costs nothing,
            // rather than after the money has left.
            ItemStack delivery = listing.template().m_255036_(quantity);
            // This runs while the data lock is held, and cannotAccept takes the same lock again.
            // Java monitors are reentrant, so this does not block.
            if (cannotAccept(buyer, delivery)) {
                return ShopResult.MAILBOX_FULL;
            }

            EconomyService economy = economy();
            if (!economy.hasEnough(buyer.m_20148_(), total)) {
                return ShopResult.INSUFFICIENT_FUNDS;
            }

            // Make sure the seller has an account before crediting them.
            economy.ensureAccount(listing.sellerId(), listing.sellerName(), 0L);

            // Buyer first.
            TransactionResult charged = economy.removeBalance(buyer.m_20148_(), total);
            if (!charged.isSuccess()) {
                return mapEconomy(charged);
            }
            // The seller gets the net amount; the commission is not paid to
            // anyone.
            TransactionResult credited = economy.addBalance(listing.sellerId(), net);
            if (!credited.isSuccess()) {
                // The buyer is whole again before the lock is released.
                economy.addBalance(buyer.m_20148_(), total);
                return mapEconomy(credited);
            }

            // The stock is reduced only after both the charge and the credit succeeded. Every
            // earlier return leaves the listing as it was, so a refused or failed purchase never
            // loses goods.
            listing.reduceStock(quantity);

            // The payout is copied inside the lock, once the stock has been
            // reduced.
            payout = listing.template().m_255036_(quantity);

            long now = ShopClock.nowMillis();
            data.appendLog(new TradeLogEntry(
                    data.nextSeq(), now,
                    TradeLogEntry.Kind.PURCHASE, listingId,
                    buyer.m_20148_(), buyer.m_36316_().getName(),
                    listing.sellerId(), listing.sellerName(),
                    listing.template(), quantity, listing.unitPrice(), total),
                    Config.tradeLogRetention());
            // The notice carries the gross, the commission and what actually
            // reached the seller.
            data.addNotice(listing.sellerId(), new SaleNotice(
                    data.nextSeq(), now, listing.template().m_41786_().getString(),
                    quantity, total, commission, net, buyer.m_36316_().getName()));
            data.m_77762_();
        }

        // Delivered after the lock is released.
        mailIfItDoesNotFit(buyer, List.of(payout), Mail.Source.MARKET);
        // If the seller is on, tell them now; otherwise the notice waits.
        flushNotices(sellerIdOf(listingId));
        return ShopResult.SUCCESS;
    }

    /** The seller behind a listing, or null when the listing is gone. */
    @Nullable
    private UUID sellerIdOf(UUID listingId) {
        ShopSavedData data = data();
        synchronized (data) {
            Listing listing = data.listing(listingId);
            return listing == null ? null : listing.sellerId();
        }
    }

    // --------------------------------------------------------------------
    // The cut.
    // --------------------------------------------------------------------

    /**
     * The market's share of an order: a percentage of the gross, rounded
     * down. A disabled commission or a non-positive total yields zero, and
     * the result never exceeds the total it is cut from.
     */
    static long commissionOn(long total) {
        int percent = Config.marketCommissionPercent();
        if (percent <= 0 || total <= 0) {
            return 0L;
        }
        // Rounds down. At 5 percent a total of 99 gives 495 / 100 = 4, so the seller nets 95. The
        // min caps percentages above 100: 150 percent of 10 would be 15, which is capped to 10,
        // leaving the seller 0.
        return Math.min(total, (total * percent) / 100L);
    }

    /**
     * When a listing created at {@code now} runs out, assigned once at
     * listing. Zero means the listing never expires.
     */
    private static long expiryFor(long now) {
        long lifetime = Config.listingLifetimeMillis();
        // With now at 1000 and a lifetime of 500 the expiry is 1500. A lifetime of zero or less
        // stores 0, which means the listing never expires.
        return lifetime <= 0 ? 0L : now + lifetime;
    }

    // --------------------------------------------------------------------
    // Seller actions on their own listings.
    // --------------------------------------------------------------------

    /**
     * Tops up one of the seller's listings with every matching item found
     * in the pools, up to the configured stock cap. Price and per-purchase
     * limits stay as they are.
     *
     * @param pools where the new units are taken from.
     */
    public ShopResult restock(ServerPlayer seller, UUID listingId, List<ItemPool> pools) {
        ShopSavedData data = data();
        Listing listing;
        int carried;
        synchronized (data) {
            listing = data.listing(listingId);
            if (listing == null) {
                return ShopResult.LISTING_NOT_FOUND;
            }
            if (!listing.isSeller(seller.m_20148_())) {
                return ShopResult.NOT_THE_OWNER;
            }
            // This only counts matching items. Nothing leaves the pools here; modify escrows the
            // difference.
            carried = ItemStacks.countMatching(listing.template(), pools);
        }
        if (carried <= 0) {
            return ShopResult.NOT_ENOUGH_ITEMS;
        }
        // Never ask for more than the cap, the modify rules would reject the
        // request otherwise.
        int target = (int) Math.min(Config.maxStock(), (long) listing.stock() + carried);
        return modify(seller, listingId, listing.unitPrice(), target,
                listing.minPerBuy(), Math.min(listing.maxPerBuy(), target), pools);
    }

    /**
     * A listing from the stack in hand: {@code stock} units are escrowed
     * from it and the held stack shrinks by that much on success.
     *
     * @param held       the stack in the seller's hand.
     * @param stock      how many units of the held stack to list.
     * @param unitPrice  price of one unit of the held stack.
     */
    public ShopResult createHeld(ServerPlayer seller, ItemStack held, int stock, long unitPrice, int minPerBuy, int maxPerBuy) {
        if (held == null || held.m_41619_()) {
            return ShopResult.EMPTY_ITEM;
        }
        // A one-slot container holding a copy of what the held stack can
        // give, so the escrow has a pool to take from.
        SimpleContainer carrying = new SimpleContainer(1);
        // The pool holds at most the held count. A stock larger than the held stack cannot be
        // supplied from it, and create refuses with NOT_ENOUGH_ITEMS.
        carrying.m_6836_(0, held.m_255036_(Math.min(held.m_41613_(), stock)));
        ShopResult result = create(seller, held, stock, unitPrice, minPerBuy, maxPerBuy, List.of(new ContainerPool(carrying)));
        if (result.isSuccess()) {
            // The escrow drew from the one-slot copy, not from the held stack, so the held stack
            // is reduced by the listed stock only here, after a successful create.
            held.m_41774_(stock);
            seller.m_150109_().m_6596_();
        }
        return result;
    }

    /**
     * Changes price, stock and per-purchase limits of a listing; only its
     * seller or an admin may do so. Reducing the stock returns the
     * difference to the seller.
     *
     * @param newStock   target stock; larger pulls more from {@code pools},
     *                   smaller returns goods to the seller.
     * @param pools      only used when {@code newStock} is larger.
     */
    public ShopResult modify(ServerPlayer actor, UUID listingId, long unitPrice, int newStock, int minPerBuy, int maxPerBuy, List<ItemPool> pools) {
        if (unitPrice <= 0 || unitPrice > Config.maxUnitPrice()) {
            return ShopResult.INVALID_PRICE;
        }
        if (newStock <= 0 || newStock > Config.maxStock()) {
            return ShopResult.INVALID_STOCK;
        }
        if (minPerBuy <= 0 || minPerBuy > newStock) {
            return ShopResult.INVALID_MIN;
        }
        if (maxPerBuy < minPerBuy || maxPerBuy > newStock || maxPerBuy > Config.maxPerPurchase()) {
            return ShopResult.INVALID_MAX;
        }

        // The return target and the goods are captured under the lock; the delivery itself happens
        // after it is released.
        UUID returnTo = null;
        ItemStack returned = ItemStack.f_41583_;

        ShopSavedData data = data();
        synchronized (data) {
            Listing listing = data.listing(listingId);
            if (listing == null) {
                return ShopResult.LISTING_NOT_FOUND;
            }
            boolean admin = actor.m_20310_(2);
            if (!listing.isSeller(actor.m_20148_()) && !admin) {
                return ShopResult.NOT_THE_OWNER;
            }
            // A positive delta pulls more goods, a negative one returns them, and zero changes
            // only the price and limits. Lowering the stock from 40 to 25 gives a delta of -15,
            // and 15 units go back.
            int delta = newStock - listing.stock();
            // The escrow runs before any setter. A shortfall returns with price, stock and limits
            // unchanged.
            if (delta > 0 && !ItemStacks.escrow(listing.template(), delta, pools)) {
                return ShopResult.NOT_ENOUGH_ITEMS;
            }

            listing.setUnitPrice(unitPrice);
            listing.setStock(newStock);
            listing.setMinPerBuy(minPerBuy);
            listing.setMaxPerBuy(maxPerBuy);

            if (delta < 0) {
                returnTo = listing.sellerId();
                returned = listing.template().m_255036_(-delta);
            }

            long now = System.currentTimeMillis();
            data.appendLog(new TradeLogEntry(data.nextSeq(), now, TradeLogEntry.Kind.MODIFY, listingId, actor.m_20148_(), actor.m_36316_().getName(), listing.sellerId(), listing.sellerName(), listing.template(), newStock, unitPrice, safeMultiply(unitPrice, newStock)), Config.tradeLogRetention());
            data.m_77762_();
        }

        // A reduced stock is handed back to the seller.
        if (returnTo != null && !returned.m_41619_()) {
            // An online seller receives the goods into the inventory with overflow mailed; an
            // offline seller gets them as mail.
            deliver(returnTo, returned);
        }
        return ShopResult.SUCCESS;
    }

    /**
     * Takes a listing off the market and refunds the unsold stock to
     * whoever listed it. Admins may remove any listing and the refund then
     * goes to the listed seller, never to the admin.
     */
    public ShopResult unlist(ServerPlayer actor, UUID listingId) {
        return remove(actor.m_20148_(), actor.m_36316_().getName(), actor.m_20310_(2), listingId, false);
    }

    /**
     * Takes every listing of the seller off the market at once. Each
     * listing refunds its remaining stock.
     *
     * @return the number of listings removed.
     */
    public int unlistAll(ServerPlayer seller) {
        // The ids are collected first, and each unlist then takes the lock on its own. A listing
        // removed in between fails with LISTING_NOT_FOUND and is not counted.
        List<UUID> mine = new ArrayList<>();
        for (Listing listing : listingsOf(seller.m_20148_())) {
            mine.add(listing.id());
        }
        int removed = 0;
        for (UUID id : mine) {
            // Sold-out and expired listings are included and also count as removed.
            if (unlist(seller, id).isSuccess()) {
                removed++;
            }
        }
        return removed;
    }

    // --------------------------------------------------------------------
    // Sale notices.
    // --------------------------------------------------------------------

    /**
     * Tells a player what was sold while they were away, in chat, and drops
     * the notices. A player who is on gets the same treatment at purchase
     * time through {@link #flushNotices}.
     *
     * @return the number of notices delivered, so the caller can decide
     *         whether there was anything at all to say.
     */
    public int deliverNotices(ServerPlayer player) {
        ShopSavedData data = data();
        List<SaleNotice> pending;
        synchronized (data) {
            if (!data.hasNotices(player.m_20148_())) {
                return 0;
            }
            // The notices are taken out under the lock before they are sent, so each notice is
            // shown at most once.
            pending = data.takeNotices(player.m_20148_());
            data.m_77762_();
        }
        for (SaleNotice notice : pending) {
            player.m_213846_(Component.m_237110_(
                    "globalshop.notice.sold",
                    notice.quantity(),
                    notice.itemName(),
                    notice.buyerName(),
                    MoneyFormat.formatWithName(notice.net()),
                    MoneyFormat.formatWithName(notice.commission())));
        }
        return pending.size();
    }

    public boolean hasNotices(UUID playerId) {
        ShopSavedData data = data();
        synchronized (data) {
            return data.hasNotices(playerId);
        }
    }

    /** Delivers a seller's notices immediately when they are online. */
    private void flushNotices(@Nullable UUID sellerId) {
        if (sellerId == null) {
            return;
        }
        // Only an online seller is told now; for an offline one the notice waits until
        // deliverNotices is called for them.
        ServerPlayer online = server.m_6846_().m_11259_(sellerId);
        if (online != null) {
            deliverNotices(online);
        }
    }

    // --------------------------------------------------------------------
    // VIP membership.
    // --------------------------------------------------------------------

    /** Whether the player holds an active VIP, checked against the shop clock. */
    public boolean isVip(UUID playerId) {
        ShopSavedData data = data();
        synchronized (data) {
            return data.isVip(playerId, ShopClock.nowMillis());
        }
    }

    /** When the player's VIP runs out, on the shop clock. */
    public long vipUntil(UUID playerId) {
        ShopSavedData data = data();
        synchronized (data) {
            return data.vipUntil(playerId);
        }
    }

    /** Whether the player renews on their own when it runs out. */
    public boolean vipAutoRenew(UUID playerId) {
        ShopSavedData data = data();
        synchronized (data) {
            return data.vipAutoRenew(playerId);
        }
    }

    public void setVipAutoRenew(UUID playerId, boolean on) {
        ShopSavedData data = data();
        synchronized (data) {
            data.setVipAutoRenew(playerId, on);
            data.m_77762_();
        }
    }

    /** The listing cap for a player, depending on whether they hold a VIP. */
    public int listingLimitFor(UUID playerId) {
        return Config.listingLimitFor(isVip(playerId));
    }

    /**
     * Buys one VIP period, paid from the player's balance. The price is not
     * paid to anyone.
     *
     * <p>Buying while still a member does not discard the unused time: the
     * period is added to the later of now and the current expiry.
     */
    public ShopResult purchaseVip(ServerPlayer player) {
        ShopSavedData data = data();
        synchronized (data) {
            long now = ShopClock.nowMillis();
            long price = Config.vipPrice();
            EconomyService economy = economy();
            // The account is ensured before its balance is read.
            economy.ensureAccount(player, Config.initialBalance());
            if (!economy.hasEnough(player.m_20148_(), price)) {
                return ShopResult.INSUFFICIENT_FUNDS;
            }
            TransactionResult paid = economy.removeBalance(player.m_20148_(), price);
            if (!paid.isSuccess()) {
                return mapEconomy(paid);
            }
            // Unused time is kept. With 3 days left and a 30-day period the new expiry is now plus
            // 33 days; a lapsed member gets now plus 30.
            data.grantVip(player.m_20148_(), Math.max(now, data.vipUntil(player.m_20148_())) + Config.vipMillis());
            data.m_77762_();
        }
        return ShopResult.SUCCESS;
    }

    /**
     * Renews every lapsed auto-renewing member who can still afford it, and
     * tells each online one. A member who cannot afford it loses auto-renew
     * and, when online, gets a message saying so.
     *
     * @return how many memberships were renewed.
     */
    public int renewDueVips() {
        List<UUID> due = new ArrayList<>();
        ShopSavedData data = data();
        long now = ShopClock.nowMillis();
        synchronized (data) {
            for (UUID playerId : data.autoRenewers()) {
                if (data.vipUntil(playerId) <= now) {
                    due.add(playerId);
                }
            }
        }
        int renewed = 0;
        for (UUID playerId : due) {
            synchronized (data) {
                long at = ShopClock.nowMillis();
                // Checked again under a fresh lock per player, since a purchase between the two
                // passes may already have extended the membership.
                if (data.vipUntil(playerId) > at) {
                    continue;
                }
                EconomyService economy = economy();
                long price = Config.vipPrice();
                if (!economy.hasEnough(playerId, price)) {
                    // Auto-renew is switched off, so later runs no longer pick this player up
                    // until it is turned on again.
                    data.setVipAutoRenew(playerId, false);
                    data.m_77762_();
                    ServerPlayer online = server.m_6846_().m_11259_(playerId);
                    if (online != null) {
                        online.m_213846_(Component.m_237110_(
                                "globalshop.vip.renew_failed",
                                MoneyFormat.formatWithName(price)));
                    }
                    continue;
                }
                TransactionResult paid = economy.removeBalance(playerId, price);
                // If the charge fails despite the balance check, nothing is granted, auto-renew
                // stays on and the player is due again next run.
                if (paid.isSuccess()) {
                    // Only lapsed members reach this line, so counting from the current time loses
                    // no unused period.
                    data.grantVip(playerId, at + Config.vipMillis());
                    data.m_77762_();
                    renewed++;
                    ServerPlayer online = server.m_6846_().m_11259_(playerId);
                    if (online != null) {
                        online.m_213846_(Component.m_237110_(
                                "globalshop.vip.renewed", Config.vipDays(), MoneyFormat.formatWithName(price)));
                    }
                }
            }
        }
        return renewed;
    }

    /**
     * Grants or revokes VIP directly, bypassing the purchase. Keyed by UUID,
     * so it works for players who are offline. A grant sets the membership
     * to run one VIP period from now.
     *
     * @param vip true to grant, false to revoke.
     */
    public void setVip(UUID playerId, boolean vip) {
        ShopSavedData data = data();
        synchronized (data) {
            if (vip) {
                data.grantVip(playerId, ShopClock.nowMillis() + Config.vipMillis());
            } else {
                data.revokeVip(playerId);
            }
            data.m_77762_();
        }
    }

    public int vipCount() {
        ShopSavedData data = data();
        synchronized (data) {
            return data.vipCount(ShopClock.nowMillis());
        }
    }

    // --------------------------------------------------------------------
    // The blacklist.
    // --------------------------------------------------------------------

    /** Whether a stack's item is blocked from listing, false for an empty stack. */
    public boolean blacklisted(ItemStack stack) {
        String id = registryIdOf(stack);
        if (id == null) {
            return false;
        }
        ShopSavedData data = data();
        synchronized (data) {
            return data.isBlacklisted(id);
        }
    }

    /** Blocks an item from being listed. Returns false if it already was. */
    public boolean blockItem(String itemId) {
        ShopSavedData data = data();
        synchronized (data) {
            boolean added = data.addToBlacklist(itemId);
            if (added) {
                data.m_77762_();
            }
            return added;
        }
    }

    public boolean unblockItem(String itemId) {
        ShopSavedData data = data();
        synchronized (data) {
            boolean removed = data.removeFromBlacklist(itemId);
            if (removed) {
                data.m_77762_();
            }
            return removed;
        }
    }

    public List<String> blacklist() {
        ShopSavedData data = data();
        synchronized (data) {
            return data.blacklist();
        }
    }

    /** Stack's item registry id, or null when there is no item to name. */
    @Nullable
    static String registryIdOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id == null ? null : id.toString();
    }

    // --- admin: inspection and forced removal ---------------------------

    /**
     * A player's recorded trades, in trade-history order: the trade entries
     * where they were the actor or the seller.
     *
     * @param limit cap on the result, 0 for everything still in the history.
     */
    public List<TradeLogEntry> tradesOf(UUID playerId, int limit) {
        ShopSavedData data = data();
        synchronized (data) {
            List<TradeLogEntry> mine = new ArrayList<>();
            // Called with 0, which is the "everything" value this method also accepts, so every
            // entry still in the history is scanned.
            for (TradeLogEntry entry : data.logTail(0)) {
                if (!entry.kind().isTrade()) {
                    continue;
                }
                if (playerId.equals(entry.actorId()) || playerId.equals(entry.sellerId())) {
                    mine.add(entry);
                    // The limit keeps the first matches in history order, and a limit of 0 or less
                    // keeps all of them.
                    if (limit > 0 && mine.size() >= limit) {
                        break;
                    }
                }
            }
            // An unmodifiable copy is returned, so callers never hold the list built under the
            // lock.
            return List.copyOf(mine);
        }
    }

    /**
     * Removes any listing without the seller's say-so, refunding the stock
     * to the seller.
     *
     * @param actorName whoever ran the command, for the trade history.
     */
    public ShopResult forceRemove(UUID listingId, String actorName) {
        return remove(null, actorName, true, listingId, true);
    }

    /**
     * Removes a listing and sends any unsold stock back to its seller.
     *
     * @param actorId        who removes it, or null for an operator command.
     * @param admin          whether the ownership check is skipped.
     * @param operatorAction logs the removal as an admin removal instead of
     *                       an unlisting.
     */
    private ShopResult remove(@Nullable UUID actorId, String actorName, boolean admin, UUID listingId, boolean operatorAction) {
        UUID returnTo = null;
        ItemStack returned = ItemStack.f_41583_;

        ShopSavedData data = data();
        synchronized (data) {
            Listing listing = data.listing(listingId);
            if (listing == null) {
                return ShopResult.LISTING_NOT_FOUND;
            }
            // A null actor passes only when admin is true, which is the operator path through
            // forceRemove.
            if (!admin && (actorId == null || !listing.isSeller(actorId))) {
                return ShopResult.NOT_THE_OWNER;
            }
            // The listing is dropped from the data first; the local reference is still read below
            // for the refund and the log entry.
            data.removeListing(listingId);

            // A sold-out listing is removed with nothing to return. The log records the stock that
            // remained at removal.
            if (!listing.isSoldOut()) {
                returnTo = listing.sellerId();
                returned = listing.template().m_255036_(listing.stock());
            }

            long now = System.currentTimeMillis();
            data.appendLog(new TradeLogEntry(data.nextSeq(), now, operatorAction ? TradeLogEntry.Kind.ADMIN_REMOVE : TradeLogEntry.Kind.UNLIST, listingId, actorId, actorName, listing.sellerId(), listing.sellerName(), listing.template(), listing.stock(), listing.unitPrice(), safeMultiply(listing.unitPrice(), listing.stock())), Config.tradeLogRetention());
            data.m_77762_();
        }

        // The unsold remainder goes back to the seller.
        if (returnTo != null && !returned.m_41619_()) {
            deliver(returnTo, returned);
        }
        return ShopResult.SUCCESS;
    }

    // --------------------------------------------------------------------
    // Delivery.
    // --------------------------------------------------------------------

    /**
     * Delivers every unexpired mail in the player's mailbox into their
     * inventory. What does not fit is put back into the mailbox.
     *
     * @return the number of mails that were emptied and removed.
     */
    public int deliverMail(ServerPlayer player) {
        List<Mail> pending = new ArrayList<>();
        ShopSavedData data = data();
        long now = ShopClock.nowMillis();
        synchronized (data) {
            for (Mail mail : data.mailsOf(player.m_20148_())) {
                // Expired mail is skipped, not delivered.
                if (!mail.isExpired(now)) {
                    pending.add(mail);
                }
            }
            // Every pending mail leaves the box under the lock before its items are inserted
            // outside it.
            for (Mail mail : pending) {
                data.removeMail(player.m_20148_(), mail.id());
            }
            if (!pending.isEmpty()) {
                data.m_77762_();
            }
        }
        int emptied = 0;
        for (Mail mail : pending) {
            List<ItemStack> leftover = new ArrayList<>();
            for (ItemStack stack : mail.items()) {
                ItemStack remaining = ItemStacks.insertIntoInventory(player.m_150109_(), stack);
                if (!remaining.m_41619_()) {
                    leftover.add(remaining);
                }
            }
            // Only mails whose items all fit are counted. A partly delivered mail goes back with
            // its remainder and is not counted.
            if (leftover.isEmpty()) {
                emptied++;
            } else {
                // What did not fit goes back into the mailbox.
                synchronized (data) {
                    // Only the stacks that did not fit are put back.
                    data.restoreMail(player.m_20148_(), mail.withItems(leftover));
                    data.m_77762_();
                }
            }
        }
        return emptied;
    }

    /** Everything a player has queued, for the mailbox screen. */
    public List<Mail> mailsOf(UUID playerId) {
        ShopSavedData data = data();
        synchronized (data) {
            // Expired mail is dropped before the list is copied, so the mailbox screen never shows
            // it.
            purgeExpiredMail(data, playerId);
            return List.copyOf(data.mailsOf(playerId));
        }
    }

    /** How many mails a player has waiting. */
    public int mailCount(UUID playerId) {
        ShopSavedData data = data();
        synchronized (data) {
            // The count excludes expired mail for the same reason.
            purgeExpiredMail(data, playerId);
            return data.mailCount(playerId);
        }
    }

    /**
     * Drops a player's expired mail, marking the data dirty when any was
     * removed.
     */
    private void purgeExpiredMail(ShopSavedData data, UUID playerId) {
        if (data.purgeExpired(playerId, ShopClock.nowMillis()) > 0) {
            data.m_77762_();
        }
    }

    /**
     * Claims one queued mail into the player's inventory. If any of its
     * stacks does not fit, the claim is refused and the mail stays whole.
     */
    public ShopResult claimMail(ServerPlayer player, long mailId) {
        ShopSavedData data = data();
        Mail mail;
        synchronized (data) {
            long now = ShopClock.nowMillis();
            mail = null;
            for (Mail candidate : data.mailsOf(player.m_20148_())) {
                if (candidate.id() == mailId) {
                    mail = candidate;
                    break;
                }
            }
            if (mail == null) {
                return ShopResult.MAIL_NOT_FOUND;
            }
            if (mail.isExpired(now)) {
                return ShopResult.MAIL_EXPIRED;
            }
            // The stacks are checked together, on a copy of the inventory, before anything is touched.
            Inventory room = new Inventory(player);
            // Only the first PLAYER_SLOTS slots are copied into the trial inventory.
            for (int i = 0; i < ItemStacks.PLAYER_SLOTS; i++) {
                room.m_6836_(i, player.m_150109_().m_8020_(i).m_41777_());
            }
            for (ItemStack stack : mail.items()) {
                if (!ItemStacks.insertIntoInventory(room, stack).m_41619_()) {
                    return ShopResult.NOT_ENOUGH_ROOM;
                }
            }
            // The mail leaves the box under the lock, before the items are
            // handed out.
            data.removeMail(player.m_20148_(), mailId);
            data.m_77762_();
        }
        for (ItemStack stack : mail.items()) {
            ItemStack remaining = ItemStacks.insertIntoInventory(player.m_150109_(), stack);
            // Anything left over is given or dropped.
            if (!remaining.m_41619_()) {
                // The inventory may have changed since the check, because the lock was released.
                // Anything that no longer fits is given or dropped rather than mailed again.
                ItemStacks.giveOrDrop(player, remaining);
            }
        }
        return ShopResult.SUCCESS;
    }

    /** Deletes one queued mail without taking its items. */
    public boolean deleteMail(UUID playerId, long mailId) {
        ShopSavedData data = data();
        synchronized (data) {
            // Deleting does not check expiry, so expired mail can also be removed this way.
            boolean removed = data.removeMail(playerId, mailId) != null;
            if (removed) {
                data.m_77762_();
            }
            return removed;
        }
    }

    /**
     * Whether a delivery would have to be refused: the goods do not fit the
     * live inventory and the mailbox is full. Lets a caller veto the whole
     * operation before money or stock moves, so a refusal always costs
     * nothing.
     */
    public boolean cannotAccept(ServerPlayer player, ItemStack delivery) {
        // When the goods fit, the mailbox is not consulted and no lock is taken.
        if (ItemStacks.wouldFit(player.m_150109_(), delivery)) {
            return false;
        }
        ShopSavedData data = data();
        synchronized (data) {
            // The mailbox is judged against the current time, so mail that has already expired
            // presumably does not take up room; the code only passes the time here.
            return data.mailSpaceFull(player.m_20148_(), ShopClock.nowMillis());
        }
    }

    /**
     * Delivers goods that may not all fit: the overflow goes to the mailbox
     * instead of being lost. Returns true only when some overflow was
     * mailed; false when everything fit, or when the mailbox was full too
     * and the remainder was handed over or dropped - a state the caller can
     * rule out by consulting {@link #cannotAccept} first.
     */
    public boolean deliverOrMail(ServerPlayer player, List<ItemStack> delivery, Mail.Source source) {
        return mailIfItDoesNotFit(player, delivery, source);
    }

    public boolean hasMail(UUID playerId) {
        ShopSavedData data = data();
        synchronized (data) {
            return data.hasMail(playerId);
        }
    }

    /**
     * Appends a trade-history entry for a trade that has no {@link Listing}
     * to derive the buyer and seller from. The per-unit price is the total
     * divided by the quantity, which is taken as at least 1.
     */
    public void logTrade(TradeLogEntry.Kind kind, UUID sourceId, UUID buyerId, String buyerName, @Nullable UUID sellerId, @Nullable String sellerName, ItemStack template, int quantity, long totalPrice) {
        // A quantity of zero or less is logged as 1.
        int count = Math.max(1, quantity);
        ShopSavedData data = data();
        synchronized (data) {
            // The per-unit price is rounded down. A total of 100 over 3 units logs 33 per unit; a
            // quantity of 0 logs a unit price of 100.
            data.appendLog(new TradeLogEntry(data.nextSeq(), ShopClock.nowMillis(), kind, sourceId, buyerId, buyerName, sellerId, sellerName, template.m_255036_(1), count, totalPrice / count, totalPrice), Config.tradeLogRetention());
            data.m_77762_();
        }
    }

    /**
     * Files a mail to a player directly, without trying their inventory
     * first. Returns false when the mailbox is full.
     */
    public boolean postMail(UUID playerId, List<ItemStack> items, Mail.Source source) {
        return fileMail(playerId, items, source);
    }

    /**
     * Whether a mail to this player would be accepted right now, i.e. their
     * mailbox still has room.
     */
    public boolean hasMailRoom(UUID playerId) {
        ShopSavedData data = data();
        synchronized (data) {
            return !data.mailSpaceFull(playerId, ShopClock.nowMillis());
        }
    }

    /** Clears a player's purchase cooldown timestamp. */
    public synchronized void forget(UUID playerId) {
        // With the timestamp gone, the player's next purchase is not throttled.
        lastPurchaseAt.remove(playerId);
    }

    /** Delivers to any player: live into the inventory, else into the mailbox. */
    private boolean deliver(UUID playerId, ItemStack stack) {
        ServerPlayer online = server.m_6846_().m_11259_(playerId);
        if (online != null) {
            return mailIfItDoesNotFit(online, List.of(stack), Mail.Source.MARKET);
        }
        return fileMail(playerId, List.of(stack), Mail.Source.MARKET);
    }

    /**
     * Puts what fits into the player's inventory and the rest into their
     * mailbox. Only a full mailbox ever forces a drop, and that is logged.
     *
     * @return true when an overflow was filed as mail.
     */
    private boolean mailIfItDoesNotFit(ServerPlayer player, List<ItemStack> delivery, Mail.Source source) {
        List<ItemStack> overflow = new ArrayList<>();
        for (ItemStack stack : delivery) {
            ItemStack remaining = ItemStacks.insertIntoInventory(player.m_150109_(), stack);
            if (!remaining.m_41619_()) {
                overflow.add(remaining);
            }
        }
        if (overflow.isEmpty()) {
            return false;
        }
        // The drop path also returns false, just as when everything fit, so the return value alone
        // does not show that goods were dropped.
        if (!fileMail(player.m_20148_(), overflow, source)) {
            // Last resort: hand over or drop what the mailbox cannot take.
            GlobalShop.LOGGER.error(
                    "globalshop: mailbox full for {}, dropping {} stack(s) instead",
                    player.m_36316_().getName(), overflow.size());
            for (ItemStack stack : overflow) {
                ItemStacks.giveOrDrop(player, stack);
            }
            return false;
        }
        // The message reports items, not stacks. Two overflow stacks of 64 and 10 give 74.
        int count = 0;
        for (ItemStack stack : overflow) {
            count += stack.m_41613_();
        }
        player.m_213846_(Component.m_237110_("globalshop.mail.received", count));
        return true;
    }

    private boolean fileMail(UUID playerId, List<ItemStack> items, Mail.Source source) {
        ShopSavedData data = data();
        synchronized (data) {
            long now = ShopClock.nowMillis();
            Mail mail = new Mail(data.nextMailId(), now, source, items);
            // A refused mail is not stored and the data is left as it was.
            if (!data.addMail(playerId, mail, now)) {
                return false;
            }
            data.m_77762_();
            return true;
        }
    }

    // --------------------------------------------------------------------
    // Rate limiting.
    // --------------------------------------------------------------------

    private synchronized boolean throttled(UUID playerId) {
        int limitMs = Config.purchaseCooldownMs();
        // Zero or a negative cooldown turns throttling off, and nothing is recorded.
        if (limitMs <= 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        Long last = lastPurchaseAt.get(playerId);
        // A throttled call does not update the timestamp, so repeated attempts do not push the
        // window back. With a 500 ms cooldown and a purchase at t=1000, a try at 1300 is refused
        // and one at 1500 passes.
        if (last != null && now - last < limitMs) {
            return true;
        }
        lastPurchaseAt.put(playerId, now);
        return false;
    }

    // --------------------------------------------------------------------
    // Small helpers.
    // --------------------------------------------------------------------

    private static ShopResult mapEconomy(TransactionResult result) {
        return switch (result) {
            case SUCCESS -> ShopResult.SUCCESS;
            case INSUFFICIENT_FUNDS -> ShopResult.INSUFFICIENT_FUNDS;
            case BALANCE_LIMIT_EXCEEDED -> ShopResult.BALANCE_LIMIT_EXCEEDED;
            // An amount the economy rejects is reported as an invalid quantity.
            case INVALID_AMOUNT -> ShopResult.INVALID_QUANTITY;
            // An economy refusal to pay into the same account is reported to the player as buying
            // their own listing.
            case SAME_ACCOUNT -> ShopResult.CANNOT_BUY_OWN;
            default -> ShopResult.ECONOMY_ERROR;
        };
    }

    private static long safeMultiply(long a, long b) {
        try {
            return Math.multiplyExact(a, b);
        } catch (ArithmeticException overflow) {
            // This saturates instead of throwing. The value is only used as a logged total, so an
            // oversized listing can still be logged.
            return Long.MAX_VALUE;
        }
    }

    /** The default listing order. */
    public static Comparator<Listing> defaultOrder() {
        return ShopSort.DEFAULT.comparator();
    }
}
