package com.example.globalshop.core.servershop;

import com.example.globalshop.Config;
import com.example.globalshop.GlobalShop;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.economy.TransactionResult;
import com.example.globalshop.core.market.ContainerPool;
import com.example.globalshop.core.market.ItemPool;
import com.example.globalshop.core.market.ItemStacks;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.registry.ModItems;
import com.example.globalshop.core.social.Mail;
import com.example.globalshop.feature.tradelog.TradeLogEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side shop logic: catalog management, purchases and recycling.
 *
 * Purchases take money from the player through the {@link EconomyService} while
 * recycling pays it out. Catalog changes are made while holding the SavedData
 * instance's lock.
 */
public final class ServerShopService {
    private final MinecraftServer server;
    /**
     * Last attempt time per player, kept in memory only. Buy and recycle share it, so a purchase
     * also delays a recycle.
     */
    private final Map<UUID, Long> lastTrade = new HashMap<>();

    public ServerShopService(MinecraftServer server) {
        this.server = server;
    }

    private ServerShopSavedData data() {
        return ServerShopSavedData.get(server);
    }

    private EconomyService economy() {
        return EconomyServices.get(server);
    }

    /** All catalog entries. */
    public List<ServerShopEntry> entries() {
        return data().entries();
    }

    /**
     * Catalog entries for one tab. The recycle tab lists entries with buyback enabled
     * and a positive payout, the buy tab entries with a positive sell price, and the
     * manage tab the complete catalog.
     */
    public List<ServerShopEntry> entriesFor(ServerShopTab tab) {
        List<ServerShopEntry> all = entries();
        if (tab == ServerShopTab.MANAGE) return all;
        List<ServerShopEntry> matching = new ArrayList<>();
        for (ServerShopEntry entry : all) {
            // Any tab other than RECYCLE and MANAGE uses the sell-price filter.
            boolean fits = tab == ServerShopTab.RECYCLE
                    ? (entry.allowBuyback() && entry.buybackPrice() > 0L)
                    : entry.sellPrice() > 0L;
            if (fits) matching.add(entry);
        }
        return matching;
    }

    /** Standard Minecraft operator permission (level 2), checked on the server. */
    public boolean isOperator(ServerPlayer player) {
        return player.m_20310_(2);
    }

    public int size() {
        return data().size();
    }

    @Nullable
    public ServerShopEntry find(ItemStack probe) {
        return data().find(probe);
    }

    /* ---------------- management ---------------- */

    public ServerShopResult add(ItemStack template, long sellPrice, long buybackPrice,
            int bundleSize, boolean allowBuyback, int purchaseLimit) {
        if (template == null || template.m_41619_()) {
            return ServerShopResult.EMPTY_ITEM;
        }
        // A zero sell price is allowed and makes a buyback-only entry, provided the pair check
        // below passes.
        if (sellPrice < 0 || sellPrice > Config.maxUnitPrice()) {
            return ServerShopResult.INVALID_PRICE;
        }
        /* A negative buyback is never valid, and enabling buyback requires a
           positive payout. */
        if (buybackPrice < 0) {
            return ServerShopResult.INVALID_PRICE;
        }
        // A positive buyback with buyback disabled is accepted and stored as is.
        if (allowBuyback && buybackPrice <= 0) {
            return ServerShopResult.INVALID_PRICE;
        }
        // With sell 100, a buyback of 100 fails. Sell 0 with buyback 5 passes.
        ServerShopResult pairProblem = pricePairProblem(sellPrice, buybackPrice);
        if (pairProblem != null) return pairProblem;
        if (bundleSize < 1 || bundleSize > Config.maxPerPurchase()) {
            return ServerShopResult.INVALID_BUNDLE;
        }
        if (purchaseLimit < 0) {
            return ServerShopResult.INVALID_LIMIT;
        }
        ServerShopSavedData data = data();
        synchronized (data) {
            // Re-adding an item already in the catalog overwrites its prices, bundle, buyback flag
            // and limit.
            data.put(template, sellPrice, buybackPrice, bundleSize, allowBuyback, purchaseLimit);
            data.m_77762_();
        }
        return ServerShopResult.SUCCESS;
    }

    /**
     * Checks a sell/buyback price pair: neither may be negative, they may not both
     * be zero, and the buyback must stay strictly below a nonzero sale price.
     */
    @Nullable
    private static ServerShopResult pricePairProblem(long sellPrice, long buybackPrice) {
        if (sellPrice < 0 || buybackPrice < 0) return ServerShopResult.INVALID_PRICE;
        if (sellPrice == 0 && buybackPrice == 0) return ServerShopResult.INVALID_PRICE;
        // The buyback only has to stay below the sale price when the item is actually sold.
        if (sellPrice > 0 && buybackPrice >= sellPrice) {
            return ServerShopResult.BUYBACK_NOT_BELOW_SALE;
        }
        return null;
    }

    public ServerShopResult remove(ItemStack probe) {
        ServerShopSavedData data = data();
        synchronized (data) {
            if (data.remove(probe) == null) {
                return ServerShopResult.NOT_IN_CATALOG;
            }
            data.m_77762_();
        }
        return ServerShopResult.SUCCESS;
    }

    /** Newest-first trade/buyback log for the operator panel. */
    public List<ServerShopSavedData.LogLine> recentLog(int limit) {
        return data().recentLog(limit);
    }

    public int logSize() {
        return data().logSize();
    }

    /* ---------------- daily recycle quota ---------------- */

    /** The per-player, per-day item budget the config grants. */
    public int dailyLimit() {
        return Config.serverShopDailyRecycleLimit();
    }

    /** The player's daily-recycled items, zero on a fresh day. */
    public int recycledToday(UUID playerId) {
        return data().recycledToday(playerId);
    }

    /** Items the player may recycle today before hitting the daily limit. */
    public int remainingToday(UUID playerId) {
        return Math.max(0, dailyLimit() - recycledToday(playerId));
    }

    /** Clears one player's daily-recycle counter, or everyone's when {@code playerId} is null. */
    public void resetDaily(@Nullable UUID playerId) {
        ServerShopSavedData data = data();
        synchronized (data) {
            data.resetDaily(playerId);
            data.m_77762_();
        }
    }

    /* ---------------- purchase ---------------- */

    /** Result of a shop transaction with the items moved and the money involved. */
    public record Outcome(ServerShopResult result, int items, long money) {
        public boolean isSuccess() {
            return result.isSuccess();
        }

        static Outcome of(ServerShopResult result) {
            return new Outcome(result, 0, 0L);
        }
    }

    public Outcome buy(ServerPlayer player, @Nullable ServerShopEntry entry, int actions) {
        if (entry == null) {
            return Outcome.of(ServerShopResult.NOT_IN_CATALOG);
        }
        if (actions < 1) {
            return Outcome.of(ServerShopResult.INVALID_QUANTITY);
        }
        // throttled records the attempt time even when it rejects, and the later checks can still
        // fail, so a rejected request restarts the cooldown.
        if (throttled(player)) {
            return Outcome.of(ServerShopResult.COOLDOWN);
        }
        /* Bound the requested quantity before multiplying by the bundle size so a
           forged action count cannot overflow. */
        long maxShiftClicks = Config.maxPerPurchase() * 64L;
        if ((long) actions * entry.bundleSize() > maxShiftClicks) {
            return Outcome.of(ServerShopResult.INVALID_QUANTITY);
        }
        int items = entry.bundleSize() * actions;
        int allowed = entry.remainingFor(player.m_20148_());
        // Integer.MAX_VALUE from remainingFor means no purchase limit.
        if (allowed != Integer.MAX_VALUE && items > allowed) {
            return Outcome.of(ServerShopResult.PURCHASE_LIMIT_REACHED);
        }
        /* Checked multiplication rejects a total cost that overflows. */
        long cost;
        try {
            // For example, a price of 10 for 128 items costs 1280.
            cost = Math.multiplyExact(entry.sellPrice(), items);
        } catch (ArithmeticException overflow) {
            return Outcome.of(ServerShopResult.INVALID_PRICE);
        }
        ServerShopSavedData data = data();
        synchronized (data) {
            UUID id = player.m_20148_();
            EconomyService economy = economy();
            economy.ensureAccount(player, Config.initialBalance());
            // removeBalance is checked as well, since it can still fail after hasEnough.
            if (!economy.hasEnough(id, cost)) {
                return Outcome.of(ServerShopResult.INSUFFICIENT_FUNDS);
            }
            TransactionResult paid = economy.removeBalance(id, cost);
            if (!paid.isSuccess()) {
                return Outcome.of(ServerShopResult.INSUFFICIENT_FUNDS);
            }
            // Items go out only after payment succeeds. Anything that does not fit is mailed
            // rather than lost.
            give(player, entry.template(), items);
            // Counts toward the player's purchase limit for this entry.
            entry.recordPurchase(id, items);
            data.appendLog(new ServerShopSavedData.LogLine(data.nextSeq(),
                    System.currentTimeMillis(), ServerShopSavedData.Action.BUY,
                    id, player.m_36316_().getName(), entry.template(), items, cost));
            data.m_77762_();
        }
        // Written to the shared trade log after the lock is released, and only on success.
        ShopServices.get(server).logTrade(TradeLogEntry.Kind.SERVER_SHOP, null, player.m_20148_(),
                player.m_36316_().getName(), null, null, entry.template(), items, cost);
        return new Outcome(ServerShopResult.SUCCESS, items, cost);
    }

    /* ---------------- recycle (buyback) ---------------- */

    /** Recycles exactly one template item from the player. */
    public Outcome recycleOne(ServerPlayer player, @Nullable ServerShopEntry entry) {
        return recycle(player, entry, 1);
    }

    /** Recycles as much of the template item as the quota allows. */
    public Outcome recycleAll(ServerPlayer player, @Nullable ServerShopEntry entry) {
        // A request of -1 means "as many as quota and inventory allow".
        return recycle(player, entry, -1);
    }

    private Outcome recycle(ServerPlayer player, @Nullable ServerShopEntry entry, int requested) {
        if (entry == null) {
            return Outcome.of(ServerShopResult.NOT_IN_CATALOG);
        }
        if (entry.template().m_41619_()) {
            return Outcome.of(ServerShopResult.EMPTY_ITEM);
        }
        if (!entry.allowBuyback()) {
            return Outcome.of(ServerShopResult.BUYBACK_DISABLED);
        }
        /* Recycle pays a fixed per-item price, so it requires a positive buyback price. */
        if (entry.buybackPrice() <= 0) {
            return Outcome.of(ServerShopResult.INVALID_PRICE);
        }
        // The stored pair is checked again here, so an entry whose buyback is not below its sale
        // price pays nothing.
        ServerShopResult pairProblem = pricePairProblem(entry.sellPrice(), entry.buybackPrice());
        if (pairProblem != null) {
            return Outcome.of(pairProblem);
        }
        if (throttled(player)) {
            return Outcome.of(ServerShopResult.COOLDOWN);
        }
        ServerShopSavedData data = data();
        synchronized (data) {
            UUID id = player.m_20148_();
            // Read inside the lock, so concurrent recycles cannot both spend the same remaining
            // quota.
            int remainingToday = remainingToday(id);
            if (remainingToday <= 0) {
                return Outcome.of(ServerShopResult.DAILY_QUOTA_EXHAUSTED);
            }
            /* Only the player's own inventory is searched. */
            List<ItemPool> pools = List.of(new ContainerPool(player.m_150109_()));
            int carried = ItemStacks.countMatching(entry.template(), pools);
            if (carried <= 0) {
                return Outcome.of(ServerShopResult.NOT_ENOUGH_ITEMS);
            }
            // For example, 40 carried with 25 left today recycles 25 under recycleAll and 1 under
            // recycleOne.
            int count = requested < 0 ? Math.min(carried, remainingToday) : requested;
            count = Math.min(count, remainingToday);
            count = Math.min(count, carried);
            // Reached only when the requested count is 0.
            if (count <= 0) {
                return Outcome.of(ServerShopResult.NOTHING_TO_RECYCLE);
            }
            long income;
            try {
                income = Math.multiplyExact(entry.buybackPrice(), count);
            } catch (ArithmeticException overflow) {
                return Outcome.of(ServerShopResult.INVALID_PRICE);
            }
            EconomyService economy = economy();
            economy.ensureAccount(player, Config.initialBalance());
            // Written as a subtraction so that balance plus income cannot overflow. With a max of
            // 1000, a balance of 950 and income of 60, 950 > 940 and the recycle is rejected.
            if (economy.getBalance(id) > Config.maxBalance() - income) {
                return Outcome.of(ServerShopResult.BALANCE_LIMIT_EXCEEDED);
            }
            // Items are taken before the credit. If the credit fails, they are handed back (or
            // mailed) and nothing is counted or logged.
            if (!ItemStacks.escrow(entry.template(), count, pools)) {
                return Outcome.of(ServerShopResult.NOT_ENOUGH_ITEMS);
            }
            TransactionResult credited = economy.addBalance(id, income);
            if (!credited.isSuccess()) {
                give(player, entry.template(), count);
                return Outcome.of(ServerShopResult.ECONOMY_ERROR);
            }
            // The daily counter grows only after the payout succeeded.
            data.recordRecycle(id, count);
            data.appendLog(new ServerShopSavedData.LogLine(data.nextSeq(),
                    System.currentTimeMillis(), ServerShopSavedData.Action.RECYCLE,
                    id, player.m_36316_().getName(), entry.template(), count, income));
            data.m_77762_();
            return new Outcome(ServerShopResult.SUCCESS, count, income);
        }
    }

    private void give(ServerPlayer player, ItemStack template, int total) {
        // Splits total into stacks of at most max. For example, 100 items with max 64 become 64
        // and 36, and a total of 0 passes an empty list.
        int max = Math.max(1, template.m_41741_());
        List<ItemStack> chunks = new ArrayList<>();
        int left = total;
        while (left > 0) {
            int chunk = Math.min(max, left);
            chunks.add(template.m_255036_(chunk));
            left -= chunk;
        }
        ShopServices.get(player).deliverOrMail(player, chunks, Mail.Source.SERVER_SHOP);
    }

    private boolean throttled(ServerPlayer player) {
        int cooldown = Config.purchaseCooldownMs();
        // A cooldown of zero or less turns throttling off and records no times.
        if (cooldown <= 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        Long last = lastTrade.get(player.m_20148_());
        lastTrade.put(player.m_20148_(), now);
        // With a 500 ms cooldown, a second attempt 300 ms after the first is throttled.
        return last != null && now - last < cooldown;
    }

    /* ---------------- startup reconciliation ---------------- */

    /**
     * Applies the clock settings, brings the built-in terminal offers to their
     * configured state and stamps the save with the current defaults version.
     */
    public void onServerStarted() {
        /* Clock settings go first so that later date reads use them. */
        applyClockSettings();

        ServerShopSavedData data = data();
        synchronized (data) {
            int applied = data.seededVersion();
            // Logged only when the save was stamped with an older nonzero version. New saves (0)
            // stay silent.
            if (applied > 0 && applied < ServerShopSavedData.DEFAULTS_VERSION) {
                GlobalShop.LOGGER.info(
                        "globalshop: server shop defaults version {} has been applied over version {}",
                        ServerShopSavedData.DEFAULTS_VERSION, applied);
            }
            /* Every built-in offer is reconciled on each start, whatever version the
               save carries. */
            reconcileBuiltIn(data, new ItemStack(ModItems.SHOP_TERMINAL.get()),
                    Config.serverShopSellMarketTerminal(),
                    Config.serverShopMarketTerminalPrice(), Config.serverShopMarketTerminalLimit());
            reconcileBuiltIn(data, new ItemStack(ModItems.SERVER_SHOP_TERMINAL.get()),
                    Config.serverShopSellServerTerminal(),
                    Config.serverShopServerTerminalPrice(), Config.serverShopServerTerminalLimit());
            data.markSeeded();
            data.m_77762_();
        }
    }

    /**
     * Brings one built-in offer to the configured state: a missing entry is added
     * when its switch is on, and an existing one is removed when it is off.
     */
    private void reconcileBuiltIn(ServerShopSavedData data, ItemStack probe, boolean wanted,
            long price, int limit) {
        // An existing built-in entry keeps its stored price and limit, so changing those in the
        // config has no effect until the entry is removed and re-added.
        ServerShopEntry existing = data.find(probe);
        if (wanted && existing == null) {
            // Sold one at a time with buyback off. This goes straight to put and bypasses add's
            // validation.
            data.put(probe, price, 0L, 1, false, limit);
        } else if (!wanted && existing != null) {
            data.remove(probe);
        }
    }

    /* ---------------- lifecycle ---------------- */

    /** Re-applies the clock settings and marks the shop data dirty. */
    public void reload() {
        applyClockSettings();
        ServerShopSavedData data = data();
        synchronized (data) {
            // Only marks the data dirty. Catalog and counters stay as they are.
            data.m_77762_();
        }
    }

    /**
     * Passes the clock config to ShopClock and, when online time is enabled,
     * starts an asynchronous online-time refresh.
     */
    private void applyClockSettings() {
        ShopClock.configure(Config.serverShopTimezone(), Config.serverShopUseOnlineTime(),
                Config.serverShopNtpHost(), Config.serverShopNtpTimeoutMs());
        if (Config.serverShopUseOnlineTime()) {
            ShopClock.refreshOnlineTimeAsync();
        }
    }

    /**
     * Drops per-player server-shop state (daily recycle counters and per-entry
     * records) for players not in {@code known}.
     */
    public void forget(Set<UUID> known) {
        ServerShopSavedData data = data();
        synchronized (data) {
            // The count of dropped counters is not used here.
            data.forgetPlayers(known);
            data.m_77762_();
        }
    }

    /** Test hook: clears the throttle so a test can fire back-to-back. */
    public void clearThrottleForTest() {
        // Affects only the throttle. Daily counters and purchase records stay.
        lastTrade.clear();
    }
}
