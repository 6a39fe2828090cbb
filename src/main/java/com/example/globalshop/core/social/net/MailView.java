/*
 * Flattens a Mail into the fields one inbox row needs and moves them over the wire. decodeOrNull
 * expects a leading presence flag, while encode and decode carry no such flag.
 */
package com.example.globalshop.core.social.net;

import com.example.globalshop.core.social.Mail;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/** One mail row as shown in the inbox. */
public record MailView(long id, ItemStack display, int totalCount, int stackCount,
                       long createdAt, long expiresAt, String sourceKey) {

    public static MailView of(Mail m) {
        List<ItemStack> items = m.items();
        // The first item stands for the row; with no items the display is f_41583_ and stackCount
        // is 0.
        return new MailView(m.id(),
                items.isEmpty() ? ItemStack.f_41583_ : items.get(0).m_41777_(),
                m.totalCount(), items.size(), m.createdAt(), m.expiresAt(),
                m.source().translationKey());
    }

    /**
     * Expiry is inclusive: with expiresAt 1000, now 1000 counts as expired and 999 does not.
     */
    public boolean expiredAt(long now) { return now >= expiresAt; }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130103_(id);
        buf.m_130055_(display);
        // Negative counts are sent as 0.
        buf.m_130130_(Math.max(0, totalCount));
        buf.m_130130_(Math.max(0, stackCount));
        buf.writeLong(createdAt);
        buf.writeLong(expiresAt);
        // A null sourceKey is sent as an empty string; the limit 64 must match decode.
        buf.m_130072_(sourceKey == null ? "" : sourceKey, 64);
    }

    public static MailView decode(FriendlyByteBuf buf) {
        return new MailView(buf.m_130258_(), buf.m_130267_(),
                buf.m_130242_(), buf.m_130242_(), buf.readLong(), buf.readLong(),
                buf.m_130136_(64));
    }

    @Nullable
    public static MailView decodeOrNull(FriendlyByteBuf buf) {
        // The writer must put a boolean before the row; false yields null without reading any
        // further.
        return buf.readBoolean() ? decode(buf) : null;
    }
}
