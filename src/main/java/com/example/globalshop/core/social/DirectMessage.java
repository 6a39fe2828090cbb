/*
 * Holds one private message between two players and converts it to and from an NBT compound. Every
 * field except delivered is fixed at construction, and delivered can only be switched on through
 * the package-private markDelivered. load applies isAcceptable to the stored text, so a saved
 * message whose text fails that check is dropped when it is read back.
 */
package com.example.globalshop.core.social;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * 一条私信；{@code delivered} 标记是否已送达收件方。
 */
public final class DirectMessage {

    private static final String TAG_ID = "Id";
    private static final String TAG_FROM = "From";
    private static final String TAG_FROM_NAME = "FromName";
    private static final String TAG_TO = "To";
    private static final String TAG_TEXT = "Text";
    private static final String TAG_TIME = "Time";
    private static final String TAG_DELIVERED = "Delivered";

    /** 单条私信的字符上限；超过会被丢弃而不是截断。 */
    public static final int MAX_LENGTH = 200;

    private final long id;
    private final UUID from;
    private final String fromName;
    private final UUID to;
    private final String text;
    private final long time;
    private boolean delivered;

    public DirectMessage(long id, UUID from, String fromName, UUID to, String text, long time, boolean delivered) {
        this.id = id;
        this.from = from;
        this.fromName = fromName;
        this.to = to;
        this.text = text;
        this.time = time;
        this.delivered = delivered;
    }

    public long id() {
        return id;
    }

    public UUID from() {
        return from;
    }

    public String fromName() {
        return fromName;
    }

    public UUID to() {
        return to;
    }

    public String text() {
        return text;
    }

    public long time() {
        return time;
    }

    public boolean delivered() {
        return delivered;
    }

    void markDelivered() {
        this.delivered = true;
    }

    /** 是否属于这对玩家之间的对话（双向）。 */
    public boolean isBetween(UUID a, UUID b) {
        // Direction does not matter: a message from A to B and one from B to A both match
        // isBetween(A, B).
        return (from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a));
    }

    /** 文本是否可接受：非空且不超过 {@link #MAX_LENGTH}。 */
    public static boolean isAcceptable(String text) {
        if (text == null) {
            return false;
        }
        // The length check runs on the trimmed text, so 205 characters that include 10 surrounding
        // spaces still pass, while a text of only spaces fails.
        String trimmed = text.trim();
        return !trimmed.isEmpty() && trimmed.length() <= MAX_LENGTH;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_(TAG_ID, id);
        tag.m_128362_(TAG_FROM, from);
        // A null sender name is written as the empty string, so after a save and load the name
        // comes back as that string rather than null.
        tag.m_128359_(TAG_FROM_NAME, fromName == null ? "" : fromName);
        tag.m_128362_(TAG_TO, to);
        tag.m_128359_(TAG_TEXT, text);
        tag.m_128356_(TAG_TIME, time);
        tag.m_128379_(TAG_DELIVERED, delivered);
        return tag;
    }

    @Nullable
    public static DirectMessage load(CompoundTag tag) {
        // A tag that fails the From or To check yields null instead of a message, and
        // SocialSavedData.load skips such entries.
        if (!tag.m_128403_(TAG_FROM) || !tag.m_128403_(TAG_TO)) {
            return null;
        }
        String text = tag.m_128461_(TAG_TEXT);
        // 防御：磁盘上的日志是服务器写的，但宁可多一道不可信数据的校验
        if (!isAcceptable(text)) {
            return null;
        }
        return new DirectMessage(tag.m_128454_(TAG_ID), tag.m_128342_(TAG_FROM), tag.m_128461_(TAG_FROM_NAME),
                tag.m_128342_(TAG_TO), text, tag.m_128454_(TAG_TIME), tag.m_128471_(TAG_DELIVERED));
    }
}
