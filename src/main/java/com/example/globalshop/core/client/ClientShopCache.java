/*
 * Holds the last shop snapshot from the server plus a short-lived status for the last shop action.
 * Callers announce an action with expect() before sending it; acceptResult() then stores the
 * refreshed snapshot and derives a translation key from the result. Until a snapshot exists the
 * getters fall back to an empty list, the INITIAL view or a zero balance.
 */
package com.example.globalshop.core.client;

import com.example.globalshop.core.market.ShopResult;
import com.example.globalshop.core.market.net.ListingView;
import com.example.globalshop.core.market.net.ShopActionResultPacket;
import com.example.globalshop.core.market.net.ShopDataPacket;
import com.example.globalshop.core.market.net.ShopViewState;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Last server snapshot received by this client, plus locally displayed action status.
 * Pure client-side caching state.
 */
public final class ClientShopCache {

    private static volatile ShopDataPacket data;
    private static volatile String pendingAction;
    private static volatile String statusKey;
    private static volatile boolean statusSuccess;
    private static volatile long statusExpiresAt;

    private ClientShopCache() {
    }

    public static void accept(ShopDataPacket packet) {
        data = packet;
        // A full snapshot discards any pushed balance override, so balance() reports the
        // snapshot's viewerBalance again.
        balanceOverride = -1;
    }

    /** Apply action response refresh and remember its status until a short expiry deadline. */
    public static void acceptResult(ShopActionResultPacket packet) {
        data = packet.refresh();
        ShopResult result = packet.result();
        // Without a prior expect() the key root is "action": success then yields
        // globalshop.status.action.ok, while expect("buy") would yield globalshop.status.buy.ok.
        String action = pendingAction == null ? "action" : pendingAction;
        statusKey = result.isSuccess()
                ? ("globalshop.status." + action + ".ok")
                : result.translationKey();
        statusSuccess = result.isSuccess();
        // The status stays visible for 6000 ms; statusKey() returns null after that.
        statusExpiresAt = System.currentTimeMillis() + 6_000L;
        // Cleared so the next result without its own expect() does not reuse this action name.
        pendingAction = null;
    }

    /** Record which action was sent so its response can be translated with the right ".ok" root. */
    public static void expect(String actionKey) {
        pendingAction = actionKey;
    }

    @Nullable
    public static ShopDataPacket data() {
        return data;
    }

    public static List<ListingView> listings() {
        // Reading the volatile field once keeps the null check and the use on the same snapshot.
        ShopDataPacket snapshot = data;
        return snapshot == null ? List.of() : snapshot.listings();
    }

    public static ShopViewState view() {
        ShopDataPacket snapshot = data;
        return snapshot == null ? ShopViewState.INITIAL : snapshot.view();
    }

    private static long balanceOverride = -1;

    public static long balance() {
        // Any override of 0 or more wins and -1 means none: override 500 with a snapshot balance
        // of 300 returns 500.
        if (balanceOverride >= 0) {
            return balanceOverride;
        }
        ShopDataPacket snapshot = data;
        return snapshot == null ? 0L : snapshot.viewerBalance();
    }

    /** Balance pushed by {@link com.example.globalshop.internal.economy.net.BalanceUpdatePacket}. */
    public static void overrideBalance(long value) {
        balanceOverride = value;
    }

    @Nullable
    public static String statusKey() {
        String key = statusKey;
        if (key == null || System.currentTimeMillis() > statusExpiresAt) {
            return null;
        }
        return key;
    }

    public static boolean statusSuccess() {
        return statusSuccess;
    }

    public static void reset() {
        data = null;
        pendingAction = null;
        statusKey = null;
        statusSuccess = false;
        statusExpiresAt = 0;
    }
}
