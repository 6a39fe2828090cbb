/*
 * Holds one private item offer from a seller to a buyer. The parties and the item are fixed at
 * creation, and price and the priced flag change only through publishPrice. The stack is copied on
 * the way in and on every item() read, so callers cannot alter the stored item. save and load
 * convert the offer to and from an NBT compound under the TAG_ keys.
 */
package com.example.globalshop.core.social;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class TradeOffer {

    /**
     * These are the keys used by both save and load; renaming one stops offers saved under the old
     * key from loading that field.
     */
    private static final String TAG_SELLER = "Seller";
    private static final String TAG_SELLER_NAME = "SellerName";
    private static final String TAG_BUYER = "Buyer";
    private static final String TAG_BUYER_NAME = "BuyerName";
    private static final String TAG_ITEM = "Item";
    private static final String TAG_PRICE = "Price";
    private static final String TAG_CREATED = "Created";
    private static final String TAG_PRICED = "Priced";

    private final UUID sellerId;
    private final String sellerName;
    private final UUID buyerId;
    private final String buyerName;
    private final ItemStack item;
    private final long createdAt;
    /**
     * The price stays 0 and priced stays false until the seller publishes a price; payOffer
     * refuses unpriced offers.
     */
    private long price;
    private boolean priced;

    public TradeOffer(UUID sellerId, String sellerName, UUID buyerId, String buyerName,
                      ItemStack item, long price, boolean priced, long createdAt) {
        this.sellerId = sellerId;
        this.sellerName = sellerName;
        this.buyerId = buyerId;
        this.buyerName = buyerName;
        this.item = item.m_41777_();
        this.price = price;
        this.priced = priced;
        this.createdAt = createdAt;
    }

    public UUID sellerId() {
        return sellerId;
    }

    public String sellerName() {
        return sellerName;
    }

    public UUID buyerId() {
        return buyerId;
    }

    public String buyerName() {
        return buyerName;
    }

    public ItemStack item() {
        return item.m_41777_();
    }

    public int quantity() {
        return item.m_41613_();
    }

    public long price() {
        return price;
    }

    public boolean priced() {
        return priced;
    }

    public long createdAt() {
        return createdAt;
    }

    public void publishPrice(long newPrice) {
        this.price = newPrice;
        this.priced = true;
    }

    /**
     * Order-free check: true when the two ids are this offer's seller and buyer in either order.
     */
    public boolean isBetween(UUID a, UUID b) {
        return (sellerId.equals(a) && buyerId.equals(b))
                || (sellerId.equals(b) && buyerId.equals(a));
    }

    public boolean isSeller(UUID playerId) {
        return sellerId.equals(playerId);
    }

    public boolean isBuyer(UUID playerId) {
        return buyerId.equals(playerId);
    }

    public boolean involves(UUID playerId) {
        return isSeller(playerId) || isBuyer(playerId);
    }

    /**
     * Null names are written as empty strings, so they come back non-null after load.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_(TAG_SELLER, sellerId);
        tag.m_128359_(TAG_SELLER_NAME, sellerName == null ? "" : sellerName);
        tag.m_128362_(TAG_BUYER, buyerId);
        tag.m_128359_(TAG_BUYER_NAME, buyerName == null ? "" : buyerName);
        tag.m_128365_(TAG_ITEM, item.m_41739_(new CompoundTag()));
        tag.m_128356_(TAG_PRICE, price);
        tag.m_128379_(TAG_PRICED, priced);
        tag.m_128356_(TAG_CREATED, createdAt);
        return tag;
    }

    @Nullable
    public static TradeOffer load(CompoundTag tag) {
        if (!tag.m_128403_(TAG_SELLER) || !tag.m_128403_(TAG_BUYER)) {
            return null;
        }
        ItemStack item = ItemStack.m_41712_(tag.m_128469_(TAG_ITEM));
        if (item.m_41619_()) {
            return null;
        }
        return new TradeOffer(tag.m_128342_(TAG_SELLER), tag.m_128461_(TAG_SELLER_NAME),
                tag.m_128342_(TAG_BUYER), tag.m_128461_(TAG_BUYER_NAME),
                item, tag.m_128454_(TAG_PRICE), tag.m_128471_(TAG_PRICED), tag.m_128454_(TAG_CREATED));
    }
}
