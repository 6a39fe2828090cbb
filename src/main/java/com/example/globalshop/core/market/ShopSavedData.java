/*
 * Holds the market's persistent state in one saved-data object: listings, the trade log,
 * per-player mail, per-player sale notices, VIP expiry times with auto-renew flags, and an item-ID
 * blacklist. load rebuilds every collection from NBT. It skips entries that fail to parse and
 * migrates older layouts such as loose mailbox items and VIP entries without a timestamp. m_7176_
 * writes everything back, sorting the hash-based collections so repeated saves produce the same
 * order. The counters nextMailId and nextLogSeq are handed out by nextMailId() and nextSeq() and
 * saved, so ids keep rising across restarts. get fetches the instance from overworld storage, and
 * reload copies one through a save-then-load round trip.
 */
package com.example.globalshop.core.market;

import com.example.globalshop.Config;
import com.example.globalshop.core.social.Mail;
import com.example.globalshop.feature.tradelog.TradeLogEntry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public class ShopSavedData extends SavedData {
    /**
     * Key under which get stores and looks up this data in the overworld's data storage.
     */
    public static final String DATA_NAME = "globalshop_shop";

    private static final String TAG_LISTINGS = "Listings";
    private static final String TAG_LOG = "Log";
    /** 邮箱. */
    private static final String TAG_MAILBOX = "Mailbox";
    private static final String TAG_MAILS = "Mails";
    private static final String TAG_NEXT_MAIL = "NextMailId";
    private static final String TAG_NEXT_SEQ = "NextLogSeq";
    private static final String TAG_OWNER = "Owner";
    /** 旧邮箱 (仅读取迁移). */
    private static final String TAG_ITEMS = "Items";
    private static final String TAG_ITEM = "Item";

    /** 逐笔卖出通知队列 (按玩家). */
    private static final String TAG_NOTICES = "Notices";
    private static final String TAG_NOTICE = "Notice";

    /** 旧版 VIP 会员列表 (无到期时间戳, 仅读取迁移). */
    private static final String TAG_VIP = "Vip";
    private static final String TAG_VIP_UNTIL = "VipUntil";
    /** 自动续费开关. */
    private static final String TAG_VIP_AUTO = "VipAutoRenew";
    private static final String TAG_UNTIL = "Until";

    /** 管理员屏蔽物品黑名单 (物品 ID 列表). */
    private static final String TAG_BLACKLIST = "Blacklist";

    /** 在售列表 (listingUuid -> Listing). */
    private final Map<UUID, Listing> listings = new LinkedHashMap<>();
    /** 交易日志 (按成交顺序追加, 队首最旧). */
    private final Deque<TradeLogEntry> log = new ArrayDeque<>();
    /** 邮箱 (owner uuid -> 邮件列表). */
    private final Map<UUID, List<Mail>> mailbox = new HashMap<>();
    /**
     * Next id to hand out for a mail; saved as NextMailId and also advanced while load migrates
     * old mailboxes.
     */
    private long nextMailId = 1L;
    /** 逐笔卖出通知队列 (按玩家). */
    private final Map<UUID, List<SaleNotice>> notices = new HashMap<>();
    /** VIP 会员: 成员 UUID -> 到期时间戳. */
    private final Map<UUID, Long> vipUntil = new HashMap<>();
    /** 开启自动续费的会员. */
    private final Set<UUID> vipAutoRenew = new HashSet<>();
    /** 管理员屏蔽黑名单物品 ID. */
    private final Set<String> blacklist = new HashSet<>();
    /** 下一个日志序号 (单调递增, 持久化). */
    private long nextLogSeq = 1L;

    // ---- (反)序列化 ----

    public static ShopSavedData load(CompoundTag tag) {
        ShopSavedData data = new ShopSavedData();

        // Listings whose Listing.load returns null are dropped; the rest are keyed by their own
        // id, so a repeated id keeps the later entry.
        ListTag listingList = tag.m_128437_(TAG_LISTINGS, Tag.TAG_COMPOUND);
        for (int i = 0; i < listingList.size(); i++) {
            Listing listing = Listing.load(listingList.m_128728_(i));
            if (listing != null) {
                data.listings.put(listing.id(), listing);
            }
        }

        // 坏条目跳过并降级, 不因单条数据损坏整体丢弃存档
        ListTag logList = tag.m_128437_(TAG_LOG, Tag.TAG_COMPOUND);
        for (int i = 0; i < logList.size(); i++) {
            TradeLogEntry entry = TradeLogEntry.load(logList.m_128728_(i));
            if (entry != null) {
                // addLast in stored order keeps the deque oldest-first, matching the order m_7176_
                // writes.
                data.log.addLast(entry);
            }
        }

        // 邮箱: 每个玩家多封邮件
        ListTag mailboxList = tag.m_128437_(TAG_MAILBOX, Tag.TAG_COMPOUND);
        for (int i = 0; i < mailboxList.size(); i++) {
            CompoundTag entryTag = mailboxList.m_128728_(i);
            // Entries without an Owner cannot be tied to a player and are skipped.
            if (!entryTag.m_128403_(TAG_OWNER)) {
                continue;
            }
            UUID owner = entryTag.m_128342_(TAG_OWNER);
            List<Mail> mails = new ArrayList<>();
            ListTag mailList = entryTag.m_128437_(TAG_MAILS, Tag.TAG_COMPOUND);
            for (int j = 0; j < mailList.size(); j++) {
                Mail mail = Mail.load(mailList.m_128728_(j));
                if (mail != null) {
                    mails.add(mail);
                }
            }
            // The legacy Items list is read only if nothing under Mails parsed, so a box already
            // in the new format is not migrated a second time; stacks that read as empty are
            // dropped.
            if (mails.isEmpty()) {
                // 旧邮箱迁移: 把散装物品并成一封邮件
                ListTag legacy = entryTag.m_128437_(TAG_ITEMS, Tag.TAG_COMPOUND);
                List<ItemStack> stacks = new ArrayList<>(legacy.size());
                for (int j = 0; j < legacy.size(); j++) {
                    ItemStack stack = ItemStack.m_41712_(legacy.m_128728_(j));
                    if (!stack.m_41619_()) {
                        stacks.add(stack);
                    }
                }
                if (!stacks.isEmpty()) {
                    // Migrated mail takes ids from the counter at its starting value, before the
                    // stored NextMailId is applied below.
                    mails.add(new Mail(data.nextMailId++, System.currentTimeMillis(), Mail.Source.MARKET, stacks));
                }
            }
            // Owners left with no mail get no map entry, the same shape removeMail and
            // purgeExpired leave behind after emptying a list.
            if (!mails.isEmpty()) {
                data.mailbox.put(owner, mails);
            }
        }
        // Taking the max keeps the counter past any id just given to migrated mail; a missing
        // NextMailId reads as 0 and leaves the counter unchanged.
        data.nextMailId = Math.max(data.nextMailId, tag.m_128454_(TAG_NEXT_MAIL));

        // 旧存档无 NextLogSeq: 序号从 1 起
        data.nextLogSeq = Math.max(1L, tag.m_128454_(TAG_NEXT_SEQ));

        // 逐笔卖出通知队列
        ListTag noticesList = tag.m_128437_(TAG_NOTICES, Tag.TAG_COMPOUND);
        for (int i = 0; i < noticesList.size(); i++) {
            CompoundTag entryTag = noticesList.m_128728_(i);
            if (!entryTag.m_128403_(TAG_OWNER)) {
                continue;
            }
            UUID owner = entryTag.m_128342_(TAG_OWNER);
            ListTag nList = entryTag.m_128437_(TAG_NOTICE, Tag.TAG_COMPOUND);
            List<SaleNotice> list = new ArrayList<>(nList.size());
            for (int j = 0; j < nList.size(); j++) {
                SaleNotice notice = SaleNotice.load(nList.m_128728_(j));
                if (notice != null) {
                    list.add(notice);
                }
            }
            // Owners whose notices all failed to parse get no entry, so hasNotices stays false for
            // them.
            if (!list.isEmpty()) {
                data.notices.put(owner, list);
            }
        }

        // 物品黑名单
        ListTag blList = tag.m_128437_(TAG_BLACKLIST, Tag.TAG_STRING);
        for (int i = 0; i < blList.size(); i++) {
            String itemId = blList.m_128778_(i);
            // Blank ids are ignored, and the set collapses duplicates.
            if (!itemId.isBlank()) {
                data.blacklist.add(itemId);
            }
        }

        // 到期时间戳
        ListTag vipList = tag.m_128437_(TAG_VIP_UNTIL, Tag.TAG_COMPOUND);
        for (int i = 0; i < vipList.size(); i++) {
            CompoundTag entryTag = vipList.m_128728_(i);
            if (entryTag.m_128403_(TAG_OWNER)) {
                // A missing Until reads as 0, which is already past, so isVip is false for that
                // player.
                data.vipUntil.put(entryTag.m_128342_(TAG_OWNER), entryTag.m_128454_(TAG_UNTIL));
            }
        }
        // 旧存档无时间戳: 从现在起补一个周期 (与已有到期时间取较大者)
        ListTag legacyVip = tag.m_128437_(TAG_VIP, Tag.TAG_COMPOUND);
        // One timestamp is shared by every migrated entry.
        long now = System.currentTimeMillis();
        for (int i = 0; i < legacyVip.size(); i++) {
            CompoundTag entryTag = legacyVip.m_128728_(i);
            if (entryTag.m_128403_(TAG_OWNER)) {
                // Example: now 1,000 and a period of 500 give 1,500; a VipUntil of 2,000 already
                // read above stays 2,000 because merge keeps the larger value.
                data.vipUntil.merge(entryTag.m_128342_(TAG_OWNER), now + Config.vipMillis(), Math::max);
            }
        }
        // 自动续费开关
        ListTag autoList = tag.m_128437_(TAG_VIP_AUTO, Tag.TAG_COMPOUND);
        for (int i = 0; i < autoList.size(); i++) {
            CompoundTag entryTag = autoList.m_128728_(i);
            if (entryTag.m_128403_(TAG_OWNER)) {
                // Flags load independently of vipUntil, so a flag can exist for a player with no
                // expiry entry.
                data.vipAutoRenew.add(entryTag.m_128342_(TAG_OWNER));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Listings are written in the LinkedHashMap's insertion order, which load restores.
        ListTag listingList = new ListTag();
        for (Listing listing : listings.values()) {
            listingList.add(listing.save(new CompoundTag()));
        }
        tag.m_128365_(TAG_LISTINGS, listingList);

        ListTag logList = new ListTag();
        // Iteration starts at the head, so the oldest entry is written first.
        for (TradeLogEntry entry : log) {
            logList.add(entry.save(new CompoundTag()));
        }
        tag.m_128365_(TAG_LOG, logList);

        ListTag mailboxList = new ListTag();
        List<UUID> sortedOwners = new ArrayList<>(mailbox.keySet());
        // HashMap order is unspecified, so owners are sorted by UUID string to make the written
        // list identical on every save.
        sortedOwners.sort(Comparator.comparing(UUID::toString));
        for (UUID owner : sortedOwners) {
            List<Mail> mails = mailbox.get(owner);
            // An empty list is skipped because load would treat an owner with no parsed Mails as a
            // legacy box and look for Items.
            if (mails == null || mails.isEmpty()) {
                continue;
            }
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_(TAG_OWNER, owner);
            ListTag mailList = new ListTag();
            for (Mail mail : mails) {
                mailList.add(mail.save());
            }
            entryTag.m_128365_(TAG_MAILS, mailList);
            mailboxList.add(entryTag);
        }
        tag.m_128365_(TAG_MAILBOX, mailboxList);
        // Both counters are saved so ids keep increasing after a restart instead of starting again
        // at 1.
        tag.m_128356_(TAG_NEXT_MAIL, nextMailId);
        tag.m_128356_(TAG_NEXT_SEQ, nextLogSeq);

        // 逐笔卖出通知队列
        ListTag noticesList = new ListTag();
        List<UUID> sortedNoticeOwners = new ArrayList<>(notices.keySet());
        sortedNoticeOwners.sort(Comparator.comparing(UUID::toString));
        for (UUID owner : sortedNoticeOwners) {
            List<SaleNotice> list = notices.get(owner);
            if (list == null || list.isEmpty()) {
                continue;
            }
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_(TAG_OWNER, owner);
            ListTag nList = new ListTag();
            for (SaleNotice notice : list) {
                nList.add(notice.save(new CompoundTag()));
            }
            entryTag.m_128365_(TAG_NOTICE, nList);
            noticesList.add(entryTag);
        }
        tag.m_128365_(TAG_NOTICES, noticesList);

        // 到期时间戳
        ListTag vipUntilList = new ListTag();
        List<UUID> sortedVip = new ArrayList<>(vipUntil.keySet());
        sortedVip.sort(Comparator.comparing(UUID::toString));
        for (UUID member : sortedVip) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_(TAG_OWNER, member);
            entryTag.m_128356_(TAG_UNTIL, vipUntil.getOrDefault(member, 0L));
            vipUntilList.add(entryTag);
        }
        tag.m_128365_(TAG_VIP_UNTIL, vipUntilList);
        ListTag autoRenewList = new ListTag();
        // Members are written whether or not they still have an expiry entry.
        List<UUID> sortedAuto = new ArrayList<>(vipAutoRenew);
        sortedAuto.sort(Comparator.comparing(UUID::toString));
        for (UUID member : sortedAuto) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_(TAG_OWNER, member);
            autoRenewList.add(entryTag);
        }
        tag.m_128365_(TAG_VIP_AUTO, autoRenewList);

        // 物品黑名单 (排序保证存档稳定)
        ListTag blList = new ListTag();
        // Iterates the sorted copy from blacklist(), not the HashSet itself.
        for (String itemId : blacklist()) {
            blList.add(StringTag.m_129297_(itemId));
        }
        tag.m_128365_(TAG_BLACKLIST, blList);

        return tag;
    }

    /** 取得(或创建)该服务器的商店数据 (存于主世界). */
    public static ShopSavedData get(MinecraftServer server) {
        // The data lives only in the overworld's storage, so every dimension sees the same
        // instance.
        ServerLevel overworld = server.m_129783_();
        // Reads DATA_NAME through load when it exists, otherwise starts from the no-arg
        // constructor.
        return overworld.m_8895_().m_164861_(ShopSavedData::load, ShopSavedData::new, DATA_NAME);
    }

    // ---- 在售列表 ----

    public Listing listing(UUID id) {
        return listings.get(id);
    }

    /**
     * Returns the live values view, not a copy; calling putListing or removeListing while
     * iterating it breaks the iteration.
     */
    Collection<Listing> allListings() {
        return listings.values();
    }

    void putListing(Listing listing) {
        // Putting an existing id replaces that listing but keeps its original position in
        // iteration order.
        listings.put(listing.id(), listing);
    }

    Listing removeListing(UUID id) {
        return listings.remove(id);
    }

    /** 当前在售数量. */
    public int listingCount() {
        return listings.size();
    }

    /** 某玩家当前在售数量 (按 sellerId, 改名免疫). */
    int listingCountOf(UUID sellerId) {
        // Scans every listing, so cost grows with the total number on sale.
        int n = 0;
        for (Listing listing : listings.values()) {
            if (listing.isSeller(sellerId)) {
                n++;
            }
        }
        return n;
    }

    /** 通过 save+load 复制一份独立数据. */
    public static ShopSavedData reload(ShopSavedData data) {
        // The copy shares no collections with the source; load's migrations find no Items or Vip
        // lists in a freshly saved tag, so they do nothing.
        return load(data.m_7176_(new CompoundTag()));
    }

    // ---- 交易日志 ----

    long nextSeq() {
        // Post-increment: returns the current value and advances, so the first call on a fresh
        // store gives 1.
        return nextLogSeq++;
    }

    void appendLog(TradeLogEntry entry, int limit) {
        log.addLast(entry);
        // A limit of 0 or less disables trimming; otherwise the oldest entries leave from the
        // front. Example: limit 3 holding three entries drops the first when a fourth is appended.
        if (limit > 0) {
            while (log.size() > limit) {
                log.removeFirst();
            }
        }
    }

    /** 逆时间序的最近 n 条日志 (n<=0 表示全部). */
    List<TradeLogEntry> logTail(int n) {
        // Copies before reversing so the deque keeps oldest-first order. Example: log a, b, c, d
        // with n 2 gives d, c.
        List<TradeLogEntry> reversed = new ArrayList<>(log);
        Collections.reverse(reversed);
        if (n > 0 && reversed.size() > n) {
            // subList is a view of the fresh copy, not of the log.
            return reversed.subList(0, n);
        }
        return reversed;
    }

    int logSize() {
        return log.size();
    }

    public int logEntryCount() {
        return log.size();
    }

    /** 按上限裁剪存量 (上限<=0 不裁剪). */
    void trimLog(int limit) {
        // Unlike appendLog, trims existing entries without adding one.
        if (limit <= 0) {
            return;
        }
        while (log.size() > limit) {
            log.removeFirst();
        }
    }

    // ---- 邮箱 ----

    /**
     * 加一封邮件. 先清理过期邮件再入队; 总是返回 true.
     */
    boolean addMail(UUID owner, Mail mail, long now) {
        // The list is created before purging and the new mail is added after it, so the new mail
        // is never purged here even if it is already expired.
        List<Mail> mails = mailbox.computeIfAbsent(owner, k -> new ArrayList<>());
        purgeExpired(mails, now);
        mails.add(mail);
        return true;
    }

    /** 清理过期邮件, 返回被清理的邮件数. */
    int purgeExpired(List<Mail> list, long now) {
        if (list.isEmpty()) {
            return 0;
        }
        int before = list.size();
        // Returns the size before minus the size after. Example: five mails with two expired
        // leaves three and returns 2.
        list.removeIf(mail -> mail.isExpired(now));
        return before - list.size();
    }

    int purgeExpired(UUID owner, long now) {
        List<Mail> list = mailbox.get(owner);
        if (list == null) {
            return 0;
        }
        int removed = purgeExpired(list, now);
        // Drops the owner's entry once emptied so mailHolders counts only players who still have
        // mail.
        if (list.isEmpty()) {
            mailbox.remove(owner);
        }
        return removed;
    }

    /** 邮箱无容量上限, 恒为 false. */
    boolean mailSpaceFull(UUID owner, long now) {
        return false;
    }

    public List<Mail> mailsOf(UUID owner) {
        List<Mail> list = mailbox.get(owner);
        // A present owner gets the live list, so changes through it reach the mailbox; an absent
        // owner gets an immutable empty list.
        return list == null ? List.of() : list;
    }

    public int mailCount(UUID owner) {
        List<Mail> list = mailbox.get(owner);
        return list == null ? 0 : list.size();
    }

    /** 是否有未领邮件. */
    boolean hasMail(UUID owner) {
        return mailCount(owner) > 0;
    }

    long nextMailId() {
        // Post-increment, like nextSeq, against the counter that m_7176_ saves.
        return nextMailId++;
    }

    /** 从邮箱移除某封邮件并返回 (找不到返回 null). */
    Mail removeMail(UUID owner, long mailId) {
        List<Mail> list = mailbox.get(owner);
        if (list == null) {
            return null;
        }
        // Linear search by id; only the first match is removed.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id() == mailId) {
                Mail mail = list.remove(i);
                if (list.isEmpty()) {
                    mailbox.remove(owner);
                }
                return mail;
            }
        }
        return null;
    }

    /** 把邮件放回邮箱末尾 (回滚用). */
    void restoreMail(UUID owner, Mail mail) {
        // Appends at the end, so a restored mail loses its earlier position in the list.
        mailbox.computeIfAbsent(owner, k -> new ArrayList<>()).add(mail);
    }

    public int mailHolders() {
        return mailbox.size();
    }

    // ---- 逐笔卖出通知队列 ----

    /** 在该玩家的通知队列末尾追加一条通知. */
    void addNotice(UUID owner, SaleNotice notice) {
        // Notices keep arrival order per player.
        notices.computeIfAbsent(owner, k -> new ArrayList<>()).add(notice);
    }

    /** 该玩家有没有待播报的通知. */
    boolean hasNotices(UUID owner) {
        List<SaleNotice> list = notices.get(owner);
        return list != null && !list.isEmpty();
    }

    /** 取出并清空该玩家的通知队列. */
    List<SaleNotice> takeNotices(UUID owner) {
        // Removing the entry hands the caller the list itself; the next addNotice starts a new
        // one.
        List<SaleNotice> list = notices.remove(owner);
        return list == null ? List.of() : list;
    }

    public int noticeHolders() {
        return notices.size();
    }

    // ---- VIP 会员 ----

    /** 是否为有效 VIP (到期时间戳 > now). */
    public boolean isVip(UUID playerId, long now) {
        Long until = vipUntil.get(playerId);
        // Strict comparison: when until equals now the membership has already lapsed.
        return until != null && until > now;
    }

    /** 会员到期时间 (未开通为 0). */
    long vipUntil(UUID playerId) {
        return vipUntil.getOrDefault(playerId, 0L);
    }

    /** 授予/续期到某时刻 (取较大者: 提前续费不截短). */
    void grantVip(UUID playerId, long untilMillis) {
        // Example: current expiry 2,000 and a grant to 1,500 leave 2,000; a grant to 3,000 extends
        // it.
        vipUntil.merge(playerId, untilMillis, Math::max);
    }

    /** 取消会员, 同时关闭自动续费. */
    void revokeVip(UUID playerId) {
        vipUntil.remove(playerId);
        // Clearing the flag too keeps a revoked player out of autoRenewers.
        vipAutoRenew.remove(playerId);
    }

    /** 是否开启自动续费. */
    boolean vipAutoRenew(UUID playerId) {
        return vipAutoRenew.contains(playerId);
    }

    /** 设置自动续费开关. */
    void setVipAutoRenew(UUID playerId, boolean enabled) {
        if (enabled) {
            vipAutoRenew.add(playerId);
        } else {
            vipAutoRenew.remove(playerId);
        }
    }

    /** 自动续费成员快照 (遍历判定用). */
    List<UUID> autoRenewers() {
        // A copy, so callers can grant, revoke or toggle members while looping without breaking
        // the loop.
        return new ArrayList<>(vipAutoRenew);
    }

    public int vipCount(long now) {
        int n = 0;
        // Counts only unexpired entries; expired ones stay in the map until revokeVip removes
        // them.
        for (Long until : vipUntil.values()) {
            if (until != null && until > now) {
                n++;
            }
        }
        return n;
    }

    // ---- 物品黑名单 ----

    /** 该物品 ID 是否被管理员屏蔽. */
    public boolean isBlacklisted(String itemId) {
        return blacklist.contains(itemId);
    }

    /** 加入黑名单, true=新增成功. */
    boolean addToBlacklist(String itemId) {
        // Adding an id already present returns false and changes nothing.
        return blacklist.add(itemId);
    }

    /** 移出黑名单, true=确实在名单里. */
    boolean removeFromBlacklist(String itemId) {
        return blacklist.remove(itemId);
    }

    /** 黑名单快照 (按 ID 排序, 列表展示用). */
    public List<String> blacklist() {
        List<String> out = new ArrayList<>(blacklist);
        // Natural String order, so ids sort character by character, case-sensitively.
        out.sort(Comparator.naturalOrder());
        return out;
    }

    public int blacklistSize() {
        return blacklist.size();
    }
}
