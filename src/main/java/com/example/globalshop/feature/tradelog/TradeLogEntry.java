/*
 * Holds one trade-log record in final fields and turns it into chat text or an NBT compound and
 * back. The constructor replaces null names with "?" and a null item with the empty stack, so
 * toComponent and save use those fields without null checks; only the three UUIDs may stay null.
 * save writes optional keys only when present, and load rebuilds the entry from them, returning
 * null when the kind cannot be read.
 */
package com.example.globalshop.feature.tradelog;

import com.example.globalshop.api.economy.MoneyFormat;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * 一条交易日志，带序号 {@link #seq}。
 */
public final class TradeLogEntry {

    /**
     * Month, day and time of day in the system's zone, with no year, so the same entry can print
     * differently on machines set to different zones.
     */
    private static final DateTimeFormatter TIME_FORMAT =
            DateTimeFormatter.ofPattern("MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    private static final String TAG_SEQ = "Seq";
    private static final String TAG_TIME = "Time";
    private static final String TAG_KIND = "Kind";
    private static final String TAG_LISTING = "Listing";
    private static final String TAG_ACTOR = "Actor";
    private static final String TAG_ACTOR_NAME = "ActorName";
    private static final String TAG_SELLER = "Seller";
    private static final String TAG_SELLER_NAME = "SellerName";
    private static final String TAG_ITEM = "Item";
    private static final String TAG_QUANTITY = "Quantity";
    private static final String TAG_UNIT_PRICE = "UnitPrice";
    private static final String TAG_TOTAL = "Total";

    /**
     * Stored by name(), so renaming or removing a constant makes load reject older saved entries
     * of that kind.
     */
    public enum Kind {
        LIST,          // 上架
        PURCHASE,      // 购买
        UNLIST,        // 下架
        MODIFY,        // 修改
        ADMIN_REMOVE,  // 管理员删除
        AUCTION,       // 拍卖
        SERVER_SHOP,   // 服务端商店
        PRIVATE_TRADE; // 私下交易

        /** 完整日志文本的翻译键。 */
        public String translationKey() {
            // Locale.ROOT keeps lower-casing independent of the system language; e.g. ADMIN_REMOVE
            // gives "globalshop.log.admin_remove".
            return "globalshop.log." + name().toLowerCase(Locale.ROOT);
        }

        /** 类型列用的简短翻译键。 */
        public String shortKey() {
            return "globalshop.logtype." + name().toLowerCase(Locale.ROOT);
        }

        /** 是否为"成交"类日志（购买 / 拍卖 / 服务端商店 / 私下交易）。 */
        public boolean isTrade() {
            // LIST, UNLIST, MODIFY and ADMIN_REMOVE return false.
            return this == PURCHASE || this == AUCTION || this == SERVER_SHOP || this == PRIVATE_TRADE;
        }
    }

    /**
     * Ordering number of the entry; toComponent prints it as "#" plus the value, e.g. 42 becomes
     * "#42".
     */
    private final long seq;
    private final long timestamp;
    private final Kind kind;
    private final UUID listingId;
    private final UUID actorId;
    private final String actorName;
    private final UUID sellerId;
    private final String sellerName;
    private final ItemStack template;
    private final int quantity;
    private final long unitPrice;
    private final long totalPrice;

    public TradeLogEntry(long seq, long timestamp, Kind kind, UUID listingId,
                         UUID actorId, String actorName,
                         UUID sellerId, String sellerName,
                         ItemStack template, int quantity,
                         long unitPrice, long totalPrice) {
        this.seq = seq;
        this.timestamp = timestamp;
        this.kind = kind;
        this.listingId = listingId;
        this.actorId = actorId;
        // Missing names fall back to "?", which save writes as an ordinary string, so load reads
        // them back as "?" rather than null.
        this.actorName = actorName == null ? "?" : actorName;
        this.sellerId = sellerId;
        this.sellerName = sellerName == null ? "?" : sellerName;
        // A null template becomes ItemStack.f_41583_, keeping template non-null for toComponent
        // and save.
        this.template = template == null ? ItemStack.f_41583_ : template.m_255036_(1);
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.totalPrice = totalPrice;
    }

    public long seq() { return seq; }
    public long timestamp() { return timestamp; }
    public Kind kind() { return kind; }
    public UUID listingId() { return listingId; }
    public UUID actorId() { return actorId; }
    public String actorName() { return actorName; }
    public UUID sellerId() { return sellerId; }
    public String sellerName() { return sellerName; }
    public ItemStack template() { return template; }
    public int quantity() { return quantity; }
    public long unitPrice() { return unitPrice; }
    public long totalPrice() { return totalPrice; }

    public String timeText() {
        return TIME_FORMAT.format(Instant.ofEpochMilli(timestamp));
    }

    /** 携带全部上下文的展示组件。 */
    public Component toComponent() {
        // Argument order is positional for the translation: sequence, time, actor, quantity, item
        // from m_41786_(), seller, formatted total; unitPrice is not passed.
        return Component.m_237110_(kind.translationKey(),
                String.format("#%d", seq),
                timeText(),
                actorName,
                quantity,
                template.m_41786_(),
                sellerName,
                MoneyFormat.formatWithName(totalPrice));
    }

    public CompoundTag save(CompoundTag root) {
        root.m_128356_(TAG_SEQ, seq);
        root.m_128356_(TAG_TIME, timestamp);
        root.m_128359_(TAG_KIND, kind.name());
        // Null UUIDs are left out rather than written, and load maps an absent key back to null.
        if (listingId != null) root.m_128362_(TAG_LISTING, listingId);
        if (actorId != null) root.m_128362_(TAG_ACTOR, actorId);
        root.m_128359_(TAG_ACTOR_NAME, actorName);
        if (sellerId != null) root.m_128362_(TAG_SELLER, sellerId);
        root.m_128359_(TAG_SELLER_NAME, sellerName);
        // The item is written only when template.m_41619_() is false; load falls back to
        // ItemStack.f_41583_ when the Item key is absent or not a compound.
        if (!template.m_41619_()) {
            root.m_128365_(TAG_ITEM, template.m_41739_(new CompoundTag()));
        }
        root.m_128405_(TAG_QUANTITY, quantity);
        root.m_128356_(TAG_UNIT_PRICE, unitPrice);
        root.m_128356_(TAG_TOTAL, totalPrice);
        return root;
    }

    @Nullable
    public static TradeLogEntry load(CompoundTag root) {
        Kind kind;
        try {
            // An unknown kind string makes valueOf throw IllegalArgumentException, and the entry
            // is dropped by returning null instead of failing the whole load.
            kind = Kind.valueOf(root.m_128461_(TAG_KIND));
        } catch (IllegalArgumentException ex) {
            return null;
        }
        ItemStack template = root.m_128425_(TAG_ITEM, Tag.TAG_COMPOUND)
                ? ItemStack.m_41712_(root.m_128469_(TAG_ITEM)) : ItemStack.f_41583_;
        return new TradeLogEntry(root.m_128454_(TAG_SEQ), root.m_128454_(TAG_TIME), kind,
                root.m_128403_(TAG_LISTING) ? root.m_128342_(TAG_LISTING) : null,
                root.m_128403_(TAG_ACTOR) ? root.m_128342_(TAG_ACTOR) : null,
                root.m_128461_(TAG_ACTOR_NAME),
                root.m_128403_(TAG_SELLER) ? root.m_128342_(TAG_SELLER) : null,
                root.m_128461_(TAG_SELLER_NAME),
                template,
                root.m_128451_(TAG_QUANTITY),
                root.m_128454_(TAG_UNIT_PRICE),
                root.m_128454_(TAG_TOTAL));
    }
}
