package com.example.globalshop.core.market;

import com.example.globalshop.Config;
import com.example.globalshop.core.servershop.ShopClock;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * A single listing in the market: a quantity of items one seller is offering at a
 * fixed price per unit, with buyer-side quantity limits.
 *
 * <p>The item is kept as a single-item {@link ItemStack} and saved with
 * {@link #save}/{@link #load}; prices are {@code long} values.</p>
 *
 * <p><b>Concurrency:</b> not thread-safe.</p>
 */
public final class Listing {

    private static final String TAG_ID = "Id";
    private static final String TAG_SELLER = "Seller";
    private static final String TAG_SELLER_NAME = "SellerName";
    private static final String TAG_ITEM = "Item";
    private static final String TAG_LISTED_AT = "ListedAt";
    private static final String TAG_UNIT_PRICE = "UnitPrice";
    private static final String TAG_STOCK = "Stock";
    private static final String TAG_MIN_BUY = "MinBuy";
    private static final String TAG_MAX_BUY = "MaxBuy";
    private static final String TAG_EXPIRES_AT = "ExpiresAt";

    private final UUID id;
    private final UUID sellerId;
    private final String sellerName;
    private final long listedAt;

    /**
     * Absolute expiry timestamp fixed at listing creation. A value of zero falls back to
     * the currently configured listing lifetime.
     */
    private final long expiresAt;

    /** Stored as a single item. */
    private ItemStack template;
    private long unitPrice;
    private int stock;
    private int minPerBuy;
    private int maxPerBuy;

    public Listing(UUID id, UUID sellerId, String sellerName, ItemStack template,
                   long unitPrice, int stock, int minPerBuy, int maxPerBuy, long listedAt) {
        this(id, sellerId, sellerName, template, unitPrice, stock, minPerBuy, maxPerBuy,
                listedAt, 0L);
    }

    /** Creates a listing with an explicit expiry timestamp. */
    public Listing(UUID id, UUID sellerId, String sellerName, ItemStack template,
            long unitPrice, int stock, int minPerBuy, int maxPerBuy, long listedAt, long expiresAt) {
        this.id = id;
        this.sellerId = sellerId;
        this.sellerName = sellerName;
        // Every constructor path, including load and copy, reduces the item to count 1. The
        // quantity on offer lives only in stock.
        this.template = template.m_255036_(1);
        this.unitPrice = unitPrice;
        this.stock = stock;
        this.minPerBuy = minPerBuy;
        this.maxPerBuy = maxPerBuy;
        this.listedAt = listedAt;
        this.expiresAt = expiresAt;
    }

    public UUID id() {
        return id;
    }

    public UUID sellerId() {
        return sellerId;
    }

    public String sellerName() {
        return sellerName;
    }

    /** The canonical item (count 1). Copy before mutating. */
    public ItemStack template() {
        return template;
    }

    public long unitPrice() {
        return unitPrice;
    }

    public int stock() {
        return stock;
    }

    public int minPerBuy() {
        return minPerBuy;
    }

    public int maxPerBuy() {
        return maxPerBuy;
    }

    public long listedAt() {
        return listedAt;
    }

    /** Whether stock is currently exhausted. */
    public boolean isSoldOut() {
        // Negative stock also counts as sold out.
        return stock <= 0;
    }

    /**
     * Absolute expiry timestamp. Without a stored one it is {@link #listedAt} plus the
     * configured lifetime; a non-positive lifetime means never ({@link Long#MAX_VALUE}).
     */
    public long expiresAt() {
        // Zero, and any negative value, means no fixed expiry.
        if (expiresAt > 0L) {
            return expiresAt;
        }
        final long lifetime = Config.listingLifetimeMillis();
        // For example, listedAt 1000 with a lifetime of 60000 gives 61000. The lifetime is read on
        // each call, so a config change moves the expiry of every listing without a stored one.
        return lifetime <= 0L ? Long.MAX_VALUE : listedAt + lifetime;
    }

    /** Whether the expiry timestamp has been reached at {@code now}. */
    public boolean isExpired(long now) {
        // A listing is already expired at exactly its expiry timestamp.
        return now >= expiresAt();
    }

    /** Whether the listing has expired at the current shop clock time. */
    public boolean isExpired() {
        return isExpired(ShopClock.nowMillis());
    }

    /** Whether the listing is neither sold out nor expired at {@code now}. */
    public boolean isPurchasable(long now) {
        return !isSoldOut() && !isExpired(now);
    }

    public boolean isSeller(UUID playerId) {
        return sellerId.equals(playerId);
    }

    /** Total cost of buying {@code quantity} units, overflow-checked. */
    public long totalPrice(int quantity) {
        // A non-positive quantity raises the same exception type as an overflow, so callers handle
        // both with one catch.
        if (quantity <= 0) {
            throw new ArithmeticException("quantity must be positive");
        }
        return Math.multiplyExact(unitPrice, quantity);
    }

    /** {@link #maxPerBuy}, but never more than {@link #stock}. */
    public int effectiveMaxPerBuy() {
        // For example, maxPerBuy 64 with stock 10 gives 10, and negative stock gives 0.
        return Math.max(0, Math.min(maxPerBuy, stock));
    }

    /**
     * Clamp a requested purchase quantity into the listing's buyer-side limits.
     *
     * @return the clamped quantity, or {@code 0} if it cannot be purchased at all
     *         (stock below the per-trade minimum)
     */
    public int clampQuantity(int requested) {
        // For example, with min 5 and stock 3, upper 3 is below lower 5, so the result is 0. With
        // min 1, max 64 and stock 10, a request of 0 becomes 1 and a request of 100 becomes 10.
        int lower = Math.max(1, minPerBuy);
        int upper = effectiveMaxPerBuy();
        if (upper < lower) {
            return 0;
        }
        return Math.max(lower, Math.min(upper, requested));
    }

    /* ---------------------------------------------------------------------
     * Mutation (package-visible)
     * --------------------------------------------------------------------- */

    void setUnitPrice(long unitPrice) {
        this.unitPrice = unitPrice;
    }

    void setStock(int stock) {
        this.stock = stock;
    }

    void setMinPerBuy(int minPerBuy) {
        this.minPerBuy = minPerBuy;
    }

    void setMaxPerBuy(int maxPerBuy) {
        this.maxPerBuy = maxPerBuy;
    }

    /** Remove {@code quantity} from stock after it has been filled (never below zero). */
    void reduceStock(int quantity) {
        // Filling more than the current stock leaves zero, not a negative count.
        this.stock = Math.max(0, this.stock - quantity);
    }

    /* ---------------------------------------------------------------------
     * Persistence
     * --------------------------------------------------------------------- */

    public CompoundTag save(CompoundTag tag) {
        tag.m_128362_(TAG_ID, id);
        tag.m_128362_(TAG_SELLER, sellerId);
        tag.m_128359_(TAG_SELLER_NAME, sellerName);
        tag.m_128365_(TAG_ITEM, template.m_41739_(new CompoundTag()));
        tag.m_128356_(TAG_LISTED_AT, listedAt);
        tag.m_128356_(TAG_UNIT_PRICE, unitPrice);
        tag.m_128405_(TAG_STOCK, stock);
        tag.m_128405_(TAG_MIN_BUY, minPerBuy);
        tag.m_128405_(TAG_MAX_BUY, maxPerBuy);
        // The raw field is saved, so a zero expiry reloads as zero and keeps following the
        // configured lifetime.
        tag.m_128356_(TAG_EXPIRES_AT, expiresAt);
        return tag;
    }

    /**
     * Rebuild a listing from {@link #save}'s output, or {@code null} when the
     * record is missing required fields or carries an invalid price or stock.
     */
    @Nullable
    public static Listing load(CompoundTag tag) {
        if (!tag.m_128403_(TAG_ID) || !tag.m_128425_(TAG_ITEM, Tag.TAG_COMPOUND)) {
            return null;
        }
        UUID id = tag.m_128342_(TAG_ID);
        // A record with no seller is rejected in the same way as one with no id.
        UUID seller = tag.m_128403_(TAG_SELLER) ? tag.m_128342_(TAG_SELLER) : null;
        if (id == null || seller == null) {
            return null;
        }
        ItemStack template = ItemStack.m_41712_(tag.m_128469_(TAG_ITEM));
        if (template.m_41619_()) {
            return null;
        }
        String sellerName = tag.m_128461_(TAG_SELLER_NAME);
        long listedAt = tag.m_128454_(TAG_LISTED_AT);
        long unitPrice = tag.m_128454_(TAG_UNIT_PRICE);
        int stock = tag.m_128451_(TAG_STOCK);
        // Per-trade limits are repaired, not rejected. For example, min 0 and max 0 load as min 1
        // and max 1, and min 8 with max 3 loads as 8 and 8.
        int min = Math.max(1, tag.m_128451_(TAG_MIN_BUY));
        int max = Math.max(min, tag.m_128451_(TAG_MAX_BUY));
        // A stock of 0 is accepted, so sold-out listings survive a reload. A non-positive price or
        // negative stock drops the record.
        if (unitPrice <= 0L || stock < 0) {
            return null;
        }
        return new Listing(id, seller, sellerName, template, unitPrice, stock, min, max,
                listedAt, tag.m_128454_(TAG_EXPIRES_AT));
    }

    /** An independent copy. */
    public Listing copy() {
        // The constructor reduces the template to count 1 again and calls the item's copy.
        return new Listing(id, sellerId, sellerName, template, unitPrice, stock, minPerBuy, maxPerBuy,
                listedAt, expiresAt);
    }
}
