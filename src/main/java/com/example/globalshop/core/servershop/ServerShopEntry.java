package com.example.globalshop.core.servershop;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * One item offered by the server shop: a template stack plus sell and
 * buy-back prices, a bundle size, a buy-back switch and an optional
 * per-player purchase limit with its purchase counters.
 */
public final class ServerShopEntry {

    /**
     * These keys are the stored format; renaming any of them makes existing saves load as
     * defaults.
     */
    private static final String TAG_ITEM = "Item";
    private static final String TAG_SELL = "SellPrice";
    private static final String TAG_BUYBACK = "BuybackPrice";
    private static final String TAG_BUNDLE = "BundleSize";
    private static final String TAG_ALLOW_BUYBACK = "AllowBuyback";
    private static final String TAG_LIMIT = "PurchaseLimit";
    private static final String TAG_PURCHASED = "Purchased";
    private static final String TAG_BUYER = "Buyer";
    private static final String TAG_COUNT = "Count";

    /** A single item used to identify this entry; its count is irrelevant. */
    private ItemStack template;

    /** Price charged when a player buys {@link #bundleSize} of this item. */
    private long sellPrice;
    /** Price paid when a player sells {@link #bundleSize} of this item to us. */
    private long buybackPrice;
    /** Items delivered/absorbed in one bundle transaction. */
    private int bundleSize;
    /** Whether players may sell this item back to the server. */
    private boolean allowBuyback;
    /** Purchase limit per player (0 = unlimited). */
    private int purchaseLimit;
    /** Cumulative purchases per player. Missing player = 0. */
    private final Map<UUID, Integer> purchased = new HashMap<>();

    /**
     * Used only by load(), which fills every field directly.
     */
    private ServerShopEntry() {
    }

    public ServerShopEntry(ItemStack template, long sellPrice, long buybackPrice,
                           int bundleSize, boolean allowBuyback, int purchaseLimit) {
        // Same normalisation as load(), so constructed and loaded templates compare alike. Other
        // values are stored unchecked; load() is where bundle and limit get clamped.
        this.template = template.m_255036_(1);
        this.sellPrice = sellPrice;
        this.buybackPrice = buybackPrice;
        this.bundleSize = bundleSize;
        this.allowBuyback = allowBuyback;
        this.purchaseLimit = purchaseLimit;
    }

    /** A single-item template; its count is irrelevant. */
    public ItemStack template() {
        return template;
    }

    public long sellPrice() {
        return sellPrice;
    }

    public long buybackPrice() {
        return buybackPrice;
    }

    /** One transaction delivers/absorbs this many items. */
    public int bundleSize() {
        return bundleSize;
    }

    public boolean allowBuyback() {
        return allowBuyback;
    }

    /** Purchase limit per player; {@code 0} means unlimited. */
    public int purchaseLimit() {
        return purchaseLimit;
    }

    public void setPrices(long sellPrice, long buybackPrice) {
        this.sellPrice = sellPrice;
        this.buybackPrice = buybackPrice;
    }

    public void setBundleSize(int bundleSize) {
        this.bundleSize = bundleSize;
    }

    public void setAllowBuyback(boolean allowBuyback) {
        this.allowBuyback = allowBuyback;
    }

    public void setPurchaseLimit(int purchaseLimit) {
        this.purchaseLimit = purchaseLimit;
    }

    /** Total purchases already recorded for a player. */
    public int purchasedBy(UUID playerId) {
        return purchased.getOrDefault(playerId, 0);
    }

    /** Purchases this player may still make under the limit; unlimited = max. */
    public int remainingFor(UUID playerId) {
        // A limit of 0 or below means unlimited.
        if (purchaseLimit <= 0) {
            return Integer.MAX_VALUE;
        }
        // Clamped so a limit lowered below past purchases gives 0, not a negative: limit 5, bought
        // 7 gives 0; bought 3 gives 2.
        return Math.max(0, purchaseLimit - purchasedBy(playerId));
    }

    /** Adds {@code items} to one player's purchase total. */
    public void recordPurchase(UUID playerId, int items) {
        // Creates the counter on a player's first purchase and adds to it afterwards.
        purchased.merge(playerId, items, Integer::sum);
    }

    /**
     * Clears the purchase totals for one player, or for everyone when
     * {@code playerId} is null.
     */
    public void resetPurchases(@Nullable UUID playerId) {
        if (playerId == null) {
            purchased.clear();
        } else {
            purchased.remove(playerId);
        }
    }

    /** Keeps counters only for known players; returns the number removed. */
    public int forgetPlayers(Set<UUID> known) {
        // Example: counters for A, B, C with known = {A, B} leaves A and B and returns 1.
        int before = purchased.size();
        purchased.keySet().removeIf(id -> !known.contains(id));
        return before - purchased.size();
    }

    /** True if this entry's template matches the given stack (item+NBT). */
    public boolean stocks(ItemStack probe) {
        // An empty probe never matches. The template's count plays no part in the match.
        return !probe.m_41619_() && ItemStack.m_150942_(template, probe);
    }

    // ---- persistence --------------------------------------------------

    public CompoundTag save(CompoundTag tag) {
        tag.m_128365_(TAG_ITEM, template.m_41739_(new CompoundTag()));
        tag.m_128356_(TAG_SELL, sellPrice);
        tag.m_128356_(TAG_BUYBACK, buybackPrice);
        tag.m_128405_(TAG_BUNDLE, bundleSize);
        tag.m_128379_(TAG_ALLOW_BUYBACK, allowBuyback);
        tag.m_128405_(TAG_LIMIT, purchaseLimit);

        // Counters of 0 or below are not written, so they disappear on the next save and load.
        ListTag buyers = new ListTag();
        for (Map.Entry<UUID, Integer> entry : purchased.entrySet()) {
            if (entry.getValue() == null || entry.getValue() <= 0) {
                continue;
            }
            CompoundTag buyerTag = new CompoundTag();
            buyerTag.m_128362_(TAG_BUYER, entry.getKey());
            buyerTag.m_128405_(TAG_COUNT, entry.getValue());
            buyers.add(buyerTag);
        }
        tag.m_128365_(TAG_PURCHASED, buyers);
        return tag;
    }

    /** Loads an entry, or returns {@code null} if the stored item is empty. */
    @Nullable
    public static ServerShopEntry load(CompoundTag tag) {
        // An empty stored item makes the whole entry unloadable; callers must handle the null.
        ItemStack stack = ItemStack.m_41712_(tag.m_128469_(TAG_ITEM));
        if (stack.m_41619_()) {
            return null;
        }
        ServerShopEntry entry = new ServerShopEntry();
        entry.template = stack.m_255036_(1);
        entry.sellPrice = tag.m_128454_(TAG_SELL);
        entry.buybackPrice = tag.m_128454_(TAG_BUYBACK);
        // A stored bundle size below 1 loads as 1, so a bundle always moves at least one item.
        entry.bundleSize = Math.max(1, tag.m_128451_(TAG_BUNDLE));
        entry.allowBuyback = tag.m_128471_(TAG_ALLOW_BUYBACK);
        // A negative stored limit loads as 0, meaning unlimited. Prices are read back without
        // clamping.
        entry.purchaseLimit = Math.max(0, tag.m_128451_(TAG_LIMIT));
        ListTag buyers = tag.m_128437_(TAG_PURCHASED, Tag.TAG_COMPOUND);
        for (int i = 0; i < buyers.size(); i++) {
            CompoundTag buyerTag = buyers.m_128728_(i);
            // Buyer tags that fail this check are skipped instead of failing the whole entry.
            if (!buyerTag.m_128403_(TAG_BUYER)) {
                continue;
            }
            int count = buyerTag.m_128451_(TAG_COUNT);
            // Matches save(): non-positive counts are dropped.
            if (count > 0) {
                entry.purchased.put(buyerTag.m_128342_(TAG_BUYER), count);
            }
        }
        return entry;
    }
}
