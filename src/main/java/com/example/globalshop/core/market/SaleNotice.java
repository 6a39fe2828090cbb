/*
 * Holds one filled sale as immutable values and converts it to and from a CompoundTag under fixed
 * keys. save writes all eight fields, storing null names as empty strings. load rejects a record
 * with a blank item name or a non-positive quantity and takes the remaining fields as stored.
 */
package com.example.globalshop.core.market;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * A write-once record that one of a player's listings was <em>filled</em> by a buyer.
 *
 * <p>Pure data, like {@link Listing}.</p>
 */
public final class SaleNotice {

    /**
     * Keys shared by save and load; renaming one means older saved notices no longer have that
     * field under the new key.
     */
    private static final String TAG_SEQ = "Seq";
    private static final String TAG_TIME = "Time";
    private static final String TAG_ITEM = "Item";
    private static final String TAG_QUANTITY = "Quantity";
    private static final String TAG_GROSS = "Gross";
    private static final String TAG_COMMISSION = "Commission";
    private static final String TAG_NET = "Net";
    private static final String TAG_BUYER = "Buyer";

    private final long seq;
    private final long time;
    private final String itemName;
    private final int quantity;
    /**
     * The three amounts are stored as given; nothing here ties net to gross and commission.
     */
    private final long gross;
    private final long commission;
    private final long net;
    private final String buyerName;

    /**
     * No validation happens here: nulls for names and any amounts are accepted.
     */
    public SaleNotice(long seq, long time, String itemName, int quantity,
                      long gross, long commission, long net, String buyerName) {
        this.seq = seq;
        this.time = time;
        this.itemName = itemName;
        this.quantity = quantity;
        this.gross = gross;
        this.commission = commission;
        this.net = net;
        this.buyerName = buyerName;
    }

    /** Sequence number of this notice. */
    public long seq() {
        return seq;
    }

    public long time() {
        return time;
    }

    public String itemName() {
        return itemName;
    }

    public int quantity() {
        return quantity;
    }

    public long gross() {
        return gross;
    }

    public long commission() {
        return commission;
    }

    public long net() {
        return net;
    }

    public String buyerName() {
        return buyerName;
    }

    /* ---------------------------------------------------------------------
     * Persistence
     * --------------------------------------------------------------------- */

    public CompoundTag save(CompoundTag tag) {
        tag.m_128356_(TAG_SEQ, seq);
        tag.m_128356_(TAG_TIME, time);
        // A null item name is saved as an empty string, which load then rejects as blank, so such
        // a notice does not come back after a reload.
        tag.m_128359_(TAG_ITEM, itemName == null ? "" : itemName);
        tag.m_128405_(TAG_QUANTITY, quantity);
        tag.m_128356_(TAG_GROSS, gross);
        tag.m_128356_(TAG_COMMISSION, commission);
        tag.m_128356_(TAG_NET, net);
        // A null buyer is saved as an empty string, and load keeps that empty buyer, since only
        // the item name and quantity are checked.
        tag.m_128359_(TAG_BUYER, buyerName == null ? "" : buyerName);
        return tag;
    }

    /** Rebuild from a saved {@link #save} tag, or {@code null} when it is unusable. */
    @Nullable
    public static SaleNotice load(CompoundTag tag) {
        String item = tag.m_128461_(TAG_ITEM);
        int quantity = tag.m_128451_(TAG_QUANTITY);
        // isBlank also rejects whitespace-only names such as "  "; a quantity of 0 or -3 is
        // rejected too.
        if (item.isBlank() || quantity <= 0) {
            return null;
        }
        // Seq, time, the money fields and the buyer are taken unchecked, so a negative amount
        // survives a load.
        return new SaleNotice(
                tag.m_128454_(TAG_SEQ), tag.m_128454_(TAG_TIME),
                item, quantity,
                tag.m_128454_(TAG_GROSS), tag.m_128454_(TAG_COMMISSION), tag.m_128454_(TAG_NET),
                tag.m_128461_(TAG_BUYER));
    }
}
