package com.example.globalshop.core.market.net;

import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.core.client.ClientShopCache;
import com.example.globalshop.core.market.Listing;
import com.example.globalshop.core.market.ShopService;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server→Client: a page of the catalog filtered through the requested {@link ShopViewState},
 * along with the metadata the menu UI needs to render — balance, pageCount (for paging arrows),
 * viewerListingCount (for the cap display), and the operator-only blacklist panel contents.
 */
public class ShopDataPacket {

    /** Listings per page. */
    public static final int PAGE_SIZE = 36;

    private final List<ListingView> listings;
    private final ShopViewState view;
    private final int pageCount;
    private final int totalMatches;
    private final long viewerBalance;
    private final int viewerListingCount;
    private final boolean viewerVip;
    private final boolean operator;
    private final List<String> blacklist;

    public ShopDataPacket(List<ListingView> listings, ShopViewState view, int pageCount,
                          int totalMatches, long viewerBalance, int viewerListingCount,
                          boolean viewerVip, boolean operator, List<String> blacklist) {
        // List.copyOf gives unmodifiable lists and throws NullPointerException on a null list or a
        // null element.
        this.listings = List.copyOf(listings);
        this.view = view;
        this.pageCount = pageCount;
        this.totalMatches = totalMatches;
        this.viewerBalance = viewerBalance;
        this.viewerListingCount = viewerListingCount;
        this.viewerVip = viewerVip;
        this.operator = operator;
        this.blacklist = List.copyOf(blacklist);
    }

    public List<ListingView> listings() {
        return listings;
    }

    public ShopViewState view() {
        return view;
    }

    public int pageCount() {
        return pageCount;
    }

    public int totalMatches() {
        return totalMatches;
    }

    public long viewerBalance() {
        return viewerBalance;
    }

    public int viewerListingCount() {
        return viewerListingCount;
    }

    public boolean viewerVip() {
        return viewerVip;
    }

    public boolean operator() {
        return operator;
    }

    public List<String> blacklist() {
        return blacklist;
    }

    /**
     * Wire order is view, page metadata, balance, flags, blacklist, then listings, with each list
     * prefixed by its size. decode must mirror this order, and the 128-character cap on blacklist
     * entries must match on both sides.
     */
    public void encode(FriendlyByteBuf buf) {
        view.encode(buf);
        buf.m_130130_(pageCount);
        buf.m_130130_(totalMatches);
        buf.writeLong(viewerBalance);
        buf.m_130130_(viewerListingCount);
        buf.writeBoolean(viewerVip);
        buf.writeBoolean(operator);
        buf.m_130130_(blacklist.size());
        for (String blocked : blacklist) {
            buf.m_130072_(blocked, 128);
        }
        buf.m_130130_(listings.size());
        for (ListingView listing : listings) {
            listing.encode(buf);
        }
    }

    public static ShopDataPacket decode(FriendlyByteBuf buf) {
        ShopViewState view = ShopViewState.decode(buf);
        int pageCount = buf.m_130242_();
        int totalMatches = buf.m_130242_();
        long balance = buf.readLong();
        int mine = buf.m_130242_();
        boolean vip = buf.readBoolean();
        boolean operator = buf.readBoolean();
        int blockedCount = buf.m_130242_();
        // Math.max guards the capacity, because a negative count would make ArrayList throw. With
        // a negative count the loop simply runs zero times.
        List<String> blocked = new ArrayList<>(Math.max(0, blockedCount));
        for (int i = 0; i < blockedCount; i++) {
            blocked.add(buf.m_130136_(128));
        }
        int count = buf.m_130242_();
        // Same capacity guard as for the blacklist count.
        List<ListingView> listings = new ArrayList<>(Math.max(0, count));
        for (int i = 0; i < count; i++) {
            listings.add(ListingView.decode(buf));
        }
        return new ShopDataPacket(listings, view, pageCount, totalMatches, balance, mine, vip, operator, blocked);
    }

    public static void handle(ShopDataPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientShopCache.accept(message));
        context.setPacketHandled(true);
    }

    /**
     * Build a catalog page for {@code viewer} with {@code requested} state — pagination is
     * computed against the post-filter, post-sort list. The view state is sanitized and clamped
     * against pageCount so a stale page number falls back to the last valid page; the operator-only
     * blacklist panel toggle is dropped server-side for non-operators.
     */
    public static ShopDataPacket build(ServerPlayer viewer, ShopViewState requested) {
        // validated() is idempotent, so a view already validated in decode passes through
        // unchanged.
        ShopViewState view = requested.validated();
        ShopService shop = ShopServices.get(viewer);
        // The seller filter is the viewer's id only when mineOnly is set.
        UUID filter = view.mineOnly() ? viewer.m_20148_() : null;
        List<Listing> matches = shop.search(view.query(), view.sort(), filter, view.mineOnly());
        // Ceiling division with a floor of one page: 0 matches give 1 page, 36 give 1, and 37 give
        // 2 ((37 + 35) / 36).
        int pageCount = Math.max(1, (matches.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // A stale page number may point past the end; clamp it to the last valid page.
        int page = Math.min(Math.max(0, view.page()), pageCount - 1);
        ShopViewState effectiveView = view.withPage(page);
        // Example: page 1 of 37 matches gives from 36 and to 37, so one listing.
        int from = page * PAGE_SIZE;
        int to = Math.min(matches.size(), from + PAGE_SIZE);
        List<ListingView> views = new ArrayList<>(Math.max(0, to - from));
        for (int i = from; i < to; i++) {
            views.add(ListingView.of(matches.get(i), viewer.m_20148_(),
                    ShopServices.get(viewer).isVip(matches.get(i).sellerId())));
        }
        // Balance and own-listing count cover the viewer as a whole, not just the current page or
        // filter.
        long balance = EconomyServices.get(viewer).getBalance(viewer.m_20148_());
        int ownListings = shop.listingsOf(viewer.m_20148_()).size();
        boolean operator = viewer.m_20310_(2);
        // withBlacklist resets the page to 0, so the withPage call restores the clamped page.
        if (!operator) {
            // Only operators ever see the blacklist panel; force the client's toggle off here so
            // a non-op cannot pull the blacklist off the server.
            effectiveView = effectiveView.withBlacklist(false).withPage(page);
        }
        // The blacklist is fetched only when the operator check passed and the toggle is still on;
        // otherwise an empty list is sent.
        List<String> blacklist = operator && effectiveView.blacklist()
                ? shop.blacklist() : List.of();
        // totalMatches is the full match count, not the size of this page.
        return new ShopDataPacket(views, effectiveView, pageCount, matches.size(), balance,
                ownListings, shop.isVip(viewer.m_20148_()), operator, blacklist);
    }

    /**
     * Sends a catalog page without any action result.
     */
    public static void send(ServerPlayer viewer, ShopViewState requested) {
        ModNetwork.sendToPlayer(viewer, build(viewer, requested));
    }
}
