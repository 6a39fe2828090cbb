package com.example.globalshop.core.market;

import com.example.globalshop.GameServer;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.core.client.ClientShopCache;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** What market tests do the way a player does: list from the hand, click the screen, read it. */
public final class Shops {
    /**
     * The class only has static helpers.
     */
    private Shops() {
    }

    public static ShopService shop() {
        return ShopServices.get(GameServer.get());
    }

    public static long balance(ServerPlayer player) {
        // Balances are in minor units, where 100 is 1.00 Gold.
        return EconomyServices.get(GameServer.get()).getBalance(player.m_20148_());
    }

    public static void setBalance(ServerPlayer player, long minorUnits) {
        EconomyServices.get(GameServer.get()).setBalance(player.m_20148_(), minorUnits);
    }

    public static int count(ServerPlayer player, Item item) {
        return player.m_150109_().countItem(new ItemStack(item));
    }

    /** Gives the seller (empty-handed) the items and lists them from the hand; returns the listing id. */
    public static UUID sell(ServerPlayer seller, String item, int count, String priceMinMax) {
        // Everything given is listed, so the hand has to hold nothing before the give.
        GameServer.console("give " + seller.m_36316_().getName() + " " + item + " " + count);
        // priceMinMax is "price min max". The stock is always count.
        String[] args = priceMinMax.split(" ");
        GameServer.run(seller, "/globalshop sell " + args[0] + " " + count + " " + args[1] + " " + args[2]);
        // This is the new id only when listingsOf puts it first, for example when it is the
        // seller's only listing.
        return shop().listingsOf(seller.m_20148_()).get(0).id();
    }

    /** A new game client for the player: nothing cached from an earlier one. */
    public static Minecraft attach(ServerPlayer player) {
        // The cache is reset first, so a client attached in an earlier test leaves no listings or
        // view.
        ClientShopCache.reset();
        return GameServer.attach(player);
    }

    /** Shift-clicks a slot of the open menu from the attached client. */
    public static void quickMove(int slot) {
        Minecraft client = Minecraft.m_91087_();
        client.gameMode.handleInventoryMouseClick(client.f_91074_.f_36096_.containerId, slot, 0,
                ClickType.QUICK_MOVE, client.f_91074_);
    }

    /** Clicks a cell of the market screen's 6x6 grid. */
    public static void clickCell(int index) {
        Screen screen = GameServer.screen();
        // The screen is 320x240 and centred.
        int left = (screen.f_96543_ - 320) / 2;
        int top = (screen.f_96544_ - 240) / 2;
        // Cells are 18 px from the grid corner at (16, 54). Index 7 is column 1, row 1, at (left +
        // 34, top + 72).
        screen.m_6375_(left + 16 + index % 6 * 18, top + 54 + index / 6 * 18, 0);
    }

    /** Clicks the grid cell that shows the listing. */
    public static void select(UUID listingId) {
        List<UUID> shown = ClientShopCache.listings().stream().map(l -> l.id()).toList();
        // A listing not on the page gives index -1, which clicks left of the first cell.
        clickCell(shown.indexOf(listingId));
    }

    /** The text fields the open screen shows, top to bottom as built. */
    public static List<EditBox> boxes() {
        // The order is the screen's build order, and only boxes passing m_94213_ are kept. Tests
        // pick fields by this index.
        return GameServer.screen().children().stream()
                .filter(child -> child instanceof EditBox box && box.m_94213_())
                .map(child -> (EditBox) child).toList();
    }

    /** The status line of the market screen, as the player reads it. */
    public static String status() {
        String key = ClientShopCache.statusKey();
        // With no status key the line is empty, so the check compares against "".
        return key == null ? "" : Component.m_237115_(key).getString();
    }
}
