package com.example.globalshop.core.market.net;

import com.example.globalshop.core.market.Listing;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/**
 * Client-facing snapshot of one {@link com.example.globalshop.core.market.Listing}. The template
 * is copied into an ItemStack so the client can render it.
 *
 * @param ownedByViewer whether the receiving player is the seller
 */
public record ListingView(
        UUID id,
        UUID sellerId,
        String sellerName,
        ItemStack display,
        long unitPrice,
        int stock,
        int minPerBuy,
        int maxPerBuy,
        long listedAt,
        boolean ownedByViewer,
        boolean soldOut,
        boolean sellerVip,
        boolean expired) {

    /** Wire length limit for the seller name. */
    private static final int MAX_NAME_LENGTH = 64;

    /**
     * The view is specific to one viewer because ownedByViewer depends on viewerId. A view made
     * for one player must not be sent to another. sellerVip is passed in rather than looked up
     * here.
     */
    public static ListingView of(Listing listing, UUID viewerId, boolean sellerVip) {
        return new ListingView(listing.id(), listing.sellerId(), listing.sellerName(),
                listing.template().m_41777_(), listing.unitPrice(), listing.stock(),
                listing.minPerBuy(), listing.maxPerBuy(), listing.listedAt(),
                listing.isSeller(viewerId), listing.isSoldOut(), sellerVip, listing.isExpired());
    }

    /**
     * Field order is the wire format, and decode reads the same fields in the same order. The
     * seller name must fit MAX_NAME_LENGTH on both sides.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(id);
        buf.m_130077_(sellerId);
        buf.m_130072_(sellerName, MAX_NAME_LENGTH);
        buf.m_130055_(display);
        buf.writeLong(unitPrice);
        buf.writeInt(stock);
        buf.writeInt(minPerBuy);
        buf.writeInt(maxPerBuy);
        buf.writeLong(listedAt);
        buf.writeBoolean(ownedByViewer);
        buf.writeBoolean(soldOut);
        buf.writeBoolean(sellerVip);
        buf.writeBoolean(expired);
    }

    public static ListingView decode(FriendlyByteBuf buf) {
        return new ListingView(buf.m_130259_(), buf.m_130259_(), buf.m_130136_(MAX_NAME_LENGTH),
                buf.m_130267_(), buf.readLong(), buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readLong(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
    }

    /** Maximum single-buy quantity, capped by the stock; zero means the listing cannot be bought. */
    public int effectiveMaxPerBuy() {
        // Example: maxPerBuy 64 with stock 10 gives 10, and a negative stock gives 0.
        return Math.max(0, Math.min(maxPerBuy, stock));
    }
}
