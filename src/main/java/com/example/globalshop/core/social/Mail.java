/*
 * Represents a server-held envelope of items waiting to be claimed, tagged with its source and its
 * creation time. The constructor filters the incoming stacks and copies them into an immutable
 * list. items hands out fresh copies, and withItems builds a new envelope rather than changing
 * this one. Expiry is worked out from createdAt and Config.mailLifetimeMillis on every call, and
 * save and load convert the envelope to and from NBT.
 */
package com.example.globalshop.core.social;

import com.example.globalshop.Config;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * 服务器托管的邮件信封，装着待领取的物品。
 */
public final class Mail {

    private static final String TAG_ID = "Id";
    private static final String TAG_CREATED = "Created";
    private static final String TAG_SOURCE = "Source";
    private static final String TAG_ITEMS = "Items";

    /** 信封的来源，附带显示用的翻译键。 */
    public enum Source {
        MARKET("globalshop.mail.source.market"),
        SERVER_SHOP("globalshop.mail.source.server_shop"),
        AUCTION("globalshop.mail.source.auction");

        private final String key;

        Source(String key) {
            this.key = key;
        }

        public String translationKey() {
            return key;
        }

        /**
         * Matches on the exact constant name; any other string, including a different letter case,
         * gives null.
         */
        @Nullable
        public static Source byName(String name) {
            for (Source source : values()) {
                if (source.name().equals(name)) {
                    return source;
                }
            }
            return null;
        }
    }

    private final long id;
    private final long createdAt;
    private final Source source;
    private final List<ItemStack> items;

    public Mail(long id, long createdAt, Source source, List<ItemStack> items) {
        this.id = id;
        this.createdAt = createdAt;
        this.source = source;
        // Stacks for which m_41619_ is true are left out, each kept stack is stored via m_41777_,
        // and the list is frozen with List.copyOf, so later changes to the caller's list do not
        // change what the envelope holds.
        List<ItemStack> kept = new ArrayList<>(items.size());
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) {
                kept.add(stack.m_41777_());
            }
        }
        this.items = List.copyOf(kept);
    }

    public long id() {
        return id;
    }

    public long createdAt() {
        return createdAt;
    }

    public Source source() {
        return source;
    }

    /** 剩余物品的副本。 */
    public List<ItemStack> items() {
        // Returns a new mutable list built with m_41777_ for each stack, so callers can edit it
        // and pass it to withItems without touching this envelope's list.
        List<ItemStack> copies = new ArrayList<>(items.size());
        for (ItemStack stack : items) {
            copies.add(stack.m_41777_());
        }
        return copies;
    }

    public int totalCount() {
        int total = 0;
        for (ItemStack stack : items) {
            total += stack.m_41613_();
        }
        return total;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public long expiresAt() {
        return createdAt + Config.mailLifetimeMillis();
    }

    public boolean isExpired(long now) {
        // The bound is inclusive: an envelope created at 1000 with a lifetime of 500 expires at
        // 1500, and isExpired(1500) is already true.
        return now >= expiresAt();
    }

    /** 带着新物品列表的更新后信封；其它内容完全不动。 */
    public Mail withItems(List<ItemStack> replacement) {
        // The replacement passes through the constructor and gets the same filtering; if nothing
        // survives, the result is an envelope whose isEmpty is true, which save still writes but
        // load would drop.
        return new Mail(id, createdAt, source, replacement);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_(TAG_ID, id);
        tag.m_128356_(TAG_CREATED, createdAt);
        tag.m_128359_(TAG_SOURCE, source.name());
        ListTag list = new ListTag();
        for (ItemStack stack : items) {
            list.add(stack.m_41739_(new CompoundTag()));
        }
        tag.m_128365_(TAG_ITEMS, list);
        return tag;
    }

    @Nullable
    public static Mail load(CompoundTag tag) {
        ListTag list = tag.m_128437_(TAG_ITEMS, Tag.TAG_COMPOUND);
        List<ItemStack> items = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
            if (!stack.m_41619_()) {
                items.add(stack);
            }
        }
        // 没有物品的信封直接丢弃
        if (items.isEmpty()) {
            return null;
        }
        // An unknown or missing source name falls back to MARKET instead of discarding the
        // envelope.
        Source source = Source.byName(tag.m_128461_(TAG_SOURCE));
        return new Mail(tag.m_128454_(TAG_ID), tag.m_128454_(TAG_CREATED),
                source == null ? Source.MARKET : source, items);
    }
}
