/*
 * Builds one page of the server shop listing for a player and ships it to the client. The page
 * travels with the player's balance, today's recycle count and limit, the page position and the
 * tab actually shown. build gathers entries from the player's ServerShopService, clamps the
 * requested page and turns each entry on that page into a ServerProductView; send wraps build for
 * ModNetwork. encode and decode share one fixed field order, and handle passes the decoded packet
 * to ClientServerShopCache on the main work queue.
 */
package com.example.globalshop.core.servershop.net;

import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.core.market.ContainerPool;
import com.example.globalshop.core.market.ItemStacks;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.servershop.ServerShopEntry;
import com.example.globalshop.core.servershop.ServerShopService;
import com.example.globalshop.core.servershop.ServerShopServices;
import com.example.globalshop.core.servershop.ServerShopTab;
import com.example.globalshop.core.servershop.client.ClientServerShopCache;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ServerShopDataPacket {

    /**
     * Number of products per page; pageCount, the page clamp and the slice start in build are all
     * derived from it.
     */
    public static final int PAGE_SIZE = 8;

    private final List<ServerProductView> products;
    private final long balance;
    private final int recycledToday;
    private final int dailyLimit;
    private final int page;
    private final int pageCount;
    private final int totalProducts;
    private final ServerShopTab tab;
    private final boolean operator;

    public ServerShopDataPacket(List<ServerProductView> products, long balance, int recycledToday, int dailyLimit,
                                int page, int pageCount, int totalProducts, ServerShopTab tab, boolean operator) {
        this.products = products;
        this.balance = balance;
        this.recycledToday = recycledToday;
        this.dailyLimit = dailyLimit;
        this.page = page;
        this.pageCount = pageCount;
        this.totalProducts = totalProducts;
        this.tab = tab;
        this.operator = operator;
    }

    public List<ServerProductView> products() {
        return products;
    }

    public long balance() {
        return balance;
    }

    public int recycledToday() {
        return recycledToday;
    }

    public int dailyLimit() {
        return dailyLimit;
    }

    /**
     * Never negative: with a limit of 10 and 12 already recycled, the result is 0 rather than -2.
     */
    public int remainingToday() {
        return Math.max(0, dailyLimit - recycledToday);
    }

    public int page() {
        return page;
    }

    public int pageCount() {
        return pageCount;
    }

    public int totalProducts() {
        return totalProducts;
    }

    public ServerShopTab tab() {
        return tab;
    }

    public boolean operator() {
        return operator;
    }

    public static ServerShopDataPacket build(ServerPlayer player, ServerShopTab requestedTab, int requestedPage) {
        ServerShopService shop = ServerShopServices.get(player);
        boolean operator = shop.isOperator(player);
        // forViewer adjusts the requested tab using the operator flag, and the adjusted tab is the
        // one sent back, so the client may receive a different tab than it asked for.
        ServerShopTab tab = requestedTab.forViewer(operator);
        List<ServerShopEntry> entries = shop.entriesFor(tab);

        // Ceiling division with a floor of one: 17 entries give (17 + 7) / 8 = 3 pages, and an
        // empty list still gives 1 page.
        int pageCount = Math.max(1, (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps the request into 0..pageCount-1; with 3 pages, a request for page 5 becomes page
        // 2 and a negative request becomes 0.
        int page = Math.max(0, Math.min(pageCount - 1, requestedPage));
        List<ServerProductView> views = new ArrayList<>();
        int from = page * PAGE_SIZE;
        // Page 2 of 17 entries starts at index 16 and stops at the list size, so that last page
        // holds a single product.
        for (int i = from; i < Math.min(from + PAGE_SIZE, entries.size()); i++) {
            ServerShopEntry entry = entries.get(i);
            // The items the player carries are counted only for entries that allow buyback; every
            // other entry reports 0.
            int carried = entry.allowBuyback()
                    ? ItemStacks.countMatching(entry.template(), List.of(new ContainerPool(player.m_150109_())))
                    : 0;
            views.add(new ServerProductView(entry.template(), entry.sellPrice(), entry.buybackPrice(),
                    entry.bundleSize(), entry.allowBuyback(), entry.purchaseLimit(),
                    entry.purchasedBy(player.m_20148_()), carried));
        }
        long balance = EconomyServices.get(player).getBalance(player.m_20148_());
        return new ServerShopDataPacket(views, balance, shop.recycledToday(player.m_20148_()), shop.dailyLimit(),
                page, pageCount, entries.size(), tab, operator);
    }

    public static void send(ServerPlayer player, ServerShopTab tab, int requestedPage) {
        ModNetwork.sendToPlayer(player, build(player, tab, requestedPage));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(products.size());
        for (ServerProductView product : products) {
            product.encode(buf);
        }
        buf.writeLong(balance);
        buf.m_130130_(recycledToday);
        buf.m_130130_(dailyLimit);
        buf.m_130130_(page);
        buf.m_130130_(pageCount);
        buf.m_130130_(totalProducts);
        // The tab travels as its ordinal and is rebuilt with ServerShopTab.byOrdinal, so both
        // sides must share the same constant order.
        buf.m_130130_(tab.ordinal());
        buf.writeBoolean(operator);
    }

    public static ServerShopDataPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<ServerProductView> products = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            products.add(ServerProductView.decode(buf));
        }
        // Java evaluates the arguments left to right, which matches the write order in encode:
        // balance, recycled, limit, page, page count, total, tab, operator.
        return new ServerShopDataPacket(products, buf.readLong(), buf.m_130242_(), buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), ServerShopTab.byOrdinal(buf.m_130242_()),
                buf.readBoolean());
    }

    public static void handle(ServerShopDataPacket message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientServerShopCache.accept(message));
        context.setPacketHandled(true);
    }
}
