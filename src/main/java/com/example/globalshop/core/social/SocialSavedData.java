/*
 * Keeps the world-wide social state in one SavedData: a log of direct messages ordered oldest to
 * newest, the pending trade offers, and the counter for message ids. load and m_7176_ convert all
 * three to and from NBT, and get fetches the instance under DATA_NAME. The package-private methods
 * read or change the log and the offer list in place. Messages or offers whose own load returns
 * null are dropped when reading.
 */
package com.example.globalshop.core.social;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 社交层的世界级持久化：近期私信日志 + 待决物品换货单。
 */
public final class SocialSavedData extends SavedData {

    public static final String DATA_NAME = "globalshop_social";

    private static final String TAG_LOG = "Log";
    private static final String TAG_NEXT_ID = "NextId";
    private static final String TAG_MESSAGE = "Message";
    private static final String TAG_OFFERS = "Offers";

    /**
     * The oldest message sits at the head and the newest at the tail; append adds at the tail and
     * trims from the head, and conversation walks the log backwards.
     */
    private final Deque<DirectMessage> log = new ArrayDeque<>();
    /** 待决的物品换货单，每对参与方最多一份。 */
    private final List<TradeOffer> offers = new ArrayList<>();
    private long nextId = 1L;

    public static SocialSavedData load(CompoundTag tag) {
        SocialSavedData data = new SocialSavedData();
        ListTag messages = tag.m_128437_(TAG_LOG, Tag.TAG_COMPOUND);
        for (int i = 0; i < messages.size(); i++) {
            DirectMessage message = DirectMessage.load(messages.m_128728_(i));
            if (message != null) {
                data.log.addLast(message);
            }
        }
        // A missing, zero or negative stored counter restarts at 1.
        data.nextId = Math.max(1L, tag.m_128454_(TAG_NEXT_ID));
        ListTag offerTags = tag.m_128437_(TAG_OFFERS, Tag.TAG_COMPOUND);
        for (int i = 0; i < offerTags.size(); i++) {
            TradeOffer offer = TradeOffer.load(offerTags.m_128728_(i));
            if (offer != null) {
                data.offers.add(offer);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag messages = new ListTag();
        for (DirectMessage message : log) {
            messages.add(message.save());
        }
        tag.m_128365_(TAG_LOG, messages);
        tag.m_128356_(TAG_NEXT_ID, nextId);
        ListTag offerTags = new ListTag();
        for (TradeOffer offer : offers) {
            offerTags.add(offer.save());
        }
        tag.m_128365_(TAG_OFFERS, offerTags);
        return tag;
    }

    // ---- 换货单 ----------------------------------------------------------

    /** {@code [from, to]} 之间待决的那份单子，没有则为 {@code null}。 */
    @Nullable
    TradeOffer findOffer(UUID from, UUID to) {
        // Returns the first offer, in list order, for which isBetween matches.
        for (TradeOffer offer : offers) {
            if (offer.isBetween(from, to)) {
                return offer;
            }
        }
        return null;
    }

    /** 所有涉及这位玩家的待决单子（既有收到的也有主动发出的）。 */
    List<TradeOffer> offersOf(UUID playerId) {
        List<TradeOffer> mine = new ArrayList<>();
        for (TradeOffer offer : offers) {
            if (offer.involves(playerId)) {
                mine.add(offer);
            }
        }
        return mine;
    }

    /** 挂一份单子；同一对之间已有的单子会被替掉（每对参与方最多一份）。 */
    void putOffer(TradeOffer offer) {
        // Removes any existing offer that matches the new offer's seller and buyer before adding,
        // so a second offer between the same pair replaces the first and moves to the end of the
        // list.
        offers.removeIf(existing -> existing.isBetween(offer.sellerId(), offer.buyerId()));
        offers.add(offer);
    }

    /** 移除并返回 {@code [a, b]} 之间的单子，没有则为 {@code null}。 */
    @Nullable
    TradeOffer removeOffer(UUID a, UUID b) {
        TradeOffer existing = findOffer(a, b);
        if (existing != null) {
            offers.remove(existing);
        }
        return existing;
    }

    public int offerCount() {
        return offers.size();
    }

    public static SocialSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(SocialSavedData::load, SocialSavedData::new, DATA_NAME);
    }

    /** 分配下一个私信 ID。 */
    long nextId() {
        // Post-increment: the first call on a fresh instance returns 1 and leaves the counter at
        // 2, and the advanced counter is the value m_7176_ saves.
        return nextId++;
    }

    /** 存入一条私信，然后按照配置的保留条数裁剪。 */
    void append(DirectMessage message, int retention) {
        log.addLast(message);
        // A retention of zero or less disables trimming; with a retention of 3, adding a fourth
        // message removes the oldest one.
        if (retention > 0) {
            while (log.size() > retention) {
                log.removeFirst();
            }
        }
    }

    /** {@code [a, b]} 之间的对话，按新→旧排序，最多 {@code limit} 条。 */
    List<DirectMessage> conversation(UUID a, UUID b, int limit) {
        // log 是从旧到新，所以从尾部往前走就能拿到最新的若干条
        List<DirectMessage> found = new ArrayList<>();
        Iterator<DirectMessage> newestFirst = log.descendingIterator();
        // Stops as soon as limit matches are found, so a limit of 0 or less returns an empty list
        // without reading any message.
        while (newestFirst.hasNext() && found.size() < limit) {
            DirectMessage message = newestFirst.next();
            if (message.isBetween(a, b)) {
                found.add(message);
            }
        }
        return found;
    }

    /** {@code [playerId]} 收到的、从未送达过的私信。 */
    List<DirectMessage> unnotified(UUID playerId) {
        List<DirectMessage> waiting = new ArrayList<>();
        // Scans from the head, so the result is ordered oldest first, unlike conversation.
        for (DirectMessage message : log) {
            if (message.to().equals(playerId) && !message.delivered()) {
                waiting.add(message);
            }
        }
        return waiting;
    }

    public int logSize() {
        return log.size();
    }

    /** 进程内保存再读取一次的往返。 */
    public static SocialSavedData reload(SocialSavedData existing) {
        // Any message or offer that fails its own load checks is lost in this round trip, so the
        // result shows what a reload from disk would keep.
        return load(existing.m_7176_(new CompoundTag()));
    }
}
