/*
 * Defines the listing sort orders, each with a string id used for lookup and a translation key for
 * display. next cycles through the constants in declaration order, and comparator builds each
 * ordering, breaking ties by listing time and then listing id.
 */
package com.example.globalshop.core.market;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * 列表排序方式.
 */
public enum ShopSort {
    PRICE_ASC("price_asc"),
    PRICE_DESC("price_desc"),
    TIME_NEWEST("time_newest"),
    TIME_OLDEST("time_oldest"),
    SELLER("seller"),
    NAME("name");

    public static final ShopSort DEFAULT = TIME_NEWEST;

    private final String id;

    ShopSort(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public String translationKey() {
        return "globalshop.sort." + id;
    }

    public Component displayName() {
        return Component.m_237115_(translationKey());
    }

    public ShopSort next() {
        ShopSort[] all = values();
        // Wraps around: NAME is last, so it advances to PRICE_ASC.
        return all[(ordinal() + 1) % all.length];
    }

    public static ShopSort byId(String id) {
        for (ShopSort sort : values()) {
            if (sort.id.equals(id)) {
                return sort;
            }
        }
        // Any unknown id, including null, falls back to TIME_NEWEST rather than throwing.
        return DEFAULT;
    }

    /** 排序比较器 (平局以上架时间和 listingId 兜底保证稳定). */
    public Comparator<Listing> comparator() {
        Comparator<Listing> newestFirst =
                Comparator.comparingLong(Listing::listedAt).reversed();
        // Newest listedAt first, then id string; used as the final tie-break and as the whole
        // ordering for TIME_NEWEST.
        Comparator<Listing> tie = newestFirst.thenComparing(l -> l.id().toString());
        switch (this) {
            case PRICE_ASC:
                return Comparator.comparingLong(Listing::unitPrice).thenComparing(tie);
            case PRICE_DESC:
                return Comparator.comparingLong(Listing::unitPrice).reversed().thenComparing(tie);
            case TIME_OLDEST:
                // tie orders newest first, so oldest-first builds its own ascending chain ending
                // on the id.
                return Comparator.comparingLong(Listing::listedAt).thenComparing(l -> l.id().toString());
            case SELLER:
                // Lower-cased with Locale.ROOT so seller names compare ignoring case, whatever the
                // server locale.
                return Comparator.<Listing, String>comparing(l -> l.sellerName().toLowerCase(Locale.ROOT))
                        .thenComparing(tie);
            case NAME:
                return Comparator.<Listing, String>comparing(l -> l.template().m_41786_().getString())
                        .thenComparing(tie);
            default:
                // TIME_NEWEST reaches here.
                return tie;
        }
    }
}
