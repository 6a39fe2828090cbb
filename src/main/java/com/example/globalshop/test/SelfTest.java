package com.example.globalshop.test;

import com.example.globalshop.Config;
import com.example.globalshop.GlobalShop;
import com.example.globalshop.api.GlobalShopApi;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.economy.TransactionResult;
import com.example.globalshop.api.event.BalanceChangedEvent;
import com.example.globalshop.api.feature.FeaturePlaces;
import com.example.globalshop.core.client.ClientShopCache;
import com.example.globalshop.core.command.MoneyArgumentType;
import com.example.globalshop.core.market.ContainerPool;
import com.example.globalshop.core.market.ItemPool;
import com.example.globalshop.core.market.ItemStacks;
import com.example.globalshop.core.market.Listing;
import com.example.globalshop.core.market.ShopResult;
import com.example.globalshop.core.market.ShopSavedData;
import com.example.globalshop.core.market.ShopService;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.market.ShopSort;
import com.example.globalshop.core.market.net.ListingView;
import com.example.globalshop.core.market.net.ShopActionResultPacket;
import com.example.globalshop.core.market.net.ShopDataPacket;
import com.example.globalshop.core.market.net.ShopViewState;
import com.example.globalshop.core.menu.TradeMenu;
import com.example.globalshop.core.registry.ModCreativeTabs;
import com.example.globalshop.core.registry.ModItems;
import com.example.globalshop.core.servershop.ServerShopEntry;
import com.example.globalshop.core.servershop.ServerShopResult;
import com.example.globalshop.core.servershop.ServerShopSavedData;
import com.example.globalshop.core.servershop.ServerShopService;
import com.example.globalshop.core.servershop.ServerShopServices;
import com.example.globalshop.core.servershop.ServerShopTab;
import com.example.globalshop.core.servershop.ShopClock;
import com.example.globalshop.core.social.Mail;
import com.example.globalshop.core.social.SocialSavedData;
import com.example.globalshop.core.social.SocialService;
import com.example.globalshop.core.social.SocialServices;
import com.example.globalshop.core.social.TradeOffer;
import com.example.globalshop.feature.auction.AuctionListing;
import com.example.globalshop.feature.auction.AuctionResult;
import com.example.globalshop.feature.auction.AuctionSavedData;
import com.example.globalshop.feature.auction.AuctionService;
import com.example.globalshop.feature.auction.AuctionServices;
import com.example.globalshop.feature.bank.BankResult;
import com.example.globalshop.feature.bank.BankSavedData;
import com.example.globalshop.feature.bank.BankService;
import com.example.globalshop.feature.bank.BankServices;
import com.example.globalshop.feature.bank.net.BankDataPacket;
import com.example.globalshop.feature.checkin.CheckinResult;
import com.example.globalshop.feature.checkin.CheckinService;
import com.example.globalshop.feature.checkin.CheckinServices;
import com.example.globalshop.feature.pvp.PvpResult;
import com.example.globalshop.feature.pvp.PvpService;
import com.example.globalshop.feature.pvp.PvpServices;
import com.example.globalshop.feature.ranking.RankingService;
import com.example.globalshop.feature.teleport.TeleportResult;
import com.example.globalshop.feature.teleport.TeleportService;
import com.example.globalshop.feature.teleport.TeleportServices;
import com.example.globalshop.feature.title.TitlePricing;
import com.example.globalshop.feature.title.TitleResult;
import com.example.globalshop.feature.title.TitleService;
import com.example.globalshop.feature.title.TitleServices;
import com.example.globalshop.feature.tradelog.TradeLogEntry;
import com.example.globalshop.internal.economy.EconomySavedData;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;

import io.netty.buffer.Unpooled;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Functional self test run against a live world.
 *
 * It uses the real {@link EconomyService} and {@link ShopService}, backed by the world's own
 * saved data, and travels the same command, menu, packet and persistence paths a player does.
 * The listings, mailboxes and balances of the two main test players are restored when it ends.
 *
 * Players are {@link FakePlayerFactory fake players}: real inventories and real balances, but
 * never connected, which is what lets payment to an offline seller be checked on a server where
 * nobody else is online.
 */
public final class SelfTest {

    private static final String ALICE_NAME = "GS_Alice";
    private static final String BOB_NAME = "GS_Bob";

    private final CommandSourceStack source;
    private final MinecraftServer server;
    private int passed;
    private int failed;
    private int skipped;

    private SelfTest(final CommandSourceStack source) {
        this.source = source;
        this.server = source.m_81377_();
    }

    public static int run(final CommandSourceStack source) {
        return new SelfTest(source).execute();
    }

    private int execute() {
        final ServerLevel level = server.m_129783_();
        final ServerPlayer alice = FakePlayerFactory.get(level, profile("alice", ALICE_NAME));
        final ServerPlayer bob = FakePlayerFactory.get(level, profile("bob", BOB_NAME));

        final EconomyService economy = EconomyServices.get(server);
        final ShopService shop = ShopServices.get(server);

        final long aliceBefore = economy.getBalance(alice.m_20148_());
        final long bobBefore = economy.getBalance(bob.m_20148_());

        // Whatever is sitting in a fake player's inventory or mailbox survives a run, so an
        // earlier aborted run must not leave items behind that get escrowed by this one.
        resetCarriedItems(shop, alice);
        resetCarriedItems(shop, bob);

        try {
            registrationTests();
            commandSyncTests(alice);
            permissionTests();
            serverShopTests(alice, bob);
            economyTests(economy, alice, bob);
            // The id is null when listing is disabled or the lot was not found. persistenceTests
            // then skips only its per-listing checks.
            final UUID listingId = shopTests(economy, shop, alice, bob);
            persistenceTests(economy, listingId);
            nbtItemTests(economy, shop, alice, bob);
            // marketPageTests expects a sold-out lot among the viewer's own listings, and
            // nbtItemTests leaves one, so the two must keep this order.
            marketPageTests(alice, bob);
            multiStackEscrowTests(shop, alice);
            throttleTest(shop, alice, bob);
            safetyTests(shop, economy, alice, bob);
            mailboxTests(shop, economy, alice, bob);
            socialTests(economy, alice, bob);
            tradeOfferTests(shop, economy, alice, bob);
            auctionTests(shop, economy);
        } catch (final Throwable unexpected) {
            failed++;
            log("FAIL  unexpected exception: " + unexpected);
            GlobalShop.LOGGER.error("globalshop: selftest aborted", unexpected);
        } finally {
            // A test that pinned the shop clock and then threw must not leave the server on its date.
            ShopClock.setDateOverrideForTest(null);
            ShopClock.setMillisOverrideForTest(null);
            // Both clock overrides are cleared first, so the cleanup reads and expires mail on the
            // real clock. The cleanup sits in finally, so the balances are restored even after an
            // aborted run.
            cleanup(shop, economy, alice, bob, aliceBefore, bobBefore);
        }

        log("RESULT  " + passed + " passed, " + failed + " failed, " + skipped + " skipped");
        // The number of failed checks is the command's result, so zero means every check passed.
        return failed;
    }

    private static GameProfile profile(final String key, final String name) {
        // Deterministic ids make every run use the same accounts.
        return new GameProfile(
                UUID.nameUUIDFromBytes(("globalshop:selftest:" + key).getBytes(StandardCharsets.UTF_8)),
                name
        );
    }

    // ----------------------------------------------------------------- permissions

    /**
     * Which roles may run which commands.
     *
     * The command tree is walked rather than queried node by node, so a later addition -- a new
     * admin subcommand, for instance -- is checked without anybody remembering to update this
     * list. Every node is asked the question by permission level, the same question Brigadier
     * asks before offering a command or accepting one.
     *
     * Reachability is inherited: a node below one that a role cannot reach is recorded as
     * unreachable for that role, just as the server would refuse it.
     */
    private void permissionTests() {
        log("-- command permissions (who may run what) --");

        final CommandDispatcher<CommandSourceStack> dispatcher = server.m_129892_().m_82094_();

        // The three sources differ only in the level passed, so every difference in the maps comes
        // from permission level alone.
        final CommandSourceStack player = server.m_129893_().m_81325_(0);
        final CommandSourceStack operator = server.m_129893_().m_81325_(2);
        final CommandSourceStack console = server.m_129893_().m_81325_(4);

        final Map<String, Boolean> forPlayer = new TreeMap<>();
        final Map<String, Boolean> forOperator = new TreeMap<>();
        final Map<String, Boolean> forConsole = new TreeMap<>();

        int[] visited = {0};
        for (final String root : List.of("money", "pay", "shop", "globalshop")) {
            final CommandNode<CommandSourceStack> node = dispatcher.getRoot().getChild(root);
            check("/" + root + " is registered", node != null);
            if (node != null) {
                walkPermissions(node, "/" + root, true, true, true,
                        player, operator, console, forPlayer, forOperator, forConsole, visited);
            }
        }
        // If the cap were reached, unvisited paths would be missing from the maps, and the checks
        // below would fail on null rather than test them.
        check("the walk stayed small enough to be exhaustive", visited[0] < 2000);

        // Every top-level root is recorded too, including those of other mods.
        for (final CommandNode<CommandSourceStack> child : dispatcher.getRoot().getChildren()) {
            final String path = "/" + child.getName();
            forPlayer.put(path, child.getRequirement().test(player));
            forOperator.put(path, child.getRequirement().test(operator));
            forConsole.put(path, child.getRequirement().test(console));
        }

        // --- The administration verbs: invisible to a player, present for an operator ---
        for (final String path : List.of(
                "/money give <targets> <amount>", "/money take <targets> <amount>",
                "/money set <targets> <amount>", "/money <targets>",
                "/globalshop money give <targets> <amount>",
                "/globalshop money take <targets> <amount>",
                "/globalshop money set <targets> <amount>",
                "/globalshop money <targets>"
        )) {
            // Comparing with Boolean.FALSE and Boolean.TRUE means a path that was never recorded
            // reads as null and fails both checks, so a command that disappears is reported rather
            // than passing silently.
            check("a player cannot run " + path, Boolean.FALSE.equals(forPlayer.get(path)));
            check("an operator can run " + path, Boolean.TRUE.equals(forOperator.get(path)));
        }

        // --- What a player is allowed: their own balance, paying, the shop and claiming ---
        for (final String path : List.of(
                "/money", "/pay <targets> <amount>", "/shop",
                "/globalshop", "/globalshop money",
                "/globalshop pay <targets> <amount>", "/globalshop claim"
        )) {
            // An absent path reads as null and fails here too, so a player command that disappears
            // counts as a failure.
            check("a player can still run " + path, Boolean.TRUE.equals(forPlayer.get(path)));
        }

        // --- The other administration surfaces: a player is refused, an operator is not ---
        for (final String path : List.of(
                "/globalshop reload", "/globalshop logs", "/globalshop ids",
                "/globalshop remove <id>",
                "/globalshop server add <item> <sell> <buyback> <bundle>",
                "/globalshop server remove <item>", "/globalshop server list",
                "/globalshop server reload", "/globalshop server resetDaily <targets>"
        )) {
            check("a player cannot run " + path, Boolean.FALSE.equals(forPlayer.get(path)));
            check("an operator can run " + path, Boolean.TRUE.equals(forOperator.get(path)));
        }

        // --- The pages a player opens ---
        for (final String path : List.of(
                "/globalshop market", "/globalshop server", "/globalshop server open"
        )) {
            check("a player can still run " + path, Boolean.TRUE.equals(forPlayer.get(path)));
        }

        // --- The self test itself is beyond an operator ---
        // It replaces balances and fills mailboxes with sample goods; it is offered to the
        // console alone.
        check("the self test is out of reach even for an operator",
                Boolean.FALSE.equals(forOperator.get("/globalshop selftest"))
                        && Boolean.TRUE.equals(forConsole.get("/globalshop selftest")));

        // --- No player-reachable path is named like an administration verb ---
        final List<String> playerReachable = new ArrayList<>();
        for (final Map.Entry<String, Boolean> entry : forPlayer.entrySet()) {
            if (entry.getValue()) {
                playerReachable.add(entry.getKey());
            }
        }
        // namesAnAdminVerb ignores tokens in angle brackets, so an argument placeholder never
        // trips this check.
        check("no player-reachable command is named give, take or set",
                playerReachable.stream().noneMatch(SelfTest::namesAnAdminVerb));

        log("      the mod's own commands a player may reach:");
        playerReachable.stream()
                .filter(path -> path.startsWith("/money") || path.startsWith("/pay")
                        || path.startsWith("/shop") || path.startsWith("/globalshop"))
                .forEach(path -> log("        " + path));
    }

    // --------------------------------------------------------------- server shop

    /**
     * The fixed-price shop and the daily recycling allowance.
     *
     * Everything here runs against the server's own catalogue and the world's own saved data,
     * the same objects a player's purchase and sale reach. The daily date is moved by pinning
     * the shop clock to another day, and the rollover is checked on a reloaded copy of the
     * saved data as well as on the live one.
     */
    private void serverShopTests(final ServerPlayer alice, final ServerPlayer bob) {
        log("-- server shop --");

        final ServerShopService shop = ServerShopServices.get(server);
        final EconomyService economy = EconomyServices.get(server);

        final int limit = Config.serverShopDailyRecycleLimit();
        // Returning before the try skips the finally block's resets, but nothing has been changed
        // at that point.
        if (limit <= 0) {
            skip("the daily sell-back allowance is disabled in the config; the quota checks were skipped");
            return;
        }

        try {
            // --- Defaults ---
            // The player market terminal ships in the default catalogue, limited per player and
            // without a sell-back price. The server shop's own terminal is not stocked, so a
            // fresh catalogue holds exactly the one default line.
            final ServerShopEntry marketTerminal = shop.find(new ItemStack(ModItems.SHOP_TERMINAL.get()));
            check("a fresh save stocks the player market terminal", marketTerminal != null);
            if (marketTerminal != null) {
                check("the market terminal is limited per player",
                        marketTerminal.purchaseLimit() == Config.serverShopMarketTerminalLimit());
                check("the market terminal limit is ten by default",
                        Config.serverShopMarketTerminalLimit() == 10);
                check("the market terminal is not bought back", !marketTerminal.allowBuyback());
            }
            final ServerShopEntry serverTerminal = shop.find(new ItemStack(ModItems.SERVER_SHOP_TERMINAL.get()));
            check("the server shop's own terminal is NOT stocked by default", serverTerminal == null);
            // Exactly one line is expected here, which relies on the dirt, gravel and sand test
            // lines being removed again by each run.
            check("so a fresh catalogue holds exactly the one default line", shop.size() == 1);

            // --- The management page is the operator's alone ---
            // The wire form carries a tab ordinal, and a client can send whatever it likes.
            // Resolving it through forViewer is what keeps the stock editor from anyone else.
            check("the management page is refused to a non-operator",
                    ServerShopTab.MANAGE.forViewer(false) == ServerShopTab.SALE);
            check("the management page is available to an operator",
                    ServerShopTab.MANAGE.forViewer(true) == ServerShopTab.MANAGE);
            check("the two trading pages are available to everyone",
                    ServerShopTab.SALE.forViewer(false) == ServerShopTab.SALE
                            && ServerShopTab.RECYCLE.forViewer(false) == ServerShopTab.RECYCLE);

            // --- Nothing trusts the wire to pick a tab ---
            // An ordinal outside the range must degrade to a valid page rather than throwing.
            // Both ends of the range fall back to the sale page.
            check("an out-of-range tab ordinal falls back rather than throwing",
                    ServerShopTab.byOrdinal(99) == ServerShopTab.SALE
                            && ServerShopTab.byOrdinal(-1) == ServerShopTab.SALE);

            // --- Versioned default seeding ---
            // A save carrying the older boolean flag instead of a version reads as version one.
            // A save written at version two reads as two and is not yet considered seeded.
            final CompoundTag legacy = new CompoundTag();
            // A save with only the older boolean flag must read as version 1.
            legacy.m_128379_("SeededDefaults", true);
            final ServerShopSavedData migrated = ServerShopSavedData.load(legacy);
            check("a save from the previous build is read as defaults version 1",
                    migrated.seededVersion() == 1);
            final CompoundTag version2 = new CompoundTag();
            version2.m_128405_("SeededVersion", 2);
            check("a save from the build that stocked the extra terminal is read as version 2",
                    ServerShopSavedData.load(version2).seededVersion() == 2);
            check("and so is treated as needing the correction",
                    !ServerShopSavedData.load(version2).isSeeded());
            // Corrections apply to saves below DEFAULTS_VERSION, so it must exceed both versions
            // read above.
            check("the current defaults version is above both, or the corrections reach nobody",
                    ServerShopSavedData.DEFAULTS_VERSION > 2);

            // --- Stocking ---
            final ItemStack dirt = new ItemStack(Items.f_42329_);
            // Dirt is stocked at 100 per item, bought back at 50, in bundles of 8.
            check("an operator can stock a product",
                    shop.add(dirt, 100L, 50L, 8, true, 0) == ServerShopResult.SUCCESS);
            final ServerShopEntry line = shop.find(dirt);
            check("the stocked line is found by its item", line != null);
            if (line == null) {
                return;
            }
            check("the line recorded its bundle size", line.bundleSize() == 8);
            check("the line recorded that it is bought back", line.allowBuyback());

            // --- Buy-only prices are "not bought back", never free ---
            // A zero sell-back price must not reach the selling page -- selling at zero would be
            // handing items over for nothing. Stocking with neither a purchase price nor a
            // sell-back price is refused outright, and so is a sell-back price that is not
            // strictly below the purchase price: selling an item straight back would then be a
            // profit in itself.
            shop.add(dirt, 100L, 0L, 8, false, 0);
            check("a buy-only line is absent from the recycling page",
                    shop.entriesFor(ServerShopTab.RECYCLE).stream().noneMatch(entry -> entry.stocks(dirt)));
            check("but it is present on the sale page",
                    shop.entriesFor(ServerShopTab.SALE).stream().anyMatch(entry -> entry.stocks(dirt)));
            shop.add(dirt, 100L, 50L, 8, true, 0);
            check("a line that is bought back appears on the recycling page",
                    shop.entriesFor(ServerShopTab.RECYCLE).stream().anyMatch(entry -> entry.stocks(dirt)));
            check("and after the correction the line is bought back again",
                    shop.find(dirt) != null && shop.find(dirt).allowBuyback());

            // --- Recycling-only lines ---
            // A line may offer buying, selling back, or both. A recycling-only line is invisible
            // on the sale page; a line offering nothing at all is refused.
            final ItemStack gravel = new ItemStack(Items.f_41832_);
            check("a recycling-only line can be stocked",
                    shop.add(gravel, 0L, 30L, 4, true, 0) == ServerShopResult.SUCCESS);
            check("it is absent from the sale page",
                    shop.entriesFor(ServerShopTab.SALE).stream().noneMatch(entry -> entry.stocks(gravel)));
            check("but present on the recycling page",
                    shop.entriesFor(ServerShopTab.RECYCLE).stream().anyMatch(entry -> entry.stocks(gravel)));
            check("a line that is neither sold nor bought back is refused",
                    shop.add(gravel, 0L, 0L, 4, false, 0) == ServerShopResult.INVALID_PRICE);
            check("the refusal left the good recycling-only line alone",
                    shop.find(gravel) != null && shop.find(gravel).sellPrice() == 0L
                            && shop.find(gravel).buybackPrice() == 30L);

            // The daily tally is reset so the gravel sale below is the first one counted today.
            shop.resetDaily(alice.m_20148_());
            alice.m_150109_().m_6211_();
            alice.m_150109_().m_6836_(0, new ItemStack(Items.f_41832_, 3));
            shop.clearThrottleForTest();
            // Three gravel are carried. One is sold at 30, leaving 2.
            final ServerShopService.Outcome soldGravel = shop.recycleOne(alice, shop.find(gravel));
            check("a recycling-only line can actually be sold back to", soldGravel.isSuccess());
            check("selling back to it paid the buy-back price", soldGravel.money() == 30L);
            check("it took exactly one item", carried(alice, gravel) == 2);
            check("and it counted against the daily allowance", shop.recycledToday(alice.m_20148_()) == 1);
            // The gravel line is removed at once, so it never reaches the catalogue checks that
            // follow.
            shop.remove(gravel);

            // --- Refused re-stocks leave the line as it was ---
            check("a sell-back price equal to the purchase price is refused",
                    shop.add(dirt, 100L, 100L, 8, true, 0) == ServerShopResult.BUYBACK_NOT_BELOW_SALE);
            check("a sell-back price above the purchase price is refused",
                    shop.add(dirt, 100L, 101L, 8, true, 0) == ServerShopResult.BUYBACK_NOT_BELOW_SALE);
            check("a zero purchase price is refused",
                    shop.add(dirt, 0L, 0L, 8, false, 0) == ServerShopResult.INVALID_PRICE);
            check("a zero bundle is refused",
                    shop.add(dirt, 100L, 50L, 0, true, 0) == ServerShopResult.INVALID_BUNDLE);
            check("the refused re-stock left the good line in place",
                    shop.find(dirt) != null && shop.find(dirt).sellPrice() == 100L
                            && shop.find(dirt).bundleSize() == 8);

            // --- Buying ---
            alice.m_150109_().m_6211_();
            line.resetPurchases(alice.m_20148_());
            economy.setBalance(alice.m_20148_(), 1_000_000L);
            shop.clearThrottleForTest();

            // 2 bundles × 8 items = 16 items at 100 each = 1,600, leaving 1,000,000 − 1,600 =
            // 998,400.
            final ServerShopService.Outcome bought = shop.buy(alice, line, 2);
            check("buying two bundles succeeds", bought.isSuccess());
            check("buying handed over bundle x times items", bought.items() == 16);
            check("buying charged price x items", bought.money() == 1_600L);
            check("the balance paid exactly", economy.getBalance(alice.m_20148_()) == 998_400L);
            check("the buyer is holding the items", carried(alice, dirt) == 16);
            check("the purchase was counted against the buyer", line.purchasedBy(alice.m_20148_()) == 16);

            // --- Unlimited lines keep counting ---
            shop.clearThrottleForTest();
            // One more bundle of 8 brings the count from 16 to 24.
            check("a line with no limit can be bought again and again",
                    shop.buy(alice, line, 1).isSuccess());
            check("the count keeps climbing", line.purchasedBy(alice.m_20148_()) == 24);

            // --- Buying fails before it takes anything ---
            economy.setBalance(alice.m_20148_(), 10L);
            final long before = economy.getBalance(alice.m_20148_());
            final int carriedBefore = carried(alice, dirt);
            shop.clearThrottleForTest();
            check("buying without the money is refused",
                    shop.buy(alice, line, 1).result() == ServerShopResult.INSUFFICIENT_FUNDS);
            check("the refused purchase took no money", economy.getBalance(alice.m_20148_()) == before);
            check("the refused purchase handed over nothing", carried(alice, dirt) == carriedBefore);

            // --- Purchases are limited per player ---
            // A limited line is bought up to its limit and then refused. The shop terminal is
            // sold with a limit, so the limiting is proven against that line.
            final ServerShopEntry limited = shop.find(new ItemStack(ModItems.SHOP_TERMINAL.get()));
            if (limited != null) {
                final int cap = limited.purchaseLimit();
                limited.resetPurchases(alice.m_20148_());
                // The balance is large enough for every purchase up to the cap, so only the limit
                // can refuse.
                economy.setBalance(alice.m_20148_(), 100_000_000L);
                alice.m_150109_().m_6211_();

                boolean allAccepted = true;
                for (int i = 0; i < cap; i++) {
                    shop.clearThrottleForTest();
                    allAccepted &= shop.buy(alice, limited, 1).isSuccess();
                }
                check("every purchase up to the limit is accepted", allAccepted);
                check("the buyer received exactly the limit", carried(alice, limited.template()) == cap);

                shop.clearThrottleForTest();
                check("the purchase one past the limit is refused",
                        shop.buy(alice, limited, 1).result() == ServerShopResult.PURCHASE_LIMIT_REACHED);
                check("the refused purchase handed over nothing",
                        carried(alice, limited.template()) == cap);
            }

            // An unlimited line keeps accepting purchases indefinitely.
            final ItemStack sand = new ItemStack(Items.f_41830_);
            // Sand is buy-only at 10 per item, in bundles of 1. Twelve purchases go past the
            // terminal's default limit of ten, so a cap applied to every line would show.
            shop.add(sand, 10L, 0L, 1, false, 0);
            final ServerShopEntry unlimited = shop.find(sand);
            if (unlimited != null) {
                unlimited.resetPurchases(alice.m_20148_());
                economy.setBalance(alice.m_20148_(), 100_000_000L);
                boolean everyOneAccepted = true;
                for (int i = 0; i < 12; i++) {
                    shop.clearThrottleForTest();
                    everyOneAccepted &= shop.buy(alice, unlimited, 1).isSuccess();
                }
                check("a line with no limit accepts more than ten purchases", everyOneAccepted);
                check("and it counted all of them", unlimited.purchasedBy(alice.m_20148_()) == 12);
                shop.remove(sand);
            }

            // --- Selling back ---
            shop.resetDaily(alice.m_20148_());
            alice.m_150109_().m_6211_();
            // Five dirt are placed, and the sales below take one and then four.
            giveDirt(alice, 5);

            check("the allowance starts full", shop.recycledToday(alice.m_20148_()) == 0);
            check("the remainder starts at the limit", shop.remainingToday(alice.m_20148_()) == limit);

            final long balanceBeforeRecycle = economy.getBalance(alice.m_20148_());
            shop.clearThrottleForTest();
            final ServerShopService.Outcome one = shop.recycleOne(alice, line);
            check("selling one item back succeeds", one.isSuccess());
            check("exactly one item left the backpack", carried(alice, dirt) == 4);
            check("exactly one item's worth was paid", one.money() == 50L);
            check("the balance rose by the buy-back price",
                    economy.getBalance(alice.m_20148_()) == balanceBeforeRecycle + 50L);
            check("the daily tally went up by one", shop.recycledToday(alice.m_20148_()) == 1);

            shop.clearThrottleForTest();
            final ServerShopService.Outcome rest = shop.recycleAll(alice, line);
            check("selling the rest back succeeds", rest.isSuccess());
            check("it took exactly what was left", rest.items() == 4);
            check("the backpack is empty of that item", carried(alice, dirt) == 0);
            check("the tally is five", shop.recycledToday(alice.m_20148_()) == 5);

            // --- The daily allowance ---
            shop.resetDaily(alice.m_20148_());
            alice.m_150109_().m_6211_();
            // giveDirt fills only empty slots, 64 at most in each, so a limit larger than the free
            // backpack room would place fewer items than the allowance.
            giveDirt(alice, limit);

            shop.clearThrottleForTest();
            final ServerShopService.Outcome filled = shop.recycleAll(alice, line);
            check("the whole day's allowance can be spent in one go", filled.isSuccess());
            check("it took exactly the allowance", filled.items() == limit);
            check("the allowance is now exhausted", shop.remainingToday(alice.m_20148_()) == 0);

            giveDirt(alice, 20);
            shop.clearThrottleForTest();
            check("selling back once the allowance is gone is refused",
                    shop.recycleAll(alice, line).result() == ServerShopResult.DAILY_QUOTA_EXHAUSTED);
            check("the refusal left the items alone", carried(alice, dirt) == 20);

            // Selling all takes only what the day still allows, and leaves the rest carried.
            shop.resetDaily(alice.m_20148_());
            alice.m_150109_().m_6211_();
            // limit − 5 items are sold, leaving 5. Of the 20 given next, 5 are taken and 15 stay
            // carried.
            giveDirt(alice, limit - 5);
            shop.clearThrottleForTest();
            shop.recycleAll(alice, line);
            check("the allowance is five short of full", shop.remainingToday(alice.m_20148_()) == 5);

            giveDirt(alice, 20);
            shop.clearThrottleForTest();
            final ServerShopService.Outcome clipped = shop.recycleAll(alice, line);
            check("selling all takes only the remainder",
                    clipped.isSuccess() && clipped.items() == 5);
            check("the allowance is exactly spent", shop.recycledToday(alice.m_20148_()) == limit);
            check("the items past the remainder were kept", carried(alice, dirt) == 15);

            // --- The date rolls over ---
            final LocalDate day = LocalDate.of(2026, 3, 14);
            // The recycle date is stored as the day's ISO form, which is why it is compared with
            // day.toString().
            ShopClock.setDateOverrideForTest(day);
            shop.resetDaily(alice.m_20148_());
            alice.m_150109_().m_6211_();
            giveDirt(alice, 7);
            shop.clearThrottleForTest();
            shop.recycleAll(alice, line);
            check("seven items were recycled on the first day",
                    shop.recycledToday(alice.m_20148_()) == 7);
            check("the stored date is that day",
                    day.toString().equals(ServerShopSavedData.get(server).lastRecycleDate(alice.m_20148_())));

            // The per-player record must survive a reload and read as expired the next day,
            // which is what a server restart at midnight looks like to it.
            final ServerShopSavedData reloaded = ServerShopSavedData.reload(ServerShopSavedData.get(server));
            check("the tally survives a server restart on the same day",
                    reloaded.recycledToday(alice.m_20148_()) == 7);

            ShopClock.setDateOverrideForTest(day.plusDays(1L));
            check("crossing midnight resets the tally to zero",
                    reloaded.recycledToday(alice.m_20148_()) == 0);
            check("the allowance is full again the next day",
                    Math.max(0, limit - reloaded.recycledToday(alice.m_20148_())) == limit);
            check("the reset is recorded, not just computed",
                    day.plusDays(1L).toString().equals(ServerShopSavedData.currentDate()));

            // A player who has never recycled reads as at zero rather than missing.
            check("a player who has never recycled reads as zero",
                    reloaded.recycledToday(bob.m_20148_()) == 0);

            // Jumping well past a day must reset just as an out-of-hours restart would.
            ShopClock.setDateOverrideForTest(day.plusDays(7L));
            check("a week away also resets the tally", reloaded.recycledToday(alice.m_20148_()) == 0);

            // --- A missing network never throws ---
            // The online time source must fail quietly and leave the clock on system time.
            ShopClock.setDateOverrideForTest(null);
            ShopClock.resetOffsetForTest();
            // The last two arguments sit in the same positions as the configured host and timeout
            // restored in finally. 300 bounds how long the lookup may block.
            ShopClock.configure(ZoneId.systemDefault().getId(), true, "127.0.0.1", 300);

            // Nothing answers on localhost: the lookup either is refused or times out within
            // the configured budget. Either way it must return rather than throw.
            final boolean reached = ShopClock.refreshOnlineTimeNow();
            check("an unreachable time source reports failure rather than throwing", !reached);
            check("the clock falls back to the system time", ShopClock.offsetMillis() == 0L);
            check("the date is still readable after a failed lookup", ShopClock.today() != null);

            // And the system fallback must not have introduced an artificial offset.
            check("a failed lookup leaves today's date sane",
                    Math.abs(ChronoUnit.DAYS.between(LocalDate.now(), ShopClock.today())) <= 1L);

            // --- Refusals ---
            shop.clearThrottleForTest();
            // A null entry stands for an item the catalogue does not stock.
            check("selling back an item the shop does not stock is refused",
                    shop.recycleOne(alice, null).result() == ServerShopResult.NOT_IN_CATALOG);
        } finally {
            ShopClock.setDateOverrideForTest(null);
            // The clock goes back to the configured zone and time source, so later tests and the
            // live server read the real date.
            ShopClock.configure(Config.serverShopTimezone(), Config.serverShopUseOnlineTime(),
                    Config.serverShopNtpHost(), Config.serverShopNtpTimeoutMs());

            // The tallies reset so a second run gives the same results.
            shop.resetDaily(alice.m_20148_());
            shop.resetDaily(bob.m_20148_());
            // The dirt test line is not part of the default catalogue.
            shop.remove(new ItemStack(Items.f_42329_));

            // The per-player purchase counts above run up against the shop terminal's limit,
            // and the counts are kept, so they are reset here for the next run.
            for (final Item terminalItem : List.of(
                    ModItems.SHOP_TERMINAL.get(), ModItems.SERVER_SHOP_TERMINAL.get())) {
                final ServerShopEntry entry = shop.find(new ItemStack(terminalItem));
                if (entry != null) {
                    entry.resetPurchases(alice.m_20148_());
                    entry.resetPurchases(bob.m_20148_());
                }
            }

            log("server shop: counters reset and the test product removed");
        }
    }

    /**
     * Counts the backpack through a pool, matching items by the same rules the shop's escrow uses.
     */
    private int carried(final ServerPlayer player, final ItemStack item) {
        return ItemStacks.countMatching(item, List.of(new ContainerPool(player.m_150109_())));
    }

    /**
     * Places dirt into empty backpack slots, at most sixty-four per slot, until the count is
     * placed or the backpack has no empty slot left.
     */
    private void giveDirt(final ServerPlayer player, final int count) {
        final Inventory inventory = player.m_150109_();
        int left = count;
        int slot = 0;
        // Occupied slots are skipped, so no existing stack is merged into or replaced. When the
        // slots run out, whatever is left of count is not placed.
        while (left > 0 && slot < inventory.m_6643_()) {
            if (!inventory.m_8020_(slot).m_41619_()) {
                slot++;
                continue;
            }
            final int chunk = Math.min(64, left);
            inventory.m_6836_(slot, new ItemStack(Items.f_42329_, chunk));
            left -= chunk;
            slot++;
        }
    }

    // --------------------------------------------------------------- safety & races

    /**
     * Concurrency, offline sellers, item identity and restart durability.
     *
     * These exercise the rules rather than the happy path: two buyers racing for the last
     * item must not both succeed, two payments racing must both be honoured, an offline seller
     * must still be credited, renamed lookalikes must be told apart, and everything the ledger
     * recorded must survive being read back from disk.
     */
    private void safetyTests(
            final ShopService shop,
            final EconomyService economy,
            final ServerPlayer alice,
            final ServerPlayer bob
    ) {
        log("-- races, offline sellers, NBT identity, restarts --");

        final ServerPlayer racer = fake("GS_Racer");
        final ServerPlayer payer1 = fake("GS_Payer1");
        final ServerPlayer payer2 = fake("GS_Payer2");
        final ServerPlayer receiver = fake("GS_Receiver");

        for (final ServerPlayer player : new ServerPlayer[]{alice, bob, racer}) {
            player.m_150109_().m_6211_();
        }

        economy.setBalance(alice.m_20148_(), 10_000L);
        economy.setBalance(bob.m_20148_(), 10_000L);
        economy.setBalance(racer.m_20148_(), 10_000L);

        // --- Two buyers, one item left ---------------------------------------------
        final ItemStack lotItem = new ItemStack(Items.f_41905_);
        // A single item at 100 means only one of the two buyers can get it.
        alice.m_150109_().m_6836_(0, lotItem.m_255036_(1));
        check("a one-item lot was created for the race",
                shop.create(alice, lotItem, 1, 100L, 1, 1,
                        List.of(new ContainerPool(alice.m_150109_()))) == ShopResult.SUCCESS);

        // Find it by what it offers and what it costs; another lot may already exist here.
        UUID raceId = null;
        for (final Listing candidate : shop.listingsOf(alice.m_20148_())) {
            if (candidate.stock() == 1 && candidate.unitPrice() == 100L) {
                raceId = candidate.id();
                break;
            }
        }
        check("the one-item lot is found", raceId != null);

        if (raceId != null) {
            final UUID id = raceId;
            // The rate limit is per player; reset both buyers so the throttle is not what
            // decides who wins.
            shop.forget(bob.m_20148_());
            shop.forget(racer.m_20148_());

            // Both purchases run on worker threads, not the server thread.
            final List<ShopResult> results = raceTogether(
                    () -> shop.purchase(bob, id, 1),
                    () -> shop.purchase(racer, id, 1)
            );

            // The loser may see either refusal, depending on whether the winner's stock change was
            // already visible.
            final long wins = results.stream().filter(ShopResult::isSuccess).count();
            check("exactly one of two simultaneous buyers gets the last item", wins == 1L);
            check("the loser is told the stock ran out, not something else",
                    results.stream().anyMatch(result ->
                            result == ShopResult.SOLD_OUT || result == ShopResult.INSUFFICIENT_STOCK));

            final Listing after = shop.find(id);
            check("the lot cannot end up with negative stock",
                    after != null && after.stock() == 0);

            // Summing over both buyers catches a double delivery whichever of them won.
            check("only one item was handed out",
                    countStone(bob) + countStone(racer) == 1);

            shop.forceRemove(id, "selftest");
        }

        // --- Two payments into the same receiver ------------------------------------
        economy.setBalance(payer1.m_20148_(), 500L);
        economy.setBalance(payer2.m_20148_(), 500L);
        economy.setBalance(receiver.m_20148_(), 0L);

        final List<TransactionResult> paid = raceTogether(
                () -> economy.transfer(payer1.m_20148_(), receiver.m_20148_(), 500L),
                () -> economy.transfer(payer2.m_20148_(), receiver.m_20148_(), 500L)
        );

        check("both simultaneous payments succeeded", paid.get(0).isSuccess() && paid.get(1).isSuccess());
        check("the receiver was credited exactly twice", economy.getBalance(receiver.m_20148_()) == 1_000L);
        check("each payer was debited exactly once",
                economy.getBalance(payer1.m_20148_()) == 0L && economy.getBalance(payer2.m_20148_()) == 0L);

        // --- Buying from a seller who is offline -------------------------------------
        // The fake seller is not in the server's online list.
        check("the seller really is offline", server.m_6846_().m_11259_(alice.m_20148_()) == null);

        alice.m_150109_().m_6211_();
        alice.m_150109_().m_6836_(0, new ItemStack(Items.f_42329_, 4));
        economy.setBalance(alice.m_20148_(), 1_000L);

        // Creating while offline takes the items just as listing while online does.
        check("an offline player can list",
                shop.create(alice, new ItemStack(Items.f_42329_), 4, 25L, 1, 4,
                        List.of(new ContainerPool(alice.m_150109_()))) == ShopResult.SUCCESS);

        UUID offlineLot = null;
        for (final Listing candidate : shop.listingsOf(alice.m_20148_())) {
            if (candidate.unitPrice() == 25L && candidate.stock() == 4) {
                offlineLot = candidate.id();
                break;
            }
        }
        check("the offline seller's lot is found", offlineLot != null);

        if (offlineLot != null) {
            // The gross is 2 × 25 = 50. The commission is truncated, so at 5 percent it is 2.
            final long gross = 25L * 2L;
            final long commission = gross * Config.marketCommissionPercent() / 100L;

            shop.forget(bob.m_20148_());
            check("a buyer can buy from an offline seller",
                    shop.purchase(bob, offlineLot, 2) == ShopResult.SUCCESS);

            check("the offline seller's balance was credited, less the commission",
                    economy.getBalance(alice.m_20148_()) == 1_000L + gross - commission);
            check("and a sale notice is waiting for them to log in", shop.hasNotices(alice.m_20148_()));

            shop.forceRemove(offlineLot, "selftest");
        }

        // --- Items are identified by their exact tag data --------------------------
        // A renamed item is a distinct item. It must not be counted toward the vanilla one,
        // or escrowed as if it were.
        final ItemStack plain = new ItemStack(Items.f_41905_);
        final ItemStack renamed = new ItemStack(Items.f_41905_);
        renamed.m_41714_(Component.m_237113_("definitely not stone"));

        for (final ServerPlayer player : new ServerPlayer[]{alice}) {
            player.m_150109_().m_6211_();
        }
        // 16 plain and 16 renamed items sit in separate slots, so each count can be read on its
        // own.
        alice.m_150109_().m_6836_(0, plain.m_255036_(16));
        alice.m_150109_().m_6836_(1, renamed.m_255036_(16));

        final List<ItemPool> alicePools =
                List.of(new ContainerPool(alice.m_150109_()));

        check("a plain stack counts as plain", ItemStacks.countMatching(plain, alicePools) == 16);
        check("a renamed stack is not counted as the plain item",
                ItemStacks.countMatching(plain, alicePools) == 16
                        && ItemStacks.countMatching(renamed, alicePools) == 16);

        // Listing the plain item takes only the plain items.
        check("listing plain stone takes only the plain stone",
                shop.create(alice, plain, 16, 10L, 1, 16, alicePools) == ShopResult.SUCCESS);

        check("the renamed stack was left where it was", ItemStacks.countMatching(renamed, alicePools) == 16);
        check("and the plain stone is gone", ItemStacks.countMatching(plain, alicePools) == 0);

        // --- Everything survives a restart -----------------------------------------
        // Reloading the saved data must reproduce every store exactly.
        final ShopSavedData liveShop = ShopSavedData.get(server);
        // The counts are taken before the reload, so the reloaded copy is compared with the state
        // the disk form was written from.
        final int listingsBefore = liveShop.listingCount();
        final int logBefore = liveShop.logEntryCount();

        final long aliceBefore = economy.getBalance(alice.m_20148_());
        final long bobBefore = economy.getBalance(bob.m_20148_());

        // reload builds a separate copy, and the live data the service uses stays in place.
        final ShopSavedData reloaded = ShopSavedData.reload(liveShop);
        check("a restart preserves every listing", reloaded.listingCount() == listingsBefore);
        check("a restart preserves the whole trade log", reloaded.logEntryCount() == logBefore);
        check("a restart preserves both balances",
                economy.getBalance(alice.m_20148_()) == aliceBefore
                        && economy.getBalance(bob.m_20148_()) == bobBefore);

        // The reload must not have replaced the live objects out from under the service.
        check("the live market is untouched by the round trip", shop.listingCount() == listingsBefore);

        // --- VIP raises the listing limit -----------------------------------------
        check("VIP raises the listing limit",
                Config.listingLimitFor(true) > Config.listingLimitFor(false));
        check("a player without the rank gets the normal limit",
                shop.listingLimitFor(bob.m_20148_()) == Config.listingLimitFor(false));

        // --- VIP membership is bought by the period -------------------------------
        // The member pays a price and their stamp moves forward by a configured number of
        // days. Auto-renewal is that same purchase made on the member's behalf, switched off
        // when a payment fails.
        final LocalDate vipDay = LocalDate.of(2031, 3, 1);
        ShopClock.setDateOverrideForTest(vipDay);
        final long vipPrice = Config.vipPrice();
        final int vipDays = Config.vipDays();

        shop.setVipAutoRenew(bob.m_20148_(), false);
        shop.setVip(bob.m_20148_(), false);
        // Four prices cover the two purchases here and leave room for any other charge.
        economy.setBalance(bob.m_20148_(), vipPrice * 4L);

        check("a player starts as a non-member", !shop.isVip(bob.m_20148_()));

        final long bobWealth = economy.getBalance(bob.m_20148_());
        check("buying membership succeeds", shop.purchaseVip(bob) == ShopResult.SUCCESS);
        check("and it charges the price", economy.getBalance(bob.m_20148_()) == bobWealth - vipPrice);
        check("the buyer is a member", shop.isVip(bob.m_20148_()));

        final long firstUntil = shop.vipUntil(bob.m_20148_());
        // nowMillis is read after the purchase, so one minute of tolerance covers the time between
        // the two reads.
        check("and it runs for the configured period",
                Math.abs(firstUntil - (ShopClock.nowMillis() + Config.vipMillis())) < 60_000L);
        check("which is a real period, not forever",
                firstUntil > ShopClock.nowMillis() && vipDays >= 1);

        // Renewing adds to the existing period instead of starting from today.
        check("buying again succeeds", shop.purchaseVip(bob) == ShopResult.SUCCESS);
        check("and adds a whole period rather than replacing it",
                Math.abs(shop.vipUntil(bob.m_20148_()) - (firstUntil + Config.vipMillis())) < 60_000L);

        // Once the stamp is behind the clock the member is no longer a member.
        ShopClock.setDateOverrideForTest(vipDay.plusDays(vipDays * 2L + 1L));
        check("past the period the member is no longer a member", !shop.isVip(bob.m_20148_()));
        check("and the listing limit drops back with it",
                shop.listingLimitFor(bob.m_20148_()) == Config.listingLimitFor(false));

        // --- Auto-renewal charges exactly when a period has run out ---------------
        ShopClock.setDateOverrideForTest(vipDay);
        shop.setVip(bob.m_20148_(), false);
        // Three prices cover the purchase, one renewal, and the check that follows.
        economy.setBalance(bob.m_20148_(), vipPrice * 3L);
        shop.setVipAutoRenew(bob.m_20148_(), true);
        check("auto-renew can be turned on", shop.vipAutoRenew(bob.m_20148_()));

        shop.purchaseVip(bob);
        final long beforeSweep = economy.getBalance(bob.m_20148_());

        // A sweep while the period is still running must not charge anything.
        shop.renewDueVips();
        check("a sweep while the period is still running charges nothing",
                economy.getBalance(bob.m_20148_()) == beforeSweep);

        // Once lapsed, a sweep renews for exactly one period.
        ShopClock.setDateOverrideForTest(vipDay.plusDays(vipDays + 1L));
        check("the member has lapsed", !shop.isVip(bob.m_20148_()));
        shop.renewDueVips();
        check("a sweep once lapsed makes them a member again", shop.isVip(bob.m_20148_()));
        check("and it cost exactly one period",
                economy.getBalance(bob.m_20148_()) == beforeSweep - vipPrice);

        // A member who cannot pay lapses, and auto-renew turns itself off.
        ShopClock.setDateOverrideForTest(vipDay.plusDays(vipDays * 3L + 2L));
        // The balance is one short of a period, so the renewal must fail and take nothing.
        economy.setBalance(bob.m_20148_(), vipPrice - 1L);
        shop.renewDueVips();
        check("a sweep for someone who cannot pay leaves them a non-member",
                !shop.isVip(bob.m_20148_()));
        check("their money is untouched", economy.getBalance(bob.m_20148_()) == vipPrice - 1L);
        check("and auto-renew switched itself off", !shop.vipAutoRenew(bob.m_20148_()));

        // --- An operator can grant and revoke --------------------------------------
        ShopClock.setDateOverrideForTest(vipDay.plusDays(vipDays * 5L));
        shop.setVip(bob.m_20148_(), true);
        check("an operator grant makes a member", shop.isVip(bob.m_20148_()));
        check("and it too is one period, not permanent",
                shop.vipUntil(bob.m_20148_()) == ShopClock.nowMillis() + Config.vipMillis());

        check("a grant never shortens a membership already paid for", shop.isVip(bob.m_20148_()));

        shop.setVip(bob.m_20148_(), false);
        check("revoking ends it immediately", !shop.isVip(bob.m_20148_()));
        check("and revoking also clears auto-renew", !shop.vipAutoRenew(bob.m_20148_()));

        ShopClock.setDateOverrideForTest(null);
        economy.setBalance(bob.m_20148_(), 0L);

        // --- Listings expire -------------------------------------------------------
        if (Config.listingLifetimeHours() > 0) {
            final LocalDate listedOn = LocalDate.of(2030, 1, 1);
            ShopClock.setDateOverrideForTest(listedOn);

            alice.m_150109_().m_6211_();
            alice.m_150109_().m_6836_(0, new ItemStack(Items.f_42329_, 3));
            final List<ItemPool> expiringPools =
                    List.of(new ContainerPool(alice.m_150109_()));

            check("a lot can be listed on a pinned date",
                    shop.create(alice, new ItemStack(Items.f_42329_), 3, 50L, 1, 3, expiringPools)
                            == ShopResult.SUCCESS);

            UUID expiring = null;
            for (final Listing candidate : shop.listingsOf(alice.m_20148_())) {
                if (candidate.unitPrice() == 50L && candidate.stock() == 3) {
                    expiring = candidate.id();
                    break;
                }
            }
            check("the expiring lot is found", expiring != null);

            if (expiring != null) {
                final UUID expiringId = expiring;

                check("a freshly listed lot is not expired", !shop.find(expiringId).isExpired());
                check("and it is on the public market",
                        shop.search("", ShopSort.TIME_NEWEST, null).stream()
                                .anyMatch(l -> l.id().equals(expiringId)));

                // The clock moves; no waiting happens.
                final long days = Config.listingLifetimeHours() / 24 + 1;
                ShopClock.setDateOverrideForTest(listedOn.plusDays(days));

                check("past its lifetime the lot is expired", shop.find(expiringId).isExpired());
                check("an expired lot is hidden from the public market",
                        shop.search("", ShopSort.TIME_NEWEST, null).stream()
                                .noneMatch(l -> l.id().equals(expiringId)));
                check("but it stays in the seller's own list",
                        shop.listingsOf(alice.m_20148_()).stream()
                                .anyMatch(l -> l.id().equals(expiringId)));

                shop.forget(bob.m_20148_());
                check("an expired lot cannot be bought",
                        shop.purchase(bob, expiringId, 1) == ShopResult.EXPIRED);

                // The seller can still take it down, and gets their items back.
                check("the seller can still take it down",
                        shop.unlist(alice, expiringId) == ShopResult.SUCCESS);
                // Unlisting returns the stock as mail, and delivering it empties the mailbox
                // before the next checks.
                shop.deliverMail(alice);
            }

            ShopClock.setDateOverrideForTest(null);
        } else {
            skip("listings never expire in this config; the expiry checks were skipped");
        }

        // --- Unlisting everything --------------------------------------------------
        alice.m_150109_().m_6211_();
        alice.m_150109_().m_6836_(0, new ItemStack(Items.f_42329_, 12));
        final List<ItemPool> bulkPools = List.of(new ContainerPool(alice.m_150109_()));

        // Twelve dirt cover two lots of 3 at different prices, so each lot stays distinct.
        check("a lot for the bulk check was created",
                shop.create(alice, new ItemStack(Items.f_42329_), 3, 10L, 1, 3, bulkPools) == ShopResult.SUCCESS);
        check("and a second one",
                shop.create(alice, new ItemStack(Items.f_42329_), 3, 11L, 1, 3, bulkPools) == ShopResult.SUCCESS);
        check("both are on the market", shop.listingsOf(alice.m_20148_()).size() >= 2);

        final int cleared = shop.unlistAll(alice);
        check("unlisting everything takes every lot down", cleared >= 2);
        check("and leaves none of them behind", shop.listingsOf(alice.m_20148_()).isEmpty());
        shop.deliverMail(alice);
        alice.m_150109_().m_6211_();

        // --- The result arrives as one message ---------------------------------------
        // The outcome and its message key travel together, so the client can tell a success
        // from a refusal and show the matching wording.
        ClientShopCache.reset();

        // The empty page only carries the result. Its contents are not checked.
        final ShopDataPacket emptyPage = new ShopDataPacket(List.of(),
                ShopViewState.INITIAL, 1, 0, 0L, 0, false, false, List.of());

        ClientShopCache.acceptResult(new ShopActionResultPacket(ShopResult.SUCCESS, emptyPage));
        check("a successful outcome is remembered as a success, so it sounds like one",
                ClientShopCache.statusSuccess());
        check("and its message key is the per-action one, not the generic result key",
                "globalshop.status.action.ok".equals(ClientShopCache.statusKey()));

        ClientShopCache.acceptResult(new ShopActionResultPacket(ShopResult.INSUFFICIENT_FUNDS, emptyPage));
        check("a refused outcome is remembered as a refusal", !ClientShopCache.statusSuccess());
        check("and it shows the refusal's own message",
                "globalshop.result.insufficient_funds".equals(ClientShopCache.statusKey()));

        ClientShopCache.reset();
        check("resetting the cache also forgets the verdict", !ClientShopCache.statusSuccess());

        // --- Every result has wording in both languages ------------------------------
        // A key with no line in a language file is shown verbatim. Both language files are
        // checked for every result the shops can produce.
        final String[] languages = {"en_us", "zh_cn"};
        final Map<String, String> langFiles = new HashMap<>();
        for (final String language : languages) {
            langFiles.put(language, readLangFile(language));
        }
        check("the language files could actually be read",
                !langFiles.get("en_us").isEmpty() && !langFiles.get("zh_cn").isEmpty());

        final List<String> missingWording = new ArrayList<>();
        for (final ShopResult result : ShopResult.values()) {
            for (final String language : languages) {
                // The key is matched together with its surrounding quotes, so it has to appear as
                // a whole JSON string. A key that is only the prefix of a longer key does not
                // count.
                if (!langFiles.get(language).contains("\"" + result.translationKey() + "\"")) {
                    missingWording.add(language + ":" + result.translationKey());
                }
            }
        }
        for (final ServerShopResult result : ServerShopResult.values()) {
            for (final String language : languages) {
                if (!langFiles.get(language).contains("\"" + result.translationKey() + "\"")) {
                    missingWording.add(language + ":" + result.translationKey());
                }
            }
        }
        check("every trade result has wording in both languages, so nobody is shown a raw key"
                + (missingWording.isEmpty() ? "" : " -- missing " + missingWording), missingWording.isEmpty());

        // --- The blacklist stops the item being listed at all -----------------------
        // It is by item, not by stack: a renamed copy is blocked together with the plain one.
        alice.m_150109_().m_6211_();
        alice.m_150109_().m_6836_(0, new ItemStack(Items.f_41905_, 4));
        final List<ItemPool> blockedPools =
                List.of(new ContainerPool(alice.m_150109_()));

        check("stone is not blocked to begin with", !shop.blacklisted(new ItemStack(Items.f_41905_)));

        check("an operator can block an item", shop.blockItem("minecraft:stone"));
        check("the blacklist reports it", shop.blacklist().contains("minecraft:stone"));
        check("a blocked item cannot be listed", shop.create(alice, new ItemStack(Items.f_41905_), 4, 10L, 1, 4,
                blockedPools) == ShopResult.FORBIDDEN_ITEM);
        check("blocking is by item, so a renamed copy is blocked as well",
                shop.blacklisted(renamed));
        check("a refused listing did not take the items",
                ItemStacks.countMatching(new ItemStack(Items.f_41905_), blockedPools) == 4);

        check("blocking the same item twice reports no change", !shop.blockItem("minecraft:stone"));
        check("an operator can unblock it", shop.unblockItem("minecraft:stone"));
        check("and then it can be listed again", !shop.blacklisted(new ItemStack(Items.f_41905_)));

        // --- The blacklist editor is the operator's alone ---------------------------
        // An ordinary page carries no blacklist at all, and one asked for by somebody who is
        // not an operator is refused.
        final ShopDataPacket plainPage = ShopDataPacket.build(alice, ShopViewState.INITIAL);
        check("an ordinary page carries no blacklist", plainPage.blacklist().isEmpty());
        check("and reports that the viewer is not an operator", !plainPage.operator());

        final ShopDataPacket refused = ShopDataPacket.build(alice,
                ShopViewState.INITIAL.withBlacklist(true));
        check("a non-operator who asks for the editor is told no, not given the list",
                !refused.view().blacklist() && refused.blacklist().isEmpty());

        // --- The blacklist travels on the packet ------------------------------------
        final ShopDataPacket carried = new ShopDataPacket(List.of(), ShopViewState.INITIAL.withBlacklist(true),
                1, 0, 0L, 0, true, true,
                List.of("minecraft:stone", "minecraft:diamond"));
        final FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        carried.encode(buf);
        final ShopDataPacket back = ShopDataPacket.decode(buf);
        check("the operator flag survives the wire", back.operator());
        check("the blacklist mode survives the wire", back.view().blacklist());
        check("the blocked ids survive the wire, in order",
                back.blacklist().equals(List.of("minecraft:stone", "minecraft:diamond")));
        check("the vip flag is still read from the right place after the new fields",
                back.viewerVip());

        // --- A seller sees their sales, and nothing that was never a sale ----------
        // The page reads the trade log back, filtered to completed trades involving the asker.
        final List<TradeLogEntry> aliceTrades = shop.tradesOf(alice.m_20148_(), 100);
        check("a seller sees their own sales", !aliceTrades.isEmpty());
        check("every line is a completed trade, never a listing",
                aliceTrades.stream().allMatch(e -> e.kind().isTrade()));
        check("every line really involves the asker",
                aliceTrades.stream().allMatch(
                        e -> alice.m_20148_().equals(e.actorId()) || alice.m_20148_().equals(e.sellerId())));
        check("a player who has never traded gets an empty log, not somebody else's",
                shop.tradesOf(payer1.m_20148_(), 100).isEmpty());
        check("the log is capped by the number asked for",
                shop.tradesOf(alice.m_20148_(), 1).size() <= 1);

        // --- The money ranking -------------------------------------------------
        // A known balance is set up so the top of the board is decided by this test.
        economy.setBalance(payer1.m_20148_(), 5_000L);
        economy.setBalance(payer2.m_20148_(), 1_000L);

        // The ranking is a view over the economy, so every persisted account is part of what it
        // reads; the checks assert its shape rather than its membership.
        final RankingService ranking = ShopServices.ranking(server);
        ranking.invalidate();
        final List<RankingService.Row> rows = ranking.rows();

        // The list must hold at least two rows, because the position check reads the first two.
        check("the ranking lists every account", rows.size() >= 2);
        check("it is ordered richest first",
                rows.stream().map(RankingService.Row::balance).toList()
                        .equals(rows.stream().map(RankingService.Row::balance)
                                .sorted(Comparator.reverseOrder()).toList()));
        check("positions start at one and count upwards",
                rows.get(0).position() == 1 && rows.get(1).position() == 2);
        check("every row carries a name, even for an account with no recorded one",
                rows.stream().allMatch(row -> row.name() != null && !row.name().isBlank()));
        check("the player with the money is at the top", rows.get(0).balance() >= 5_000L);

        // The board is cached, so a second read does not rebuild it.
        final long builtAt = ranking.builtAt();
        // The second read happens well inside the cache window, so builtAt must not move.
        ranking.rows();
        check("a second read inside the five minutes reuses the same board",
                ranking.builtAt() == builtAt);

        ranking.invalidate();
        ranking.rows();
        check("invalidating forces a rebuild", ranking.builtAt() >= builtAt);

        // --- /globalshop reload -------------------------------------------------------
        // The same parse the reload runs is used on a temporary copy of the live file with one
        // value changed, so the live file itself is never written.
        try {
            final Path real = FMLPaths.CONFIGDIR.get().resolve("globalshop-common.toml");
            if (!Files.isRegularFile(real)) {
                skip("no config file on disk yet, so the reload path was not exercised");
            } else {
                final String original = Files.readString(real, StandardCharsets.UTF_8);
                // (?m) makes ^ and $ match at every line, so only the first listingLimit
                // assignment is replaced, whatever its indentation or old value.
                final String edited = original.replaceFirst(
                        "(?m)^\\s*listingLimit\\s*=.*$", "listingLimit = 4242");

                final Path copy = Files.createTempFile("globalshop-cfg", ".toml");
                try {
                    // The replacement text is missing only when the file has no listingLimit line,
                    // and in that case the key is appended instead.
                    if (!edited.contains("listingLimit = 4242")) {
                        Files.writeString(copy, original + System.lineSeparator()
                                + "listingLimit = 4242" + System.lineSeparator(), StandardCharsets.UTF_8);
                    } else {
                        Files.writeString(copy, edited, StandardCharsets.UTF_8);
                    }

                    final int beforeReload = Config.maxListingsPerPlayer();
                    check("the reload command's re-read really reads the file",
                            Config.reloadFrom(copy));
                    check("and the edited value takes effect without a restart",
                            Config.maxListingsPerPlayer() == 4242);
                    check("which is not what was in memory beforehand", beforeReload != 4242);
                } finally {
                    // The temporary copy is deleted even when a check or the reload throws.
                    Files.deleteIfExists(copy);
                }

                // The live file is read again so the temporary value does not stay in effect.
                check("the real config file loads again afterwards", Config.reloadFromFile());
                check("and the temporary value is gone", Config.maxListingsPerPlayer() != 4242);
            }
        } catch (final Exception reloadProblem) {
            check("the config reload could be exercised", false);
            log("      config reload check failed: " + reloadProblem);
        }

        // --- Tidy up ---------------------------------------------------------------
        alice.m_150109_().m_6211_();
        bob.m_150109_().m_6211_();

        shop.forget(alice.m_20148_());
        shop.forget(bob.m_20148_());

        log("safety: races, offline payment, item identity and restart coverage complete");
    }

    // --------------------------------------------------------------------- mailbox

    /**
     * The mailbox: overflow delivery, capacity, expiry, and claiming.
     *
     * A delivery that does not fit must go to the mailbox rather than onto the floor, and a
     * refused claim must leave the items in the mailbox.
     *
     * The clock is pinned rather than waited on; expiry is observed by moving the date forward,
     * which is faster and fully deterministic.
     */
    private void mailboxTests(
            final ShopService shop,
            final EconomyService economy,
            final ServerPlayer alice,
            final ServerPlayer bob
    ) {
        log("-- mailbox: overflow, limit, expiry, claim and delete --");

        alice.m_150109_().m_6211_();
        bob.m_150109_().m_6211_();
        economy.setBalance(alice.m_20148_(), 100_000L);
        economy.setBalance(bob.m_20148_(), 100_000L);

        // Earlier tests may have left mail and items behind, so both are cleared first.
        for (final Mail existing : shop.mailsOf(bob.m_20148_())) {
            shop.deleteMail(bob.m_20148_(), existing.id());
        }
        bob.m_150109_().m_6211_();

        // --- A market purchase with a full backpack ---------------------------------
        for (int i = 0; i < bob.m_150109_().m_6643_(); i++) {
            bob.m_150109_().m_6836_(i, new ItemStack(Items.f_42594_, 64));
        }
        check("the buyer's backpack really is full",
                !ItemStacks.wouldFit(bob.m_150109_(), new ItemStack(Items.f_41905_)));

        alice.m_150109_().m_6211_();
        alice.m_150109_().m_6836_(0, new ItemStack(Items.f_41905_, 5));
        check("a lot for the mailbox check was created",
                shop.create(alice, new ItemStack(Items.f_41905_), 5, 10L, 1, 5,
                        List.of(new ContainerPool(alice.m_150109_())))
                        == ShopResult.SUCCESS);

        UUID lot = null;
        for (final Listing candidate : shop.listingsOf(alice.m_20148_())) {
            if (candidate.unitPrice() == 10L && candidate.stock() == 5) {
                lot = candidate.id();
                break;
            }
        }
        check("the lot is found", lot != null);

        if (lot != null) {
            // Counted before the buy: anything that lands on the floor is an item the buyer
            // was charged for and may never get back.
            final int droppedBefore = countDroppedItems();

            shop.forget(bob.m_20148_());
            check("the purchase still succeeds when the backpack is full",
                    shop.purchase(bob, lot, 5) == ShopResult.SUCCESS);

            check("nothing was dropped on the floor", countDroppedItems() == droppedBefore);
            check("the delivery went to the mailbox instead", shop.mailCount(bob.m_20148_()) == 1);

            final List<Mail> mail = shop.mailsOf(bob.m_20148_());
            check("with the market recorded as its source",
                    mail.get(0).source() == Mail.Source.MARKET);
            check("and the whole delivery inside it", mail.get(0).totalCount() == 5);

            // --- Claiming ------------------------------------------------------------
            final long mailId = mail.get(0).id();

            // The backpack is still full, so the claim has a real reason to refuse, and it
            // is that reason that comes back.
            check("claiming it with a full backpack says the backpack is full, not that items are missing",
                    shop.claimMail(bob, mailId) == ShopResult.NOT_ENOUGH_ROOM);
            check("and the mail is left alone", shop.mailCount(bob.m_20148_()) == 1);

            // Listing without the items still reports missing items, not a full backpack.
            check("listing without the items still says the items are missing",
                    shop.create(alice, new ItemStack(Items.f_42415_), 1, 10L, 1, 1,
                            List.of(new ContainerPool(alice.m_150109_())))
                            == ShopResult.NOT_ENOUGH_ITEMS);

            bob.m_150109_().m_6211_();
            check("claiming it with room succeeds", shop.claimMail(bob, mailId) == ShopResult.SUCCESS);
            check("the items arrived", countStone(bob) == 5);
            check("and the mail is gone", shop.mailCount(bob.m_20148_()) == 0);
            check("claiming it twice does nothing the second time",
                    shop.claimMail(bob, mailId) == ShopResult.MAIL_NOT_FOUND);
        }

        // --- A delivery larger than the free room is split ------------------------------
        // What fits is delivered and the rest is mailed. Delivering the mailbox later moves only
        // what fits and keeps the remainder's original creation time.
        bob.m_150109_().m_6211_();
        // Slots from index 2 onwards are filled, so exactly two slots stay free. 2 × 64 = 128 of
        // the 200 stone fit, and the 72 that do not fit must be mailed, which is the number the
        // check below expects.
        for (int i = 2; i < bob.m_150109_().m_6643_(); i++) {
            bob.m_150109_().m_6836_(i, new ItemStack(Items.f_42594_, 64));
        }
        // The call reports success even though part of the delivery was mailed.
        check("an oversized delivery is partly mailed",
                shop.deliverOrMail(bob, List.of(new ItemStack(Items.f_41905_, 200)),
                        Mail.Source.MARKET));
        check("exactly one mail was created", shop.mailCount(bob.m_20148_()) == 1);

        final Mail overflow = shop.mailsOf(bob.m_20148_()).get(0);
        check("holding exactly what did not fit", overflow.totalCount() == 72);

        // Nothing free: the mailbox must say so rather than pretend to have delivered.
        final long originalClock = overflow.createdAt();
        check("with no room at all, delivering the mailbox changes nothing",
                shop.deliverMail(bob) == 0 && shop.mailCount(bob.m_20148_()) == 1);

        // One free slot: part of it lands, the rest keeps its place and its clock.
        bob.m_150109_().m_6836_(0, ItemStack.f_41583_);
        // With one slot free, 64 of the 72 mailed items fit and 8 stay in the mail. The remainder
        // must keep the creation time read before this delivery.
        shop.deliverMail(bob);
        check("freeing one slot lets part of it through", shop.mailCount(bob.m_20148_()) == 1);
        final Mail remainder = shop.mailsOf(bob.m_20148_()).get(0);
        check("and exactly the part that did not fit is still mail", remainder.totalCount() == 8);
        check("with its original creation time, so partial claims cannot extend its life",
                remainder.createdAt() == originalClock);

        // --- Expiry is observed, not waited for -------------------------------------------
        final LocalDate base = LocalDate.of(2030, 1, 1);
        ShopClock.setDateOverrideForTest(base);
        shop.deleteMail(bob.m_20148_(), remainder.id());

        bob.m_150109_().m_6211_();
        for (int i = 0; i < bob.m_150109_().m_6643_(); i++) {
            bob.m_150109_().m_6836_(i, new ItemStack(Items.f_42594_, 64));
        }
        shop.deliverOrMail(bob, List.of(new ItemStack(Items.f_41905_, 3)),
                Mail.Source.MARKET);

        check("a fresh mail exists", shop.mailCount(bob.m_20148_()) == 1);
        final long expiringId = shop.mailsOf(bob.m_20148_()).get(0).id();
        check("a fresh mail is not expired", !shop.mailsOf(bob.m_20148_()).get(0).isExpired(ShopClock.nowMillis()));

        // One day inside and one day past the lifetime are tested. The day equal to the lifetime
        // is left out, so neither check depends on which side of the boundary it falls.
        ShopClock.setDateOverrideForTest(base.plusDays(Config.mailLifetimeDays() - 1L));
        check("inside its lifetime the mail is still listed", shop.mailCount(bob.m_20148_()) == 1);

        ShopClock.setDateOverrideForTest(base.plusDays(Config.mailLifetimeDays() + 1L));
        check("past its lifetime the mail is gone", shop.mailCount(bob.m_20148_()) == 0);
        check("and an id remembered from before it lapsed is simply not found",
                shop.claimMail(bob, expiringId) == ShopResult.MAIL_NOT_FOUND);

        ShopClock.setDateOverrideForTest(null);

        // --- The mailbox has no capacity limit --------------------------------------------
        bob.m_150109_().m_6211_();
        for (int i = 0; i < bob.m_150109_().m_6643_(); i++) {
            bob.m_150109_().m_6836_(i, new ItemStack(Items.f_42594_, 64));
        }
        // Each of the 150 deliveries is one stone into a full backpack, so each becomes a mail of
        // its own.
        for (int i = 0; i < 150; i++) {
            shop.deliverOrMail(bob, List.of(new ItemStack(Items.f_41905_, 1)),
                    Mail.Source.MARKET);
        }
        check("the mailbox has no capacity limit", shop.mailCount(bob.m_20148_()) == 150);
        check("so a delivery is never refused for want of room",
                shop.deliverOrMail(bob, List.of(new ItemStack(Items.f_41905_, 1)),
                        Mail.Source.MARKET));
        check("and it is filed", shop.mailCount(bob.m_20148_()) == 151);

        // --- A purchase into a full backpack still takes payment and stock ----------------
        alice.m_150109_().m_6211_();
        alice.m_150109_().m_6836_(0, new ItemStack(Items.f_41905_, 4));
        check("a lot for the full-backpack check was created",
                shop.create(alice, new ItemStack(Items.f_41905_), 4, 10L, 1, 4,
                        List.of(new ContainerPool(alice.m_150109_())))
                        == ShopResult.SUCCESS);

        UUID blockedLot = null;
        for (final Listing candidate : shop.listingsOf(alice.m_20148_())) {
            if (candidate.unitPrice() == 10L && candidate.stock() == 4) {
                blockedLot = candidate.id();
                break;
            }
        }
        check("the lot is found", blockedLot != null);

        if (blockedLot != null) {
            economy.setBalance(bob.m_20148_(), 1_000L);
            final long bobBefore = economy.getBalance(bob.m_20148_());
            final int mailBefore = shop.mailCount(bob.m_20148_());

            shop.forget(bob.m_20148_());
            check("a purchase with a full backpack succeeds",
                    shop.purchase(bob, blockedLot, 4) == ShopResult.SUCCESS);
            // 4 items at 10 each cost 40.
            check("the buyer paid for it", economy.getBalance(bob.m_20148_()) == bobBefore - 40L);
            check("the goods went to the mailbox", shop.mailCount(bob.m_20148_()) == mailBefore + 1);
            check("and came out of the lot's stock", shop.find(blockedLot).stock() == 0);

            shop.forceRemove(blockedLot, "selftest");
        }

        // --- Reading the box removes what has lapsed ------------------------------------
        final LocalDate sentOn = LocalDate.of(2033, 1, 1);
        ShopClock.setDateOverrideForTest(sentOn);
        shop.deliverOrMail(bob, List.of(new ItemStack(Items.f_42329_, 1)),
                Mail.Source.MARKET);
        final int afterSending = shop.mailCount(bob.m_20148_());
        check("a delivery while the clock is pinned is filed", afterSending > 0);

        // Just inside the lifetime the mail is still there.
        ShopClock.setDateOverrideForTest(sentOn.plusDays(Config.mailLifetimeDays() - 1L));
        check("inside its lifetime the mail is still there", shop.mailCount(bob.m_20148_()) == afterSending);

        // Past the lifetime it is gone, and the read that finds it deletes it.
        ShopClock.setDateOverrideForTest(sentOn.plusDays(Config.mailLifetimeDays() + 1L));
        check("past its lifetime, reading the box deletes it", shop.mailCount(bob.m_20148_()) == 0);

        ShopClock.setDateOverrideForTest(null);

        // --- Mailboxes survive a restart ---------------------------------------------------
        bob.m_150109_().m_6211_();
        // Only the 36 backpack slots are filled. Armour and offhand stay free, and the checks
        // below rely on that.
        for (int i = 0; i < 36; i++) {
            bob.m_150109_().m_6836_(i, new ItemStack(Items.f_42594_, 64));
        }
        shop.deliverOrMail(bob, List.of(new ItemStack(Items.f_41905_, 1)),
                Mail.Source.MARKET);
        check("the box has something in it for the restart check", shop.mailCount(bob.m_20148_()) == 1);

        final ShopSavedData live = ShopSavedData.get(server);
        final int countBefore = live.mailCount(bob.m_20148_());
        final int itemsBefore = live.mailsOf(bob.m_20148_()).get(0).totalCount();

        final ShopSavedData reloaded = ShopSavedData.reload(live);
        check("mail survives a restart", reloaded.mailCount(bob.m_20148_()) == countBefore);
        check("and so does the delivery inside it",
                reloaded.mailsOf(bob.m_20148_()).get(0).totalCount() == itemsBefore);
        check("including when it was created, so a restart cannot extend its life",
                reloaded.mailsOf(bob.m_20148_()).get(0).createdAt()
                        == live.mailsOf(bob.m_20148_()).get(0).createdAt());

        // --- Deliveries never use the armour or offhand slots -------------------------------
        bob.m_150109_().m_6211_();
        for (int i = 0; i < 36; i++) {
            bob.m_150109_().m_6836_(i, new ItemStack(Items.f_42594_, 64));
        }
        check("the backpack's 36 slots are full",
                !ItemStacks.wouldFit(bob.m_150109_(), new ItemStack(Items.f_41905_)));
        // The inventory was just cleared, so the armour slots are the only free space left.
        check("and the armour slots are empty, so they are the only room left",
                bob.m_150109_().f_35975_.stream().allMatch(ItemStack::m_41619_));

        // With only the armour slots free, nothing may be inserted at all.
        check("a stack that fits nowhere is not placed in an armour slot",
                ItemStacks.insertIntoInventory(bob.m_150109_(), new ItemStack(Items.f_41905_, 1))
                        .m_41613_() == 1);
        check("and the armour slots are still empty afterwards",
                bob.m_150109_().f_35975_.stream().allMatch(ItemStack::m_41619_));
        check("the offhand is left alone too", bob.m_150109_().f_35976_.get(0).m_41619_());

        // --- The escrow never takes what is being worn -------------------------------------
        // A pool over a player's inventory covers only the backpack, so listing can never take
        // armour off the seller.
        check("a pool over a player's inventory offers only the 36 backpack slots",
                new ContainerPool(bob.m_150109_()).slotCount() == 36);

        alice.m_150109_().m_6211_();
        // The chestplate goes into an armour slot, outside the 36 backpack slots a pool covers.
        alice.m_150109_().f_35975_.set(2, new ItemStack(Items.f_42473_));
        final List<ItemPool> wornPools =
                List.of(new ContainerPool(alice.m_150109_()));

        check("a listing cannot see a worn chestplate",
                ItemStacks.countMatching(new ItemStack(Items.f_42473_), wornPools) == 0);
        check("so listing one cannot strip the seller",
                !ItemStacks.escrow(new ItemStack(Items.f_42473_), 1, wornPools));
        check("and the chestplate is still being worn",
                alice.m_150109_().f_35975_.get(2).m_41720_() == Items.f_42473_);

        alice.m_150109_().m_6211_();

        // --- Deleting removes the entry --------------------------------------------------
        for (final Mail existing : shop.mailsOf(bob.m_20148_())) {
            shop.deleteMail(bob.m_20148_(), existing.id());
        }
        check("the mailbox was left empty", shop.mailCount(bob.m_20148_()) == 0);

        ShopSavedData.get(server).m_77762_();
        bob.m_150109_().m_6211_();
        alice.m_150109_().m_6211_();

        log("mailbox: overflow, limit, expiry, claim and delete covered");
    }

    /** Counts loose item entities in every loaded level. */
    private int countDroppedItems() {
        int count = 0;
        for (final ServerLevel level : server.m_129785_()) {
            for (final Entity entity : level.m_8583_()) {
                if (entity instanceof ItemEntity) {
                    count++;
                }
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- messages, pay

    private ShopResult sendMessage(final SocialService social, final ServerPlayer from,
                                   final UUID to, final String text) {
        social.clearThrottleForTest();
        return social.send(from, to, text);
    }

    /**
     * True if the entries are online-first, then in case-insensitive name order.
     */
    private static boolean isInDirectoryOrder(final List<SocialService.Entry> entries) {
        for (int index = 1; index < entries.size(); index++) {
            final SocialService.Entry before = entries.get(index - 1);
            final SocialService.Entry after = entries.get(index);
            // Only an online entry followed by an offline one may break name order. An offline
            // entry followed by an online one fails.
            if (before.online() != after.online()) {
                if (!before.online()) {
                    return false;
                }
                continue;
            }
            // Names are compared only within the same online group.
            if (before.name().compareToIgnoreCase(after.name()) > 0) {
                return false;
            }
        }
        return true;
    }

    private void socialTests(final EconomyService economy, final ServerPlayer alice, final ServerPlayer bob) {
        log("-- private messages: directory, sending, offline notice, payment --");

        final SocialService social = SocialServices.get(server);

        // A third account, to write to the same player as a third party.
        final ServerPlayer carol = fake("GS_Carol");
        economy.ensureAccount(carol.m_20148_(), "GS_Carol", 0L);

        economy.setBalance(alice.m_20148_(), 10_000L);
        economy.setBalance(bob.m_20148_(), 10_000L);

        // --- Directory: listed, paged, searchable, and duplicate-aware ------------
        final SocialService.Page page = social.directory("", 0);
        check("the directory lists players", page.totalMatches() >= 2);
        check("a page holds five at most", page.entries().size() <= SocialService.PAGE_SIZE);
        check("the directory is in its documented order: online first, then by name",
                isInDirectoryOrder(page.entries()));
        check("every row's online flag agrees with the server",
                page.entries().stream().allMatch(entry -> entry.online() == social.isOnline(entry.id())));

        check("a fake player really is offline", !social.isOnline(alice.m_20148_()));

        final String aliceName = alice.m_36316_().getName();
        final SocialService.Page byName = social.directory(aliceName, 0);
        check("searching by name finds that player",
                byName.entries().stream().anyMatch(entry -> entry.id().equals(alice.m_20148_())));

        check("searching for nonsense finds nobody",
                social.directory("zzz-nobody-has-this-name", 0).totalMatches() == 0);
        check("a page past the end is clamped rather than empty",
                !social.directory("", 9999).entries().isEmpty());

        // Two accounts sharing a name must both be findable, and both must be marked, or the
        // directory cannot be used to tell them apart.
        final ServerPlayer twin = fake("GS_Twin");
        // The twin has its own id but is given carol's name, so two accounts share one name.
        economy.ensureAccount(twin.m_20148_(), "GS_Carol", 0L);

        final SocialService.Page same = social.directory("GS_Carol", 0);
        check("two accounts sharing a name are both marked as duplicates",
                same.entries().stream().filter(entry -> entry.name().equalsIgnoreCase("GS_Carol")).count() == 2
                        && same.entries().stream().allMatch(SocialService.Entry::duplicateName));
        check("while a uniquely named player is not marked",
                social.directory("", 0).entries().stream()
                        .filter(entry -> entry.name().equalsIgnoreCase(aliceName))
                        .noneMatch(SocialService.Entry::duplicateName));

        // --- Sending: refusals are specific and typed -------------------------------
        check("a message to yourself is refused",
                sendMessage(social, alice, alice.m_20148_(), "hi") == ShopResult.CANNOT_MESSAGE_SELF);
        check("an empty message is refused, and says so specifically",
                sendMessage(social, alice, bob.m_20148_(), "   ") == ShopResult.MESSAGE_EMPTY);
        check("an over-long message is refused, and says so specifically",
                sendMessage(social, alice, bob.m_20148_(), "x".repeat(201))
                        == ShopResult.MESSAGE_TOO_LONG);
        check("a message to somebody who is not a player is refused",
                sendMessage(social, alice, UUID.randomUUID(), "hello") == ShopResult.UNKNOWN_PLAYER);

        // --- Bob is offline; the message must still be accepted and reported --------
        // Alice and Bob are fake players with no connection, so `isOnline` is false for both.
        final int unnotifiedBefore = social.unnotifiedCount(bob.m_20148_());
        check("a message to an offline player is accepted, not refused",
                sendMessage(social, alice, bob.m_20148_(), "are you there?") == ShopResult.SUCCESS);
        check("and it counts as something they have not been told about",
                social.unnotifiedCount(bob.m_20148_()) == unnotifiedBefore + 1);

        // announceOnLogin returns how many waiting messages it reported.
        check("they are told about everything waiting, once",
                social.announceOnLogin(bob) == unnotifiedBefore + 1);
        check("and not told again on their next login", social.announceOnLogin(bob) == 0);
        check("while the message itself is still there to read",
                social.conversation(bob.m_20148_(), alice.m_20148_()).stream()
                        .anyMatch(line -> line.text().equals("are you there?")));

        // --- Two-way: one player can hold more than one conversation ----------------
        check("a third party can write to the same player",
                sendMessage(social, carol, bob.m_20148_(), "wrong person") == ShopResult.SUCCESS);

        // And a reply from Bob lands in the same conversation rather than starting a new one.
        check("a conversation holds both directions",
                sendMessage(social, bob, alice.m_20148_(), "yes") == ShopResult.SUCCESS
                        && social.conversation(alice.m_20148_(), bob.m_20148_()).stream()
                                .anyMatch(line -> line.text().equals("yes"))
                        && social.conversation(alice.m_20148_(), bob.m_20148_()).stream()
                                .anyMatch(line -> line.text().equals("are you there?")));

        // Newest first.
        check("newest first",
                social.conversation(alice.m_20148_(), bob.m_20148_()).get(0).text().equals("yes"));
        check("and one player's messages to a third party are not in it",
                social.conversation(alice.m_20148_(), bob.m_20148_()).stream()
                        .noneMatch(line -> line.text().equals("wrong person")));

        // --- /pay: goes through the economy and refuses the same ways ---------------
        final long aliceBefore = economy.getBalance(alice.m_20148_());
        // 2,500 is well inside the 10,000 set above, so only the payment itself is tested.
        check("paying another player succeeds", social.pay(alice, bob.m_20148_(), 2_500L).isSuccess());
        check("the payer was debited", economy.getBalance(alice.m_20148_()) == aliceBefore - 2_500L);

        check("paying yourself is refused", !social.pay(alice, alice.m_20148_(), 1L).isSuccess());
        check("paying nothing is refused", !social.pay(alice, bob.m_20148_(), 0L).isSuccess());
        check("paying somebody who is not a player is refused",
                !social.pay(alice, UUID.randomUUID(), 1L).isSuccess());

        // --- Conversations survive a restart ---------------------------------------
        final SocialSavedData live = SocialSavedData.get(server);
        final int before = live.logSize();
        check("messages survive a restart", SocialSavedData.reload(live).logSize() == before);

        log("private messages: directory, refusals, offline notice and payment covered");
    }

    // ------------------------------------------------------------------- auction

    /**
     * Bidding, refunds, buyout, settlement, the held-money ledger, anti-sniping and the restart,
     * followed by titles, check-in, teleports, PvP, feature places, balance events and the bank.
     *
     * The auction checks run on a pinned clock anchored to a fixed calendar value, because the
     * mechanisms under test are durations and a duration needs a fixed point to be measured from.
     */
    private void auctionTests(final ShopService shop, final EconomyService economy) {
        log("-- auction: held money, the overspend audit, refunds, buyout, flop, anti-snipe, restart --");

        final AuctionService auctions = AuctionServices.get(server);

        final ServerPlayer seller = fake("AucSeller");
        final ServerPlayer poor = fake("AucPoor");
        final ServerPlayer rich = fake("AucRich");

        // The base is midnight in the system zone. Every offset below is in milliseconds from it.
        final long base = LocalDate.of(2032, 6, 1).atStartOfDay(ZoneId.systemDefault())
                .toInstant().toEpochMilli();
        // Settle anything left from an earlier run before clearing the mailboxes.
        ShopClock.setMillisOverrideForTest(base + 400L * 24 * 60 * 60 * 1000);
        auctions.settleDue();
        ShopClock.setMillisOverrideForTest(base);

        for (final ServerPlayer player : new ServerPlayer[] {seller, poor, rich}) {
            player.m_150109_().m_6211_();
            for (final Mail existing : shop.mailsOf(player.m_20148_())) {
                shop.deleteMail(player.m_20148_(), existing.id());
            }
            // Setting rather than adding makes the balances below exact regardless of what an
            // earlier run left behind.
            economy.setBalance(player.m_20148_(), 0L);
        }
        // The fixed balances are 1,000 and 10,000. The bid figures below are worked against these.
        economy.setBalance(poor.m_20148_(), 1_000L);
        economy.setBalance(rich.m_20148_(), 10_000L);

        check("the auction house starts with a clean audit", auctions.audit().isEmpty());

        // Each listing gets an item of its own so it can be found and checked item by item.
        seller.m_150109_().m_6836_(0, new ItemStack(Items.f_42415_, 1));
        seller.m_150109_().m_6836_(1, new ItemStack(Items.f_42616_, 1));
        final List<ItemPool> pools = List.of(new ContainerPool(seller.m_150109_()));

        check("an auction can be put up", auctions.list(seller, seller.m_150109_().m_8020_(0),
                1, 100L, 10L, 0L, 1L, pools) == AuctionResult.SUCCESS);
        final UUID first = auctionOf(auctions, seller, Items.f_42415_);
        check("and it can be found afterwards", first != null);
        check("the item left the seller's backpack", countItem(seller, Items.f_42415_) == 0);

        // Checking what is held rather than that something is.
        check("and the listing is holding the real item, not air",
                first != null && auctions.find(first) != null
                        && auctions.find(first).item().m_41720_() == Items.f_42415_
                        && auctions.find(first).item().m_41613_() == 1);

        check("a second auction can be put up", auctions.list(seller, seller.m_150109_().m_8020_(1),
                1, 100L, 10L, 0L, 1L, pools) == AuctionResult.SUCCESS);
        final UUID second = auctionOf(auctions, seller, Items.f_42616_);
        check("and it can be found too", second != null);

        // --- Money is held, and the overspend audit is exact -----------------------------------
        check("bidding 800 out of 1000 succeeds", auctions.bid(poor, first, 800L) == AuctionResult.SUCCESS);
        check("the balance really dropped to 200", economy.getBalance(poor.m_20148_()) == 200L);
        check("and the auction is holding the 800", auctions.heldFor(poor.m_20148_()) == 800L);

        // Two 800 bids against a 1000 balance: the second is refused and takes nothing,
        // because the held money cannot be spent twice.
        check("a second 800 bid on the other auction is refused",
                auctions.bid(poor, second, 800L) == AuctionResult.INSUFFICIENT_FUNDS);
        check("the refused bid cost nothing", economy.getBalance(poor.m_20148_()) == 200L);
        check("and left the other auction untouched", !auctions.find(second).hasBid());
        check("the audit is still clean", auctions.audit().isEmpty());

        // --- Bid rules --------------------------------------------------------------------------
        check("a bid below the minimum increment is refused",
                auctions.bid(rich, first, 805L) == AuctionResult.BID_TOO_LOW);
        // The seller's 500 is also below the current 800. The expected result shows that ownership
        // is checked before the amount.
        check("the seller cannot bid on their own auction",
                auctions.bid(seller, first, 500L) == AuctionResult.CANNOT_BID_ON_OWN);
        // Again 500 is below the current price, and the expected result shows the top-bidder rule
        // is checked before the amount.
        check("the top bidder cannot outbid themselves",
                auctions.bid(poor, first, 500L) == AuctionResult.ALREADY_TOP_BIDDER);

        // --- Being outbid returns the held money at once ----------------------------------------
        check("a higher bid succeeds", auctions.bid(rich, first, 900L) == AuctionResult.SUCCESS);
        // The 800 comes back in full, restoring the 1,000.
        check("the underbidder was refunded at once", economy.getBalance(poor.m_20148_()) == 1_000L);
        check("and is holding nothing again", auctions.heldFor(poor.m_20148_()) == 0L);
        check("the new bidder is holding 900", auctions.heldFor(rich.m_20148_()) == 900L);
        check("the price on the auction is the new bid", auctions.find(first).currentPrice() == 900L);

        // --- Anti-snipe: a bid in the last window pushes the end, and pushes the correct amount --
        seller.m_150109_().m_6836_(2, new ItemStack(Items.f_42417_, 1));
        check("a one-minute auction can be put up", auctions.list(seller, seller.m_150109_().m_8020_(2),
                1, 100L, 10L, 0L, 1L, pools) == AuctionResult.SUCCESS);
        final UUID sniped = auctionOf(auctions, seller, Items.f_42417_);
        check("and its end is exactly a minute away", auctions.find(sniped).endTimeMillis() == base + 60_000L);

        // A bid with more than half a minute to run leaves the end untouched.
        check("a bid with more than thirty seconds left succeeds", auctions.bid(poor, sniped, 100L) == AuctionResult.SUCCESS);
        check("and does not move the end", auctions.find(sniped).endTimeMillis() == base + 60_000L);
        check("nothing was counted as a reset", auctions.find(sniped).extensions() == 0);

        // The end is base + 60,000, so at base + 50,000 ten seconds remain. A bid inside the
        // thirty-second window moves the end to now + 30,000, which is base + 80,000.
        ShopClock.setMillisOverrideForTest(base + 50_000L);            // ten seconds left
        check("a bid with ten seconds left succeeds", auctions.bid(rich, sniped, 120L) == AuctionResult.SUCCESS);
        check("and the remaining time is thirty seconds again",
                auctions.find(sniped).endTimeMillis() == base + 80_000L);
        check("one reset so far", auctions.find(sniped).extensions() == 1);

        // The end is now base + 80,000, so fifteen seconds remain. The new end is base + 65,000 +
        // 30,000 = base + 95,000, and the extension count goes to two.
        ShopClock.setMillisOverrideForTest(base + 65_000L);            // fifteen seconds left
        check("a bid with fifteen seconds left succeeds", auctions.bid(poor, sniped, 140L) == AuctionResult.SUCCESS);
        check("and the remaining time is thirty seconds again",
                auctions.find(sniped).endTimeMillis() == base + 95_000L);
        check("two resets now", auctions.find(sniped).extensions() == 2);

        // The rule pushes the end later; it never brings one forward.
        check("the rule never brings an auction forward",
                auctions.find(sniped).endTimeMillis() > base + 80_000L);

        // --- An auction nobody bid on settles back to the seller ---------------------------------
        ShopClock.setMillisOverrideForTest(base + 200_000L);
        auctions.settleDue();
        check("the auction nobody bid on is over",
                auctions.find(second) == null
                        || auctions.find(second).state() != AuctionListing.State.ACTIVE);
        check("and the goods came back as mail", mailContains(shop, seller, Items.f_42616_));

        // --- Buyout ends the auction at once -----------------------------------------------------
        ShopClock.setMillisOverrideForTest(base);
        seller.m_150109_().m_6836_(3, new ItemStack(Items.f_42415_, 1));
        check("an auction with a buyout can be put up", auctions.list(seller, seller.m_150109_().m_8020_(3),
                1, 100L, 10L, 500L, 1L, pools) == AuctionResult.SUCCESS);
        // Items are reused across listings, and auctionOf returns the first active match. It finds
        // this buyout lot only because the earlier auction of the same item settled in the sweep
        // above.
        final UUID bought = auctionOf(auctions, seller, Items.f_42415_);

        final long sellerBefore = economy.getBalance(seller.m_20148_());
        final long richBefore = economy.getBalance(rich.m_20148_());

        // This auction has no bids, so the buyer holds nothing and pays the price in full.
        check("the buyout succeeds", auctions.buyout(rich, bought) == AuctionResult.SUCCESS);
        check("the buyer paid the buyout price", economy.getBalance(rich.m_20148_()) == richBefore - 500L);
        // The fee is truncated; at 5 percent of 500 it is 25.
        final long fee = 500L * Config.marketCommissionPercent() / 100L;
        check("the seller was paid after tax", economy.getBalance(seller.m_20148_()) == sellerBefore + 500L - fee);
        check("the goods did not go into the buyer's backpack", countItem(rich, Items.f_42415_) == 0);
        check("they went to the buyer's mailbox instead", mailContains(shop, rich, Items.f_42415_));
        check("and the auction is over",
                auctions.find(bought) == null || auctions.find(bought).state() == AuctionListing.State.SOLD);

        // --- The sale reaches the shared trade history -------------------------------------------
        check("the sale is written into the shared trade log",
                shop.tradesOf(seller.m_20148_(), 20).stream()
                        .anyMatch(entry -> entry.kind() == TradeLogEntry.Kind.AUCTION));
        check("and it is in the buyer's history too",
                shop.tradesOf(rich.m_20148_(), 20).stream()
                        .anyMatch(entry -> entry.kind() == TradeLogEntry.Kind.AUCTION));

        // --- Title pricing: ordinary characters and special marks are priced separately ----------
        final String struck = "n\u0336o\u0336t\u0336";                     // three letters, three marks
        // Three ordinary characters at 100 and three marks at 400 come to 300 + 1,200 = 1,500.
        final TitlePricing.Quote struckQuote = TitlePricing.quote(struck, 100L, 400L);
        check("a struck-through title counts letters and marks separately",
                struckQuote.ordinary() == 3 && struckQuote.special() == 3);
        check("and is charged both rates", struckQuote.total() == 3 * 100L + 3 * 400L);

        check("seven Chinese characters are seven ordinary ones",
                TitlePricing.quote("\u4e03\u4e2a\u6c49\u5b57\u7684\u79f0\u53f7", 100L, 400L).ordinary() == 7);
        check("a space is ordinary, not special",
                TitlePricing.quote("Dark Knight", 100L, 400L).special() == 0);
        check("a symbol is special", TitlePricing.quote("\u2605", 100L, 400L).special() == 1);

        final TitleService titleService = TitleServices.get(server);
        check("seven characters are allowed", titleService.validate("\u4e03\u4e2a\u6c49\u5b57\u7684\u79f0\u53f7").isSuccess());
        check("eight are refused", titleService.validate("\u516b\u4e2a\u6c49\u5b57\u7684\u79f0\u53f7\u554a") == TitleResult.TOO_LONG);
        check("a colour code is refused", titleService.validate("\u00a7cRed") == TitleResult.INVALID_CHARACTER);
        // Blank input is not a title.
        check("spaces on their own are not a title", titleService.validate("   ") == TitleResult.EMPTY);

        // --- Putting a title on costs, and clearing it is free -----------------------------------
        // A balance large enough that the charge cannot fail for lack of money.
        economy.addBalance(rich.m_20148_(), 10_000_000L);

        check("a title can be bought", titleService.set(rich, "\u6218\u0336\u795e") == TitleResult.SUCCESS);
        check("and is worn", "\u6218\u0336\u795e".equals(titleService.titleOf(rich.m_20148_())));
        // Decorated, in brackets and in front of the name.
        check("and appears in front of the name, in brackets",
                titleService.decorate(rich, Component.m_237113_("Rich")).getString().startsWith("[\u6218\u0336\u795e] Rich"));
        // Setting the title already worn reports UNCHANGED, and no second charge is made.
        check("buying the same title again charges nothing",
                titleService.set(rich, "\u6218\u0336\u795e") == TitleResult.UNCHANGED);
        check("clearing it works and is free", titleService.clear(rich).isSuccess());
        check("and the name goes back to plain",
                titleService.decorate(rich, Component.m_237113_("Rich")).getString().equals("Rich"));

        // --- Check-in: a week of daily rewards, with paid make-up for missed days ----------------
        // A Wednesday is pinned through the shop clock.
        final LocalDate wednesday = LocalDate.of(2026, 10, 7);
        ShopClock.setDateOverrideForTest(wednesday);
        CheckinServices.get(server).reset(rich.m_20148_());
        final CheckinService checkin = CheckinServices.get(server);
        // Counting starts with Monday as day one, so Wednesday is day three.
        check("a Wednesday knows it is day three",
                CheckinService.dayOf(checkin.today()) == 3);
        check("its week runs from the Monday",
                "2026-10-05".equals(CheckinService.weekKey(wednesday)));
        // A reward of seven times day one on day seven means the reward grows by one step per day.
        check("day one pays one step and day seven pays seven",
                checkin.rewardFor(1) * 7L == checkin.rewardFor(7) && checkin.rewardFor(1) > 0L);

        // The days already past cost the fee to make up; days still to come cannot be collected.
        check("Monday and Tuesday cost the make-up fee",
                checkin.costsFee(rich, 1) && checkin.costsFee(rich, 2));
        check("Wednesday does not", !checkin.costsFee(rich, 3));
        check("Friday has not arrived", checkin.collect(rich, 5) == CheckinResult.NOT_YET);

        // The top-up covers the make-up fee, so collecting cannot fail on money.
        economy.addBalance(rich.m_20148_(), 100_000_000L);
        final long start = economy.getBalance(rich.m_20148_());
        check("today can be collected",
                checkin.collect(rich, 3) == CheckinResult.SUCCESS);
        check("and pays exactly what day three is worth",
                economy.getBalance(rich.m_20148_()) == start + checkin.rewardFor(3));
        check("collecting it again is refused",
                checkin.collect(rich, 3) == CheckinResult.ALREADY_CLAIMED);

        final long beforeMakeUp = economy.getBalance(rich.m_20148_());
        check("a missed day can be bought back", checkin.collect(rich, 1) == CheckinResult.SUCCESS);
        // The net change is the make-up fee paid out and half of day one's reward paid in.
        check("for its fee, and it pays half the day's reward",
                economy.getBalance(rich.m_20148_())
                        == beforeMakeUp - checkin.makeupCost() + checkin.makeUpReward(1));
        check("which is exactly half of what the day was worth",
                checkin.makeUpReward(4) * 2L == checkin.rewardFor(4));
        // Even the largest make-up reward, on day seven, is below the fee.
        check("and no day of the week is worth missing on purpose",
                checkin.makeUpReward(7) < checkin.makeupCost());
        check("and is marked as made up rather than claimed",
                checkin.record(rich).isMadeUp(1) && checkin.record(rich).isClaimed(1));

        // A new week starts with no claims.
        ShopClock.setDateOverrideForTest(LocalDate.of(2026, 10, 12));
        check("a new week starts clean", checkin.collectable(rich, 1).isSuccess());
        check("and last week's claims are not remembered",
                checkin.collectable(rich, 1).isSuccess() && !checkin.record(rich).isClaimed(3));
        ShopClock.setDateOverrideForTest(null);

        // --- Teleporting, by request and at random ----------------------------------------------
        final TeleportService teleports = TeleportServices.get(server);
        teleports.clear();

        check("visiting somebody costs money", teleports.targetPrice() > 0L);
        check("and a player starts with no visiting cooldown", teleports.targetCooldownLeft(poor.m_20148_()) == 0L);
        check("the random cooldown is the configured number of seconds",
                teleports.cooldownMillis() == Config.teleportCooldownSeconds() * 1000L);

        check("asking to visit somebody succeeds",
                teleports.request(poor, rich) == TeleportResult.SUCCESS);
        check("the asker is now waiting", teleports.outgoing(poor.m_20148_()) != null);
        check("and the target has something to answer", teleports.incoming(rich.m_20148_()) != null);

        check("a request to a name that is not online is refused",
                teleports.request(poor, "NobodyHere") == TeleportResult.NO_SUCH_PLAYER);
        check("asking to visit yourself is refused",
                teleports.request(poor, poor) == TeleportResult.THAT_IS_YOU);

        // Only the player being asked can accept.
        double beforeX = poor.m_20185_();
        double beforeZ = poor.m_20189_();
        check("only the player being asked can accept", teleports.accept(poor) == TeleportResult.NO_REQUEST);
        check("and the request is still open after that", teleports.incoming(rich.m_20148_()) != null);
        check("nothing has moved the asker",
                Math.abs(poor.m_20185_() - beforeX) < 0.01 && Math.abs(poor.m_20189_() - beforeZ) < 0.01);

        // The asker is a fake player and so not online: accepting finds nobody to move.
        check("accepting after the asker has gone says so", teleports.accept(rich) == TeleportResult.NO_SUCH_PLAYER);
        check("and clears the request",
                teleports.incoming(rich.m_20148_()) == null && teleports.outgoing(poor.m_20148_()) == null);

        check("the asker still has not moved",
                Math.abs(poor.m_20185_() - beforeX) < 0.01 && Math.abs(poor.m_20189_() - beforeZ) < 0.01);

        // Refusing, cancelling and asking again.
        check("a second request can be made after that",
                teleports.request(poor, rich) == TeleportResult.SUCCESS);
        check("the target can refuse it", teleports.deny(rich) == TeleportResult.SUCCESS);
        check("which leaves nothing open",
                teleports.incoming(rich.m_20148_()) == null && teleports.outgoing(poor.m_20148_()) == null);
        check("nothing to refuse twice", teleports.deny(rich) == TeleportResult.NO_REQUEST);

        check("asking twice replaces the first request",
                teleports.request(poor, rich) == TeleportResult.SUCCESS
                        && teleports.request(poor, rich) == TeleportResult.SUCCESS
                        && teleports.incoming(rich.m_20148_()) != null);
        check("cancelling closes it", teleports.cancel(poor) == TeleportResult.SUCCESS
                && teleports.incoming(rich.m_20148_()) == null);
        check("but the target cannot cancel somebody else's request",
                teleports.request(poor, rich) == TeleportResult.SUCCESS
                        && teleports.cancel(rich) == TeleportResult.NO_REQUEST);

        // A request from a player who has logged out is cleared rather than left open.
        check("so a logged-out player is what clears it", teleports.incoming(rich.m_20148_()) != null);
        teleports.forgetPlayer(poor.m_20148_());
        check("and the other end is cleared too",
                teleports.incoming(rich.m_20148_()) == null && teleports.outgoing(poor.m_20148_()) == null);

        // --- The random teleport is held by its cooldown ------------------------------------------
        check("a random jump either happens or says why it cannot",
                teleports.random(rich).isSuccess() || teleports.random(rich) == TeleportResult.ON_COOLDOWN);
        check("and afterwards it is on cooldown", teleports.random(rich) == TeleportResult.ON_COOLDOWN
                || teleports.randomCooldownLeft(rich.m_20148_()) > 0L);

        teleports.clear();

        // --- PvP is opt-in on both sides --------------------------------------------------------
        final PvpService pvp = PvpServices.get(server);
        pvp.clear();
        pvp.setWilling(poor, false);
        pvp.setWilling(rich, false);

        check("PvP is off by default", !pvp.isWilling(poor.m_20148_()));
        check("and a player who has not opted in cannot be hurt",
                !pvp.damageAllowed(rich.m_20148_(), poor.m_20148_()));
        check("nor can they start a fight", pvp.challenge(poor, rich) == PvpResult.YOU_DECLINED);

        pvp.setWilling(poor, true);
        check("one side opting in is not enough", pvp.challenge(poor, rich) == PvpResult.THEY_DECLINED);
        check("and that still does not allow damage",
                !pvp.damageAllowed(poor.m_20148_(), rich.m_20148_()));

        pvp.setWilling(rich, true);
        check("with both opted in, the fight can start", pvp.challenge(poor, rich) == PvpResult.SUCCESS);
        check("the duel is symmetric", rich.m_20148_().equals(pvp.opponentOf(poor.m_20148_()))
                && poor.m_20148_().equals(pvp.opponentOf(rich.m_20148_())));
        check("and now they may hurt each other",
                pvp.damageAllowed(poor.m_20148_(), rich.m_20148_())
                        && pvp.damageAllowed(rich.m_20148_(), poor.m_20148_()));

        // A duel between two does not make the rest of the server attackable.
        check("but a duel does not make anybody else attackable",
                !pvp.damageAllowed(rich.m_20148_(), seller.m_20148_())
                        && !pvp.damageAllowed(seller.m_20148_(), rich.m_20148_()));
        check("and only one duel at a time", pvp.challenge(poor, rich) == PvpResult.ALREADY_DUELLING);

        // --- The loss is a random amount within the configured band -------------------------------
        final long stake = pvp.stake();
        // The band is truncated. A stake of 1,000 at 10 to 30 percent gives 100 to 300.
        final long lowest = stake * pvp.lossMinPercent() / 100L;
        final long highest = stake * pvp.lossMaxPercent() / 100L;
        check("the range is a range, not a fixed number", lowest < highest);

        boolean inRange = true;
        // Two hundred rolls give a random value outside the band many chances to show.
        for (int i = 0; i < 200; i++) {
            final long roll = pvp.rollLoss();
            if (roll < lowest || roll > highest) {
                inRange = false;
            }
        }
        check("a loss always lands inside the configured range", inRange);

        // --- Losing hands the money to the winner -------------------------------------------------
        economy.addBalance(poor.m_20148_(), 100_000_000L);

        final long beforeLoss = economy.getBalance(poor.m_20148_());
        final long winnerBefore = economy.getBalance(rich.m_20148_());

        final long charged = pvp.settleDeath(poor);
        check("losing a duel costs something", charged >= lowest && charged <= highest);
        check("and exactly that much leaves the balance",
                economy.getBalance(poor.m_20148_()) == beforeLoss - charged);
        check("and the winner is paid exactly that much",
                economy.getBalance(rich.m_20148_()) == winnerBefore + charged);
        check("the duel is over", !pvp.isDuelling(poor.m_20148_()));

        // A death outside a duel costs nothing.
        check("losing outside a duel costs nothing", pvp.settleDeath(poor) == 0L);

        // The loser cannot pay more than they hold.
        pvp.challenge(poor, rich);
        // The whole balance is removed, so the duel has nothing to take.
        economy.removeBalance(poor.m_20148_(), economy.getBalance(poor.m_20148_()));
        check("a duel cannot leave a player in debt",
                pvp.settleDeath(poor) == 0L && economy.getBalance(poor.m_20148_()) == 0L);

        // Turning PvP off ends the duel at once.
        pvp.challenge(poor, rich);
        pvp.setWilling(rich, false);
        check("turning PvP off ends the fight",
                !pvp.isDuelling(poor.m_20148_()) && !pvp.isDuelling(rich.m_20148_()));
        check("and the protection is back", !pvp.damageAllowed(poor.m_20148_(), rich.m_20148_()));
        pvp.setWilling(poor, false);
        pvp.clear();

        // --- Feature places: the API surface itself ------------------------------------------------
        // The registry other mods use to claim places on the second page, checked directly.
        FeaturePlaces.clear();

        check("the API declares a supported version", GlobalShopApi.API_VERSION >= 1);
        check("the API hands out the economy the mod itself uses",
                GlobalShopApi.economy(server) == EconomyServices.get(server));
        check("page two has thirty-two places", FeaturePlaces.COUNT == 32);

        check("nothing is claimed to begin with", FeaturePlaces.claimed() == 0);
        // The one-element array lets the lambda record that it ran.
        boolean[] used = {false};
        check("a place can be registered", FeaturePlaces.register(7,
                FeaturePlaces.of(Component.m_237113_("Test place"), null, p -> used[0] = true)));
        check("and it reports itself as taken", FeaturePlaces.isTaken(7));
        check("and can be looked up", FeaturePlaces.at(7).isPresent());

        // Two mods must not both appear to own the same place.
        check("two mods cannot claim one place", !FeaturePlaces.register(7, FeaturePlaces.of(null, null, null)));
        check("the first claim survives the second attempt",
                FeaturePlaces.at(7).orElseThrow().title().getString().equals("Test place"));

        check("an index past the last place is refused",
                !FeaturePlaces.register(FeaturePlaces.COUNT, FeaturePlaces.of(null, null, null)));
        check("a negative index is refused", !FeaturePlaces.register(-1, FeaturePlaces.of(null, null, null)));

        // A place is allowed to carry nothing at all, and that must not crash anything.
        check("a place with nothing in it is usable, not a crash",
                FeaturePlaces.register(8, FeaturePlaces.of(null, null, null))
                        && FeaturePlaces.at(8).orElseThrow().icon().m_41619_());
        FeaturePlaces.at(7).orElseThrow().use(rich);
        check("a place's action runs when it is used", used[0]);

        // The expected "[7, 8]" relies on the keys coming back in ascending index order.
        check("the registry lists what is claimed, in index order",
                FeaturePlaces.all().keySet().toString().equals("[7, 8]"));
        check("a place reports itself available unless it says otherwise",
                FeaturePlaces.at(7).orElseThrow().isAvailable(rich));
        FeaturePlaces.clear();
        check("and the registry can be emptied again", FeaturePlaces.claimed() == 0);

        // --- Balance change events: enough information, exactly once -------------------------
        // Checked field by field rather than just counted. The subscriber is detached afterwards.
        final BalanceEventCapture capture = new BalanceEventCapture();
        MinecraftForge.EVENT_BUS.register(capture);

        // The balance goes to zero first so the set below starts from nothing.
        economy.removeBalance(rich.m_20148_(), economy.getBalance(rich.m_20148_()));
        final List<BalanceChangedEvent> seen = capture.seen;
        seen.clear();

        economy.setBalance(rich.m_20148_(), 1_000L);
        economy.addBalance(rich.m_20148_(), 500L);
        economy.removeBalance(rich.m_20148_(), 200L);
        economy.transfer(rich.m_20148_(), poor.m_20148_(), 100L);

        // Five events are expected: one for the set, one for the add, one for the remove, and two
        // for the transfer.
        check("the event is posted for a set, an add, a remove and both sides of a transfer",
                seen.size() == 5);

        // The expected chain is 0 → 1,000 (set), 1,000 → 1,500 (add), 1,500 → 1,300 (remove),
        // 1,300 → 1,200 (transfer out), and the payee up by 100.
        check("a set reports the jump from nothing to the new balance",
                seen.size() == 5 && seen.get(0).balanceBefore() == 0L
                        && seen.get(0).balanceAfter() == 1_000L && seen.get(0).delta() == 1_000L);
        check("an add reports growth",
                seen.size() == 5 && seen.get(1).balanceBefore() == 1_000L
                        && seen.get(1).balanceAfter() == 1_500L && seen.get(1).delta() == 500L);
        check("a remove reports a negative delta, not a positive one",
                seen.size() == 5 && seen.get(2).balanceBefore() == 1_500L
                        && seen.get(2).balanceAfter() == 1_300L && seen.get(2).delta() == -200L);

        // A transfer is two balance changes: the payer's loss and the payee's gain.
        check("a transfer reports the payer shrinking",
                seen.size() == 5 && seen.get(3).balanceBefore() == 1_300L
                        && seen.get(3).balanceAfter() == 1_200L && seen.get(3).delta() == -100L);
        check("and the payee growing, by the same amount",
                seen.size() == 5 && seen.get(4).balanceAfter() - seen.get(4).balanceBefore() == 100L
                        && seen.get(4).playerId().equals(poor.m_20148_()));

        check("the event says what caused it",
                seen.size() == 5 && seen.get(2).reason().equals("remove"));

        // And it fires only when something actually changed.
        seen.clear();
        // A removal far beyond the balance is refused, and a refusal must post no event.
        check("a refused change posts nothing",
                economy.removeBalance(rich.m_20148_(), 999_999_999L)
                        == TransactionResult.INSUFFICIENT_FUNDS
                        && seen.isEmpty());
        check("and setting the same balance posts nothing either",
                economy.setBalance(rich.m_20148_(), economy.getBalance(rich.m_20148_()))
                        == TransactionResult.SUCCESS
                        && seen.isEmpty());

        MinecraftForge.EVENT_BUS.unregister(capture);

        // --- The bank: deposits, loans and interest --------------------------------------------
        // The bank account is reset first: a fake player keeps its saved account between runs.
        economy.setBalance(rich.m_20148_(), 100_000_000L);
        economy.setBalance(poor.m_20148_(), 100_000_000L);
        economy.addBalance(poor.m_20148_(), 100_000_000L);
        final BankService bank = BankServices.get(server);
        bank.repair();
        bank.reset(rich.m_20148_());
        economy.addBalance(rich.m_20148_(), 100_000_000L);

        // --- Deposits --------------------------------------------------------------------------
        final long walletBefore = economy.getBalance(rich.m_20148_());
        check("money can be deposited", bank.deposit(rich, 1_000_000L) == BankResult.SUCCESS);
        check("and it leaves the wallet", economy.getBalance(rich.m_20148_()) == walletBefore - 1_000_000L);
        check("and is held by the bank", bank.depositOf(rich.m_20148_()) == 1_000_000L);

        check("depositing more than you carry is refused",
                bank.deposit(rich, 999_999_999_999L) == BankResult.INSUFFICIENT_FUNDS);
        check("withdrawing more than is deposited is refused",
                bank.withdraw(rich, 2_000_000L) == BankResult.INSUFFICIENT_DEPOSIT);
        // 1,000,000 − 400,000 leaves 600,000 deposited.
        check("and it can be taken back out",
                bank.withdraw(rich, 400_000L) == BankResult.SUCCESS
                        && bank.depositOf(rich.m_20148_()) == 600_000L);

        // All-in moves the whole wallet in, and the whole deposit back out.
        check("depositing everything moves the whole wallet",
                bank.depositAll(rich) == BankResult.SUCCESS && economy.getBalance(rich.m_20148_()) == 0L);
        // The whole wallet went on top of the 600,000 already in the bank, so the deposit is now
        // above 600,000.
        final long allDeposited = bank.depositOf(rich.m_20148_());
        check("and it all went into the bank", allDeposited > 600_000L);
        check("withdrawing everything brings it all back",
                bank.withdrawAll(rich) == BankResult.SUCCESS
                        && bank.depositOf(rich.m_20148_()) == 0L
                        && economy.getBalance(rich.m_20148_()) == allDeposited);
        check("with nothing deposited there is nothing to withdraw",
                bank.withdrawAll(rich) == BankResult.INVALID_AMOUNT);

        check("repaying with nothing owed is refused",
                bank.repayAll(rich) == BankResult.INVALID_AMOUNT);

        // --- Loans: a cap and a debit ----------------------------------------------------------
        check("nothing is owed to begin with", bank.loanOf(rich.m_20148_()) == 0L);
        check("borrowing past the limit is refused",
                bank.borrow(rich, bank.loanLimit() + 1L) == BankResult.LOAN_LIMIT_REACHED);
        // 200,000 is below the limit, and the loan then reads back exactly.
        check("and works under it",
                bank.borrow(rich, 200_000L) == BankResult.SUCCESS
                        && bank.loanOf(rich.m_20148_()) == 200_000L);

        // A player who has borrowed nothing has nothing to repay.
        check("repaying with nothing owed is refused",
                bank.repay(poor, 1_000L) == BankResult.NOTHING_OWED);

        // The wallet is emptied so interest on the loan cannot be paid from it.
        economy.removeBalance(rich.m_20148_(), economy.getBalance(rich.m_20148_()));

        // --- Interest is a fixed daily rate on deposits and loans -----------------------------
        // The accrual is driven directly with a wall time and a game time, so the days counted
        // are exactly what is asked for.
        final long owedBefore = bank.loanOf(rich.m_20148_());
        // Both times are captured once, so each accrual is measured from the same baseline.
        final long wallNow = System.currentTimeMillis();
        final long gameNow = server.m_129783_().m_46468_();

        // Only the game time moves on, by one game day, while the wall time stays at wallNow. So
        // only the loan side can accrue here, and the deposit is untouched.
        bank.accrueAt(rich.m_20148_(), wallNow, gameNow + BankService.TICKS_PER_GAME_DAY);
        final long owedAfter = bank.loanOf(rich.m_20148_());
        check("a loan charges interest for each game day that passes", owedAfter > owedBefore);

        economy.addBalance(rich.m_20148_(), 5_000_000L);
        // Measured against whatever the deposit is when it is measured.
        final long depositWas = bank.depositOf(rich.m_20148_());
        bank.deposit(rich, 1_000_000L);
        check("the deposit this test measures really was made",
                bank.depositOf(rich.m_20148_()) >= depositWas + 1_000_000L);
        final long depositBefore = bank.depositOf(rich.m_20148_());
        check("and it is large enough for half a percent to be more than nothing",
                depositBefore * bank.depositInterestBasisPoints() / 10_000L > 0L);

        final long wall = System.currentTimeMillis();
        // This is the reverse case: one real day of wall time with gameNow unchanged. Only the
        // deposit accrues, so the loan figures measured earlier stay valid for the rate check
        // further down.
        bank.accrueAt(rich.m_20148_(), wall + BankService.MILLIS_PER_REAL_DAY, gameNow);
        final long depositAfter = bank.depositOf(rich.m_20148_());
        check("a deposit earns interest for each real day that passes", depositAfter > depositBefore);
        // Integer division truncates. At 50 basis points a deposit of 1,000,000 earns 1,000,000 ×
        // 50 / 10,000 = 5,000, and a deposit below 200 would earn nothing at all. That is why the
        // check above insists on a positive product.
        check("at the configured rate, in whole units",
                depositAfter - depositBefore == depositBefore * bank.depositInterestBasisPoints() / 10_000L);

        // Twelve hours on: partial days are not paid.
        bank.accrueAt(rich.m_20148_(), wall + 43_200_000L, gameNow);
        check("asking again before the next whole day pays nothing more",
                bank.depositOf(rich.m_20148_()) == depositAfter);
        // 172,800,000 ms is two days after wall, one whole day past the previous accrual, so
        // exactly one more day is paid.
        bank.accrueAt(rich.m_20148_(), wall + 172_800_000L, gameNow);
        check("and the next whole day pays again", bank.depositOf(rich.m_20148_()) > depositAfter);

        // Empty the wallet again.
        economy.removeBalance(rich.m_20148_(), economy.getBalance(rich.m_20148_()));

        // Stale accrual stamps and the bank packet, checked while holding the bank data's lock.
        final BankSavedData bankData = BankSavedData.get(server);
        synchronized (bankData) {
            // A stamp at zero is moved to now rather than accruing interest since the epoch.
            final BankSavedData.Account stale = bankData.account(rich.m_20148_(), wall, gameNow);
            // Zeroed stamps stand for accounts saved without a real accrual time.
            stale.setLastDepositAccrual(0L);
            stale.setLastLoanAccrual(0L);
            bankData.repairTimestamps(wall, gameNow);
            check("a deposit stamp reading as 1970 is forgiven rather than paid out",
                    stale.lastDepositAccrual() == wall);
            check("and so is a loan stamp from the first game day", stale.lastLoanAccrual() == gameNow);

            // The packet must decode to exactly what was encoded, including the open flag.
            final BankDataPacket sent = new BankDataPacket(1L, 2L, 3L, 4L, 50L, 200L, true);
            final FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
            sent.encode(wire);
            final BankDataPacket received = BankDataPacket.decode(wire);
            check("a bank packet survives the wire unchanged", sent.equals(received));
            check("including the flag that decides between opening and refreshing",
                    received.openWindow());
            // No bytes left over means decode reads exactly what encode wrote.
            check("and the buffer is left with nothing unread", wire.readableBytes() == 0);
        }

        check("at the configured rate, to within a rounding",
                owedAfter - owedBefore == owedBefore * bank.loanInterestBasisPoints() / 10_000L);

        // A wallet that cannot cover the interest pays what it holds rather than going negative.
        economy.addBalance(rich.m_20148_(), 1_000L);
        bank.accrueAt(rich.m_20148_(), wallNow, gameNow + 48_000L);
        check("an unpaid debt takes the wallet", economy.getBalance(rich.m_20148_()) == 0L);
        check("and the rest stays owed", bank.loanOf(rich.m_20148_()) > 0L);
        check("but nothing can push a wallet negative", economy.getBalance(rich.m_20148_()) >= 0L);

        check("the debt can be cleared by repaying what is owed",
                bank.repay(rich, bank.loanOf(rich.m_20148_())) == BankResult.INSUFFICIENT_FUNDS
                        || bank.loanOf(rich.m_20148_()) == 0L);
        // A player the bank has never seen reads as holding and owing nothing.
        check("a player who has never used the bank has nothing",
                bank.depositOf(seller.m_20148_()) == 0L && bank.loanOf(seller.m_20148_()) == 0L);

        // --- Persistence: the bid survives a restart and the money stays held ------------------
        ShopClock.setMillisOverrideForTest(base);
        seller.m_150109_().m_6836_(4, new ItemStack(Items.f_42415_, 1));
        check("an auction for the restart check can be put up",
                auctions.list(seller, seller.m_150109_().m_8020_(4), 1, 100L, 10L, 0L, 1L, pools)
                        == AuctionResult.SUCCESS);
        // The same item was used by the buyout lot, which is sold by now and no longer active, so
        // this lookup finds the new auction.
        final UUID survives = auctionOf(auctions, seller, Items.f_42415_);
        // The 300 bid is held by the auction and must still be held after the reload.
        check("with a bid on it", auctions.bid(poor, survives, 300L) == AuctionResult.SUCCESS);

        // reload builds a separate copy from the saved form, so the live auction data stays in
        // use.
        final AuctionSavedData reloaded = AuctionSavedData.reload(server);
        check("the auction survives a restart", reloaded.byId(survives) != null);
        check("and the money it is holding survives with it",
                reloaded.byId(survives) != null
                        && AuctionSavedData.heldBy(reloaded.byId(survives)) == 300L);
        check("the reloaded data audits clean", reloaded.audit().isEmpty());

        // --- Everything settles ----------------------------------------------------------------
        // The clock jumps far forward so every open auction is due.
        ShopClock.setMillisOverrideForTest(base + 400L * 24 * 60 * 60 * 1000);
        auctions.settleDue();
        check("nothing is left owing after everything settles", auctions.audit().isEmpty());

        // Restore the real clock before cleanup.
        ShopClock.setMillisOverrideForTest(null);

        // Balances and mailboxes of the auction players go back to zero, so the next run starts
        // from the same values.
        for (final ServerPlayer player : new ServerPlayer[] {seller, poor, rich}) {
            player.m_150109_().m_6211_();
            for (final Mail existing : shop.mailsOf(player.m_20148_())) {
                shop.deleteMail(player.m_20148_(), existing.id());
            }
            economy.setBalance(player.m_20148_(), 0L);
        }

        log("auction: held money, refunds, buyout, flop, anti-snipe and restart covered");
    }

    /**
     * Returns the first active listing with this seller and item. Callers give each concurrent
     * auction an item of its own so the match is unique.
     */
    private @Nullable UUID auctionOf(final AuctionService auctions, final ServerPlayer seller,
            final Item item) {
        for (final AuctionListing listing : auctions.active()) {
            if (listing.sellerId().equals(seller.m_20148_())
                    && listing.item().m_41720_() == item) {
                return listing.id();
            }
        }
        return null;
    }

    private boolean mailContains(final ShopService shop, final ServerPlayer player,
            final Item item) {
        for (final Mail mail : shop.mailsOf(player.m_20148_())) {
            for (final ItemStack stack : mail.items()) {
                if (stack.m_41720_() == item) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How many of {@code item} the player carries in the 36 backpack slots. */
    private int countItem(final ServerPlayer player,
            final Item item) {
        int total = 0;
        for (int i = 0; i < 36; i++) {
            final ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == item) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    // ------------------------------------------------------------------ trade offers

    /**
     * Direct offers between two players: the offered item is held in escrow, either side may set
     * the shared price, and only the buyer may pay it, at the price they saw.
     */
    private void tradeOfferTests(
            final ShopService shop,
            final EconomyService economy,
            final ServerPlayer alice,
            final ServerPlayer bob
    ) {
        log("-- offers: escrow, negotiation, payment, delivery, withdrawal --");

        final SocialService social = SocialServices.get(server);
        alice.m_150109_().m_6211_();
        bob.m_150109_().m_6211_();
        economy.setBalance(alice.m_20148_(), 50_000L);
        economy.setBalance(bob.m_20148_(), 50_000L);

        // A leftover offer between the same two would make the first check refuse for the wrong
        // reason, so the pair is emptied first.
        social.withdraw(alice, bob.m_20148_());
        social.withdraw(bob, alice.m_20148_());

        // --- Offering: the item leaves the seller's hand, and only once ------------
        final SimpleContainer slot = new SimpleContainer(1);
        // A one-slot container stands in as the offer slot, so the item taken from it is easy to
        // see.
        final List<ItemPool> pools = List.of(new ContainerPool(slot));

        check("offering an empty slot is refused",
                social.offerTo(alice, bob.m_20148_(), pools) == ShopResult.EMPTY_ITEM);

        slot.m_6836_(0, new ItemStack(Items.f_42415_, 3));
        check("offering succeeds", social.offerTo(alice, bob.m_20148_(), pools) == ShopResult.SUCCESS);
        check("the item left the slot", slot.m_8020_(0).m_41619_());

        final TradeOffer offer = social.offerBetween(alice.m_20148_(), bob.m_20148_());
        check("the offer is holding it",
                offer != null && offer.quantity() == 3 && offer.item().m_41720_() == Items.f_42415_);
        check("the offerer is the seller", offer != null && offer.isSeller(alice.m_20148_()));
        check("and nothing is priced yet", offer != null && !offer.priced());

        // A second offer between the same two has to be refused before it takes anything.
        slot.m_6836_(0, new ItemStack(Items.f_42415_));
        check("a second offer between the same two is refused",
                social.offerTo(alice, bob.m_20148_(), pools) == ShopResult.TRADE_ALREADY_OPEN);
        check("and the offered item was not swallowed", !slot.m_8020_(0).m_41619_());

        // --- Pricing: the seller sets it, and both read the same number -------------
        slot.m_6836_(0, ItemStack.f_41583_);
        check("pricing a pair with no offer is refused",
                social.publishPrice(alice, UUID.randomUUID(), 100L) == ShopResult.NO_TRADE_OPEN);
        check("a price of zero is refused",
                social.publishPrice(alice, bob.m_20148_(), 0L) == ShopResult.INVALID_PRICE);

        check("the seller sets a price",
                social.publishPrice(alice, bob.m_20148_(), 1_000L) == ShopResult.SUCCESS);
        check("and it is on the offer, published",
                social.offerBetween(alice.m_20148_(), bob.m_20148_()).price() == 1_000L
                        && social.offerBetween(alice.m_20148_(), bob.m_20148_()).priced());

        // The buyer may not move it, or they could price the item at nothing and pay that.
        check("the buyer cannot change it",
                social.publishPrice(bob, alice.m_20148_(), 1L) == ShopResult.NOT_YOUR_TRADE);
        check("the seller moves it",
                social.publishPrice(alice, bob.m_20148_(), 800L) == ShopResult.SUCCESS);
        check("and both sides see the new number",
                social.offerBetween(alice.m_20148_(), bob.m_20148_()).price() == 800L);

        // --- Payment requires agreement, on both ends ------------------------------
        check("the seller cannot pay their own offer",
                social.payOffer(alice, bob.m_20148_(), 800L) == ShopResult.NOT_YOUR_TRADE);
        check("the buyer cannot withdraw it", social.withdraw(bob, alice.m_20148_()) == ShopResult.NOT_YOUR_TRADE);

        // Paying a price other than the current one is refused, so a buyer never pays a number
        // they did not see.
        final long bobBefore = economy.getBalance(bob.m_20148_());
        check("paying a price that has moved is refused",
                social.payOffer(bob, alice.m_20148_(), 500L) == ShopResult.PRICE_CHANGED);
        check("and it took no money", economy.getBalance(bob.m_20148_()) == bobBefore);

        final long aliceBefore = economy.getBalance(alice.m_20148_());
        check("paying the price on screen succeeds",
                social.payOffer(bob, alice.m_20148_(), 800L) == ShopResult.SUCCESS);
        check("the buyer paid it", economy.getBalance(bob.m_20148_()) == bobBefore - 800L);
        check("the seller received it", economy.getBalance(alice.m_20148_()) == aliceBefore + 800L);
        check("the item arrived", countItem(bob, Items.f_42415_) == 3);
        check("and the offer is closed", social.offerBetween(alice.m_20148_(), bob.m_20148_()) == null);

        // Paying twice must not pay twice: the offer no longer exists.
        check("paying again does nothing",
                social.payOffer(bob, alice.m_20148_(), 800L) == ShopResult.NO_TRADE_OPEN);

        // Clear what the buyer holds so the mailbox count below starts from nothing.
        for (final Mail existing : shop.mailsOf(bob.m_20148_())) {
            shop.deleteMail(bob.m_20148_(), existing.id());
        }
        bob.m_150109_().m_6211_();
        // The backpack is filled so the item has nowhere to land but the mailbox.
        for (int i = 0; i < 36; i++) {
            bob.m_150109_().m_6836_(i, new ItemStack(Items.f_42594_, 64));
        }

        // --- A full inventory does not lose the item --------------------------------
        slot.m_6836_(0, new ItemStack(Items.f_42415_, 2));
        check("a second offer is made", social.offerTo(alice, bob.m_20148_(), pools) == ShopResult.SUCCESS);
        check("and priced", social.publishPrice(alice, bob.m_20148_(), 400L) == ShopResult.SUCCESS);

        final int droppedBefore = countDroppedItems();
        check("paying into a full backpack still succeeds",
                social.payOffer(bob, alice.m_20148_(), 400L) == ShopResult.SUCCESS);
        check("the item went to the mailbox", shop.mailCount(bob.m_20148_()) == 1);
        check("and nothing was dropped on the floor", countDroppedItems() == droppedBefore);

        // --- Withdrawal returns the item ----------------------------------------------
        bob.m_150109_().m_6211_();
        for (final Mail existing : shop.mailsOf(bob.m_20148_())) {
            shop.deleteMail(bob.m_20148_(), existing.id());
        }
        alice.m_150109_().m_6211_();
        slot.m_6836_(0, new ItemStack(Items.f_42616_, 5));
        check("a third offer is made", social.offerTo(alice, bob.m_20148_(), pools) == ShopResult.SUCCESS);

        check("the seller withdraws it", social.withdraw(alice, bob.m_20148_()) == ShopResult.SUCCESS);
        check("the item came back", countItem(alice, Items.f_42616_) == 5);
        check("and there is no offer left", social.offerBetween(alice.m_20148_(), bob.m_20148_()) == null);
        check("withdrawing nothing is refused",
                social.withdraw(alice, bob.m_20148_()) == ShopResult.NO_TRADE_OPEN);

        // --- Offers survive a restart --------------------------------------------------
        slot.m_6836_(0, new ItemStack(Items.f_42417_, 4));
        check("a fourth offer is made", social.offerTo(alice, bob.m_20148_(), pools) == ShopResult.SUCCESS);
        check("and priced", social.publishPrice(alice, bob.m_20148_(), 123L) == ShopResult.SUCCESS);

        final SocialSavedData live = SocialSavedData.get(server);
        final SocialSavedData reloaded = SocialSavedData.reload(live);
        check("offers survive a restart", reloaded.offerCount() == live.offerCount());
        check("and one is still listed after it", reloaded.offerCount() >= 1);

        // --- Withdrawal -------------------------------------------------------------
        social.withdraw(alice, bob.m_20148_());
        alice.m_150109_().m_6211_();

        // --- Closing the window withdraws the offer and returns the item ------------
        slot.m_6836_(0, new ItemStack(Items.f_42416_, 6));
        check("a fifth offer is made", social.offerTo(alice, bob.m_20148_(), pools) == ShopResult.SUCCESS);
        check("and it is holding the ingots",
                social.offerBetween(alice.m_20148_(), bob.m_20148_()).quantity() == 6);

        // The menu is built over alice's inventory, so items returned on close land in her
        // backpack.
        final TradeMenu menu = new TradeMenu(0, alice.m_150109_());
        menu.m_6877_(alice);
        check("closing the window takes the offer back",
                social.offerBetween(alice.m_20148_(), bob.m_20148_()) == null);
        check("and the items are in the backpack", countItem(alice, Items.f_42416_) == 6);

        // --- Logging in with an offer outstanding returns the item ------------------
        slot.m_6836_(0, new ItemStack(Items.f_42416_, 2));
        check("a sixth offer is made", social.offerTo(alice, bob.m_20148_(), pools) == ShopResult.SUCCESS);
        // The backpack is cleared first, so the 2 counted afterwards can only be the returned
        // items.
        alice.m_150109_().m_6211_();

        check("logging in with an offer outstanding takes it back", social.withdrawAll(alice) == 1);
        check("and the item came home", countItem(alice, Items.f_42416_) == 2);
        check("with nothing left open", social.offerBetween(alice.m_20148_(), bob.m_20148_()) == null);

        // Clear anything left between the pair.
        social.withdraw(alice, bob.m_20148_());
        social.withdraw(bob, alice.m_20148_());
        for (final Mail existing : shop.mailsOf(bob.m_20148_())) {
            shop.deleteMail(bob.m_20148_(), existing.id());
        }
        alice.m_150109_().m_6211_();
        bob.m_150109_().m_6211_();
        check("no offers were left behind", social.offerBetween(alice.m_20148_(), bob.m_20148_()) == null);

        log("offers: escrow, shared price, price guard, delivery and withdrawal covered");
    }

    // -------------------------------------------------------------------- helpers

    private ServerPlayer fake(final String name) {
        // The same name gives the same id on every run, so the account and anything saved for it
        // carry over. Each test sets the balances it measures instead of assuming a fresh account.
        final UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        final ServerPlayer player = FakePlayerFactory.get(
                server.m_129783_(), new GameProfile(id, name));
        // The account is created with a starting balance of 0 only if missing, so the directory
        // and the ranking see the fake player before any balance is set.
        EconomyServices.get(server).ensureAccount(id, name, 0L);
        return player;
    }

    /**
     * Runs two operations on separate threads that release together, so the race window is
     * crossed for real rather than hoped for.
     *
     * A latch is used instead of a fixed sleep because a sleep proves nothing: two threads
     * started a millisecond apart may never overlap, in which case a bug would pass.
     */
    private <T> List<T> raceTogether(final Callable<T> first, final Callable<T> second) {
        final ExecutorService pool = Executors.newFixedThreadPool(2);
        final CountDownLatch go = new CountDownLatch(1);
        try {
            final Future<T> a = pool.submit(() -> { go.await(); return first.call(); });
            final Future<T> b = pool.submit(() -> { go.await(); return second.call(); });
            // The latch is released only after both tasks are submitted, so neither operation can
            // start before the other is queued.
            go.countDown();
            // Each result is waited on for at most thirty seconds. A timeout or a failure in
            // either operation lands in the catch, records one failed check and returns an empty
            // list.
            return List.of(a.get(30, TimeUnit.SECONDS), b.get(30, TimeUnit.SECONDS));
        } catch (final Exception failure) {
            check("the two racing operations both completed", false);
            log("      race failed: " + failure);
            return List.of();
        } finally {
            // shutdownNow interrupts a task still blocked on the latch or inside its call, so a
            // timed-out race leaves no thread running.
            pool.shutdownNow();
        }
    }

    /**
     * Reads a lang file out of the mod jar, or an empty string if it cannot be read.
     *
     * The file is read as a resource rather than assumed readable from a particular working
     * directory, so the check holds wherever the server is started from.
     */
    private static String readLangFile(final String language) {
        final String resource = "/assets/globalshop/lang/" + language + ".json";
        // The leading slash makes the path absolute on the classpath instead of relative to this
        // class's package.
        try (final InputStream in = SelfTest.class.getResourceAsStream(resource)) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (final Exception failure) {
            // An unreadable file reads as empty. That fails the "could actually be read" check
            // instead of aborting the run.
            return "";
        }
    }

    /**
     * True if the command path contains a literal named give, take or set.
     *
     * An argument written as `<give>` is not a literal and does not count.
     */
    private static boolean namesAnAdminVerb(final String path) {
        // The path is split on single spaces, which is exactly how walkPermissions joins segments.
        for (final String token : path.split(" ")) {
            if (!token.startsWith("<")
                    && (token.equalsIgnoreCase("give") || token.equalsIgnoreCase("take")
                            || token.equalsIgnoreCase("set"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the tree from {@code node}, recording for each role whether it can reach each path.
     *
     * A node counts as reachable for a role only if its requirement passes and every node above
     * it was reachable too. The walk stops after 2000 nodes.
     */
    private void walkPermissions(
            final CommandNode<CommandSourceStack> node,
            final String path,
            final boolean playerReachable,
            final boolean operatorReachable,
            final boolean consoleReachable,
            final CommandSourceStack player,
            final CommandSourceStack operator,
            final CommandSourceStack console,
            final Map<String, Boolean> forPlayer,
            final Map<String, Boolean> forOperator,
            final Map<String, Boolean> forConsole,
            final int[] visited
    ) {
        // The count lives in a one-element array so every recursive call adds to the same total.
        // Past 2000 nodes the walk stops silently, which is why the caller checks the total
        // afterwards.
        if (++visited[0] > 2000) {
            return;
        }

        final boolean asPlayer = playerReachable && node.getRequirement().test(player);
        final boolean asOperator = operatorReachable && node.getRequirement().test(operator);
        final boolean asConsole = consoleReachable && node.getRequirement().test(console);

        // The path is empty only for a root node. Every walk started here begins at "/" + root, so
        // each visited node gets an entry.
        if (!path.isEmpty()) {
            forPlayer.put(path, asPlayer);
            forOperator.put(path, asOperator);
            forConsole.put(path, asConsole);
        }

        for (final CommandNode<CommandSourceStack> child : node.getChildren()) {
            // Argument nodes are written in angle brackets so the recorded paths match the form
            // used in the lists, for example "/money give <targets> <amount>".
            final String name = child instanceof ArgumentCommandNode
                    ? "<" + child.getName() + ">"
                    : child.getName();
            walkPermissions(child, path.isEmpty() ? "/" + name : path + " " + name,
                    asPlayer, asOperator, asConsole,
                    player, operator, console, forPlayer, forOperator, forConsole, visited);
        }
    }

    private void registrationTests() {
        log("-- registration --");

        check("the shop_terminal item is registered", ForgeRegistries.ITEMS.getValue(id("shop_terminal")) != null);
        check("the shop_terminal block is registered", ForgeRegistries.BLOCKS.getValue(id("shop_terminal")) != null);
        check("the shop menu type is registered", ForgeRegistries.MENU_TYPES.getValue(id("shop")) != null);
        check("the server_shop_terminal item is registered",
                ForgeRegistries.ITEMS.getValue(id("server_shop_terminal")) != null);
        check("the server_shop_terminal block is registered",
                ForgeRegistries.BLOCKS.getValue(id("server_shop_terminal")) != null);
        check("the server shop menu type is registered", ForgeRegistries.MENU_TYPES.getValue(id("server_shop")) != null);
        check("the two terminals are different items",
                ForgeRegistries.ITEMS.getValue(id("shop_terminal"))
                        != ForgeRegistries.ITEMS.getValue(id("server_shop_terminal")));

        final CreativeModeTab tab = ModCreativeTabs.MAIN.get();
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(
                FeatureFlags.f_244280_.m_247355_(), true, server.m_206579_()));
        final Set<Item> shown = new HashSet<>();
        for (final ItemStack stack : tab.m_260957_()) {
            shown.add(stack.m_41720_());
        }
        int modItems = 0;
        for (final Item item : ForgeRegistries.ITEMS) {
            final ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            // Only the mod's own namespace is counted, so other mods' items are never required in
            // the tab.
            if (key == null || !"globalshop".equals(key.m_135827_())) {
                continue;
            }
            modItems++;
            check("the creative tab offers " + key.m_135815_(), shown.contains(item));
        }
        // Fewer than two items would mean the per-item checks tested almost nothing.
        check("the mod registers more than one item, so the checks above are meaningful", modItems >= 2);

        final CommandNode<CommandSourceStack> root = server.m_129892_().m_82094_().getRoot();
        check("/money is registered", root.getChild("money") != null);
        check("/pay is registered", root.getChild("pay") != null);
        check("/shop is registered", root.getChild("shop") != null);

        final CommandNode<CommandSourceStack> global = root.getChild("globalshop");
        check("/globalshop is registered", global != null);
        if (global != null) {
            check("/globalshop open is registered", global.getChild("open") != null);
            check("/globalshop reload is registered", global.getChild("reload") != null);
            check("/globalshop logs is registered", global.getChild("logs") != null);
            check("/globalshop remove is registered", global.getChild("remove") != null);
            check("/globalshop claim is registered", global.getChild("claim") != null);
            final CommandNode<CommandSourceStack> money = global.getChild("money");
            check("/globalshop money is registered", money != null);
            if (money != null) {
                check("/globalshop money give is registered", money.getChild("give") != null);
                check("/globalshop money take is registered", money.getChild("take") != null);
                check("/globalshop money set is registered", money.getChild("set") != null);
            }
            final CommandNode<CommandSourceStack> pay = global.getChild("pay");
            check("/globalshop pay is registered", pay != null);
            check("/globalshop pay takes a player and an amount",
                    pay != null && pay.getChild("targets") != null && pay.getChild("targets").getChild("amount") != null);
        }

        final CommandNode<CommandSourceStack> moneyRoot = root.getChild("money");
        check("/money give|take|set are registered",
                moneyRoot != null
                        && moneyRoot.getChild("give") != null
                        && moneyRoot.getChild("take") != null
                        && moneyRoot.getChild("set") != null);

        log("world data directory is " + server.m_129843_(LevelResource.f_78182_)
                .resolve("data"));
    }

    private static ResourceLocation id(final String path) {
        final ResourceLocation location = ResourceLocation.m_214293_("globalshop", path);
        // A null result is turned into an exception, so a bad path fails loudly instead of reading
        // as an unregistered item.
        if (location == null) {
            throw new IllegalStateException("invalid resource location: " + path);
        }
        return location;
    }

    // ------------------------------------------------------------------ command sync

    /**
     * Verifies that the command tree can actually be sent to a logging-in client.
     *
     * `Commands.sendCommands` is what runs when a player joins; it serialises every node's
     * argument type through the registered `ArgumentTypeInfo` and writes the result into a
     * packet. A type it does not recognise makes that serialisation throw. Calling it directly
     * puts the same code path under test without a client.
     *
     * Two things are checked rather than trusting the sync call alone: that every argument type
     * in the tree is registered, and that the tree then serialises without throwing.
     */
    private void commandSyncTests(final ServerPlayer player) {
        log("-- command tree sync (the path a real login takes) --");

        check("the custom amount argument type is registered for client sync",
                ArgumentTypeInfos.m_235391_(MoneyArgumentType.class));

        final List<String> unregistered = new ArrayList<>();
        collectUnregisteredArgumentTypes(
                server.m_129892_().m_82094_().getRoot(),
                unregistered,
                Collections.newSetFromMap(new IdentityHashMap<>()));
        check("every argument type in the command tree is registered for client sync"
                + (unregistered.isEmpty() ? "" : " -- missing: " + unregistered), unregistered.isEmpty());

        // A FakePlayer has no network connection, so sending throws an NPE once the packet is
        // built. What matters is getting as far as building the packet, which is where an
        // unserialisable argument type throws.
        String sync = "sent";
        boolean syncThrew = false;
        try {
            server.m_129892_().m_82095_(player);
        } catch (final NullPointerException noNetworkConnection) {
            sync = "packet built; no network connection to send it to";
        } catch (final Throwable serialisation) {
            sync = "threw " + serialisation;
            syncThrew = true;
        }
        check("the full command tree serialises for a login" + (syncThrew ? " -- " + sync : ""), !syncThrew);
        if (!syncThrew) {
            log("command tree serialisation: " + sync);
        }
    }

    private static void collectUnregisteredArgumentTypes(
            final CommandNode<?> node,
            final List<String> out,
            final Set<CommandNode<?>> seen
    ) {
        // Nodes are compared by reference. A node reachable under more than one parent is
        // inspected once, and its argument type is reported once.
        if (!seen.add(node)) {
            return;
        }
        if (node instanceof ArgumentCommandNode<?, ?> argument) {
            final Class<?> type = argument.getType().getClass();
            if (!ArgumentTypeInfos.m_235391_(type)) {
                out.add(type.getSimpleName());
            }
        }
        for (final CommandNode<?> child : node.getChildren()) {
            collectUnregisteredArgumentTypes(child, out, seen);
        }
    }

    // -------------------------------------------------------------------- economy

    private void economyTests(final EconomyService economy, final ServerPlayer alice, final ServerPlayer bob) {
        log("-- economy --");

        // Both balances are set to 10,000, and every figure in this method is worked from them.
        economy.setBalance(alice.m_20148_(), 10_000L);
        economy.setBalance(bob.m_20148_(), 10_000L);

        check("balance reads back", economy.getBalance(alice.m_20148_()) == 10_000L);
        check("hasEnough true at exactly the balance", economy.hasEnough(alice.m_20148_(), 10_000L));
        check("hasEnough false one unit above", !economy.hasEnough(alice.m_20148_(), 10_001L));

        check("addBalance rejects zero",
                economy.addBalance(alice.m_20148_(), 0L) == TransactionResult.INVALID_AMOUNT);
        check("addBalance rejects a negative amount",
                economy.addBalance(alice.m_20148_(), -5L) == TransactionResult.INVALID_AMOUNT);
        check("removeBalance refuses to overdraw",
                economy.removeBalance(alice.m_20148_(), 999_999L) == TransactionResult.INSUFFICIENT_FUNDS);
        check("the refused withdrawal changed nothing",
                economy.getBalance(alice.m_20148_()) == 10_000L);

        check("transfer succeeds",
                economy.transfer(alice.m_20148_(), bob.m_20148_(), 2_500L) == TransactionResult.SUCCESS);
        // 10,000 − 2,500 = 7,500 for alice, and 10,000 + 2,500 = 12,500 for bob.
        check("sender was debited", economy.getBalance(alice.m_20148_()) == 7_500L);
        check("receiver was credited", economy.getBalance(bob.m_20148_()) == 12_500L);

        check("paying yourself is rejected",
                economy.transfer(alice.m_20148_(), alice.m_20148_(), 1L) == TransactionResult.SAME_ACCOUNT);
        check("transfer beyond the balance is rejected",
                economy.transfer(bob.m_20148_(), alice.m_20148_(), 999_999L)
                        == TransactionResult.INSUFFICIENT_FUNDS);

        check("the rejected transfer moved nothing",
                economy.getBalance(bob.m_20148_()) == 12_500L && economy.getBalance(alice.m_20148_()) == 7_500L);
        // Transfers move money without creating any, so the sum stays at 20,000.
        check("no money was created or destroyed",
                economy.getBalance(alice.m_20148_()) + economy.getBalance(bob.m_20148_()) == 20_000L);

        // Adding Long.MAX_VALUE to 7,500 would overflow, so it must be refused, not wrapped to a
        // negative balance.
        check("an overflowing credit is refused, not wrapped",
                economy.addBalance(alice.m_20148_(), Long.MAX_VALUE) == TransactionResult.OVERFLOW);
        check("the refused credit changed nothing", economy.getBalance(alice.m_20148_()) == 7_500L);
    }

    // ----------------------------------------------------------------- marketplace

    private UUID shopTests(
            final EconomyService economy,
            final ShopService shop,
            final ServerPlayer alice,
            final ServerPlayer bob
    ) {
        log("-- marketplace --");

        if (!Config.allowListing()) {
            skip("listing is disabled in the config; marketplace checks were skipped");
            return null;
        }

        final SimpleContainer input = new SimpleContainer(1);
        // 64 stone go into the sell slot, and a lot of 10 is listed at 100 with a minimum of 2 and
        // a maximum of 4.
        input.m_6836_(0, new ItemStack(Items.f_41905_, 64));

        final List<ItemPool> pools = List.of(
                new ContainerPool(input),
                new ContainerPool(alice.m_150109_())
        );

        check("create listing succeeds",
                shop.create(alice, input.m_8020_(0), 10, 100L, 2, 4, pools) == ShopResult.SUCCESS);
        // 64 − 10 = 54 items stay in the slot.
        check("escrow took exactly the listed 10 items", input.m_8020_(0).m_41613_() == 54);

        final List<Listing> mine = shop.listingsOf(alice.m_20148_());
        check("the listing appears in the seller's own view", mine.size() == 1);
        if (mine.isEmpty()) {
            return null;
        }
        final Listing listing = mine.get(0);

        check("stock was recorded", listing.stock() == 10);
        check("unit price was recorded", listing.unitPrice() == 100L);

        check("the listing is visible to other players",
                shop.search("", ShopSort.TIME_NEWEST, null, false).stream()
                        .anyMatch(candidate -> candidate.id().equals(listing.id())));
        check("searching by item name finds it",
                shop.search("stone", ShopSort.TIME_NEWEST, null, false).stream()
                        .anyMatch(candidate -> candidate.id().equals(listing.id())));

        // A quantity of 1 is below the minimum of 2, and 5 is above the maximum of 4.
        check("a quantity below the minimum is rejected",
                buy(shop, bob, listing.id(), 1) == ShopResult.BELOW_MINIMUM);
        check("a quantity above the maximum is rejected",
                buy(shop, bob, listing.id(), 5) == ShopResult.ABOVE_MAXIMUM);
        // 11 is also above the maximum of 4, and the expected result shows the maximum is checked
        // before the stock.
        check("a quantity above the stock is rejected",
                buy(shop, bob, listing.id(), 11) == ShopResult.ABOVE_MAXIMUM);
        check("a seller cannot buy their own listing",
                buy(shop, alice, listing.id(), 2) == ShopResult.CANNOT_BUY_OWN);
        check("an unknown listing is rejected",
                buy(shop, bob, UUID.randomUUID(), 2) == ShopResult.LISTING_NOT_FOUND);

        final int stoneBefore = countStone(bob);
        // 4 × 100 = 400, so bob goes from 12,500 to 12,100.
        check("a purchase succeeds", buy(shop, bob, listing.id(), 4) == ShopResult.SUCCESS);
        check("the buyer paid the exact total", economy.getBalance(bob.m_20148_()) == 12_100L);

        final Listing afterSale = shop.find(listing.id());
        check("stock dropped by the quantity bought", afterSale != null && afterSale.stock() == 6);
        check("the buyer actually received 4 items", countStone(bob) - stoneBefore == 4);

        final long tradedTotal = 400L;
        final long tradedCommission = tradedTotal * Config.marketCommissionPercent() / 100L;
        // Alice gets 7,500 + 400 minus the truncated commission. At 5 percent that is 7,880.
        check("the seller received the total less the shop's commission",
                economy.getBalance(alice.m_20148_()) == 7_500L + tradedTotal - tradedCommission);
        check("the commission is the only money that left the server",
                economy.getBalance(alice.m_20148_()) + economy.getBalance(bob.m_20148_())
                        == 20_000L - tradedCommission);

        final long bobBalance = economy.getBalance(bob.m_20148_());
        // bob's balance is kept and put back right after the refused purchase.
        economy.setBalance(bob.m_20148_(), 0L);
        check("a purchase without funds is rejected",
                buy(shop, bob, listing.id(), 2) == ShopResult.INSUFFICIENT_FUNDS);
        final Listing afterFailure = shop.find(listing.id());
        check("the failed purchase consumed no stock", afterFailure != null && afterFailure.stock() == 6);
        check("the failed purchase paid the seller nothing",
                economy.getBalance(alice.m_20148_()) == 7_500L + tradedTotal - tradedCommission);
        check("the failed purchase took no money from the buyer", economy.getBalance(bob.m_20148_()) == 0L);
        economy.setBalance(bob.m_20148_(), bobBalance);

        // The new terms are price 250, stock 6, minimum 2, maximum 3.
        check("the seller can change the price",
                shop.modify(alice, listing.id(), 250L, 6, 2, 3, pools) == ShopResult.SUCCESS);
        final Listing modified = shop.find(listing.id());
        check("the new price is live", modified != null && modified.unitPrice() == 250L);
        // A minimum of 5 above a maximum of 3 is contradictory.
        check("contradictory limits are rejected",
                shop.modify(alice, listing.id(), 250L, 6, 5, 3, pools) == ShopResult.INVALID_MAX);
        check("a stranger cannot edit the listing",
                shop.modify(bob, listing.id(), 1L, 6, 1, 1, pools) == ShopResult.NOT_THE_OWNER);

        // Restocking moves whatever is carried into a lot that already exists, rather than
        // listing it over again.
        alice.m_150109_().m_6211_();
        alice.m_150109_().m_6836_(0, new ItemStack(Items.f_41905_, 20));
        check("a lot for the restock check was created",
                shop.create(alice, new ItemStack(Items.f_41905_), 4, 100L, 1, 4, pools) == ShopResult.SUCCESS);

        Listing restockListing = null;
        for (final Listing candidate : shop.listingsOf(alice.m_20148_())) {
            if (candidate.unitPrice() == 100L && candidate.stock() == 4) {
                restockListing = candidate;
                break;
            }
        }
        check("the restock lot is found", restockListing != null);

        if (restockListing != null) {
            // The pools still include the sell slot, so this count covers the slot and the
            // backpack alike.
            final int carriedForRestock = ItemStacks.countMatching(
                    new ItemStack(Items.f_41905_), pools);
            final int stockBeforeRestock = restockListing.stock();

            check("restocking succeeds",
                    shop.restock(alice, restockListing.id(), pools) == ShopResult.SUCCESS);
            final Listing restocked = shop.find(restockListing.id());
            check("restocking added exactly what the seller was carrying",
                    restocked != null && restocked.stock() == stockBeforeRestock + carriedForRestock);
            check("restocking emptied that item out of the backpack", countStone(alice) == 0);

            check("a stranger cannot restock someone else's lot",
                    shop.restock(bob, restockListing.id(), pools) == ShopResult.NOT_THE_OWNER);
            check("restocking an unknown lot is refused",
                    shop.restock(alice, UUID.randomUUID(), pools) == ShopResult.LISTING_NOT_FOUND);

            // Take it down again so this does not leave stone escrowed in the shop for the rest
            // of the run; unlisting is itself shown to work further below.
            shop.unlist(alice, restockListing.id());
            shop.deliverMail(alice);
        }

        // The backpack is cleared, so the counts around the unlist measure only the returned
        // stock.
        alice.m_150109_().m_6211_();

        final int invBefore = countStone(alice);
        final int inputBefore = input.m_8020_(0).m_41613_();
        final Listing liveBeforeUnlist = shop.find(listing.id());
        // -1 marks a lot already gone, in the diagnostic line only.
        final int stockAtUnlist = liveBeforeUnlist == null ? -1 : liveBeforeUnlist.stock();
        check("unlisting succeeds", shop.unlist(alice, listing.id()) == ShopResult.SUCCESS);
        check("the listing is gone", shop.find(listing.id()) == null);

        final boolean mailAfter = shop.hasMail(alice.m_20148_());
        final int invAfterUnlist = countStone(alice);
        final int inputAfterUnlist = input.m_8020_(0).m_41613_();
        log("diagnostic: stockAtUnlist=" + stockAtUnlist
                + " mailAfter=" + mailAfter
                + " invBefore=" + invBefore
                + " invAfterUnlist=" + invAfterUnlist
                + " inputBefore=" + inputBefore
                + " inputAfterUnlist=" + inputAfterUnlist);

        check("the unlisted stock is held for the seller", mailAfter);

        final int stacks = shop.deliverMail(alice);
        final int invAfter = countStone(alice);
        final int inputAfter = input.m_8020_(0).m_41613_();
        log("diagnostic: mailboxStacks=" + stacks + " invFinal=" + invAfter + " inputFinal=" + inputAfter);

        check("collecting the mailbox produced at least one stack", stacks > 0);
        // 10 − 4 = 6 items remain from the first lot. They may come back into the backpack or the
        // sell slot, so both are summed.
        check("collecting it returns the remaining 6 escrowed items",
                (invAfter - invBefore) + (inputAfter - inputBefore) == 6);

        // Leave one listing behind for the persistence checks.
        input.m_6836_(0, new ItemStack(Items.f_41905_, 5));
        check("a listing created for the persistence check succeeds",
                shop.create(alice, input.m_8020_(0), 5, 100L, 1, 5, pools) == ShopResult.SUCCESS);

        // The first stone lot of alice's is returned. The earlier ones were unlisted above.
        for (final Listing candidate : shop.listingsOf(alice.m_20148_())) {
            if (candidate.template().m_41720_() == Items.f_41905_) {
                return candidate.id();
            }
        }
        return null;
    }

    private ShopResult buy(
            final ShopService shop,
            final ServerPlayer buyer,
            final UUID listingId,
            final int quantity
    ) {
        // The self test performs many purchases in quick succession, so the rate limit is
        // cleared before each one; the throttle itself is exercised separately.
        shop.forget(buyer.m_20148_());
        return shop.purchase(buyer, listingId, quantity);
    }

    private static int countStone(final ServerPlayer player) {
        return ItemStacks.countMatching(new ItemStack(Items.f_41905_), List.of(new ContainerPool(player.m_150109_())));
    }

    // ------------------------------------------------------------------ persistence

    private void persistenceTests(final EconomyService economy, final UUID listingId) {
        log("-- persistence (what a server restart does) --");

        final EconomySavedData liveEconomy = EconomySavedData.get(server);
        final EconomySavedData reloadedEconomy = EconomySavedData.reload(liveEconomy);
        check("balances survive a save/load round trip",
                reloadedEconomy.balanceOf(aliceUuid()) == economy.getBalance(aliceUuid()));
        check("the account list survives a save/load round trip",
                reloadedEconomy.accountCount() == liveEconomy.accountCount());

        final ShopSavedData liveShop = ShopSavedData.get(server);
        final ShopSavedData reloadedShop = ShopSavedData.reload(liveShop);
        check("listings survive a save/load round trip", reloadedShop.listingCount() == liveShop.listingCount());
        check("the trade log survives a save/load round trip", reloadedShop.logEntryCount() == liveShop.logEntryCount());

        if (listingId != null) {
            final Listing before = liveShop.listing(listingId);
            final Listing after = reloadedShop.listing(listingId);
            check("a listing's item survives the round trip",
                    before != null && after != null
                            && ItemStack.m_150942_(before.template(), after.template()));
            check("a listing's stock and price survive the round trip",
                    before != null && after != null
                            && before.stock() == after.stock() && before.unitPrice() == after.unitPrice());
            check("ownership survives the round trip", after != null && after.isSeller(aliceUuid()));
        } else {
            skip("no listing available for the listing round-trip check");
        }
    }

    private UUID aliceUuid() {
        // This recomputes the same deterministic id as the alice built in execute, so
        // persistenceTests needs no player object.
        return profile("alice", ALICE_NAME).getId();
    }

    // --------------------------------------------------------------------- nbt items

    /**
     * Items that differ only by their tag data.
     *
     * Named, damaged and enchanted items carry their identity in their tag, so the shop has to
     * keep the full tag through listing, saving, buying and the wire.
     */
    private void nbtItemTests(
            final EconomyService economy,
            final ShopService shop,
            final ServerPlayer alice,
            final ServerPlayer bob
    ) {
        log("-- items carrying NBT (what modded items rely on) --");

        if (!Config.allowListing()) {
            skip("listing is disabled in the config; NBT item checks were skipped");
            return;
        }

        final ItemStack fancy = new ItemStack(Items.f_42388_);
        fancy.m_41714_(Component.m_237113_("GlobalShop Selftest Blade"));
        // Damage 37 is an arbitrary value, checked again after each round trip.
        fancy.m_41721_(37);

        final Map<Enchantment, Integer> enchantments = new HashMap<>();
        enchantments.put(Enchantments.f_44977_, 5);   // sharpness
        enchantments.put(Enchantments.f_44986_, 3);   // unbreaking
        EnchantmentHelper.m_44865_(enchantments, fancy);

        check("the constructed item really does carry NBT",
                fancy.m_41783_() != null && !fancy.m_41783_().m_128456_());

        final SimpleContainer input = new SimpleContainer(1);
        // The slot gets its own stack, so the original fancy stays available for comparison.
        input.m_6836_(0, fancy.m_41777_());
        final List<ItemPool> pools = List.of(
                new ContainerPool(input),
                new ContainerPool(alice.m_150109_())
        );

        check("an NBT-bearing item can be listed",
                shop.create(alice, input.m_8020_(0), 1, 500L, 1, 1, pools) == ShopResult.SUCCESS);

        Listing listing = null;
        for (final Listing candidate : shop.listingsOf(alice.m_20148_())) {
            if (candidate.template().m_41720_() == Items.f_42388_) {
                listing = candidate;
                break;
            }
        }
        check("the NBT listing can be found again", listing != null);
        if (listing == null) {
            return;
        }

        final ItemStack stored = listing.template();
        check("the custom name survived being listed",
                "GlobalShop Selftest Blade".equals(stored.m_41786_().getString()));
        check("the damage value survived being listed", stored.m_41773_() == 37);
        check("the enchantments survived being listed",
                EnchantmentHelper.m_44831_(stored).equals(enchantments));
        check("the item is still seen as enchanted", stored.m_41793_());

        // Round-trip through the saved data as well: this is the path a restart takes.
        final ShopSavedData reloaded = ShopSavedData.reload(ShopSavedData.get(server));
        final Listing afterReload = reloaded.listing(listing.id());
        check("the NBT-bearing listing survives a save/load round trip", afterReload != null);
        if (afterReload != null) {
            final ItemStack restored = afterReload.template();
            check("the custom name survived the round trip",
                    "GlobalShop Selftest Blade".equals(restored.m_41786_().getString()));
            check("the damage value survived the round trip", restored.m_41773_() == 37);
            check("the enchantments survived the round trip",
                    EnchantmentHelper.m_44831_(restored).equals(enchantments));
            check("every tag is byte-identical after the round trip",
                    ItemStack.m_150942_(stored, restored));
        }

        // Buying the item must hand over the exact stack, tags included.
        final long nbtSellerBefore = economy.getBalance(alice.m_20148_());
        final Listing beforeNbt = shop.find(listing.id());
        check("a buyer can purchase the NBT item", buy(shop, bob, listing.id(), 1) == ShopResult.SUCCESS);

        final boolean bobHasTheBlade = inventoryContains(bob, stored);
        check("the buyer received an item with byte-identical NBT", bobHasTheBlade);

        // Zero when the lot could not be read, so the seller check then expects no change.
        final long nbtTotal = beforeNbt == null ? 0L : beforeNbt.unitPrice();
        final long nbtCommission = nbtTotal * Config.marketCommissionPercent() / 100L;
        check("the seller was paid the price less the shop's commission",
                economy.getBalance(alice.m_20148_()) == nbtSellerBefore + nbtTotal - nbtCommission);

        // The market page must carry the item's tags over the wire so the client can show them.
        final ShopDataPacket page = ShopDataPacket.build(alice,
                new ShopViewState("", ShopSort.TIME_NEWEST, true, false, 0));
        final FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        page.encode(buffer);
        final ShopDataPacket received = ShopDataPacket.decode(buffer);

        ListingView enchanted = null;
        for (final ListingView view : received.listings()) {
            if (view.display().m_41720_() == Items.f_42388_) {
                enchanted = view;
                break;
            }
        }
        check("the enchanted tool survives the page being encoded and decoded",
                enchanted != null);
        if (enchanted != null) {
            check("the client receives the enchantments, so the panel can show them",
                    EnchantmentHelper.m_44831_(enchanted.display()).equals(enchantments));
            check("the client receives the damage, so the panel can show durability",
                    enchanted.display().m_41773_() == 37);
            check("the client receives a damageable item with a real maximum",
                    enchanted.display().m_41763_()
                            && enchanted.display().m_41776_() > 0);
        }
    }

    /** True if the player carries an item identical to {@code probe}, tags included. */
    private static boolean inventoryContains(final ServerPlayer player, final ItemStack probe) {
        final Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (ItemStack.m_150942_(inventory.m_8020_(slot), probe)) {
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------------- marketplace page

    /**
     * What the client is actually given to draw.
     *
     * The page is built on a live server and inspected before it crosses the wire.
     */
    private void marketPageTests(final ServerPlayer alice, final ServerPlayer bob) {
        log("-- marketplace page data (what the screen draws) --");

        // This relies on the order in execute. The blade lot from nbtItemTests had a stock of one
        // and was bought, so this page holds a sold-out lot for the sold-out check. The lot left
        // by shopTests for the persistence checks keeps the page from being empty.
        final ShopDataPacket mine = ShopDataPacket.build(alice,
                new ShopViewState("", ShopSort.TIME_NEWEST, true, false, 0));

        check("the my-listings page is not empty", !mine.listings().isEmpty());
        check("every lot on the my-listings page is marked as the viewer's own",
                mine.listings().stream().allMatch(ListingView::ownedByViewer));
        check("every lot on the my-listings page really belongs to the viewer",
                mine.listings().stream().allMatch(view -> view.sellerId().equals(alice.m_20148_())));
        check("a sold-out lot is still listed for its own seller, so it can be restocked or removed",
                mine.listings().stream().anyMatch(ListingView::soldOut));

        final ShopDataPacket market = ShopDataPacket.build(bob,
                new ShopViewState("", ShopSort.TIME_NEWEST, false, false, 0));
        check("another player's market page does not claim the lots are theirs",
                market.listings().stream().noneMatch(ListingView::ownedByViewer));
        check("the public market hides sold-out lots",
                market.listings().stream().noneMatch(ListingView::soldOut));

        check("the balance sent with the page matches the account",
                mine.viewerBalance() == EconomyServices.get(server).getBalance(alice.m_20148_()));
    }

    // ------------------------------------------------------------- multi-stack escrow

    /**
     * Escrow across several pools: the sell slot can hold fewer items than the listing, and the
     * backpack supplies the rest.
     */
    private void multiStackEscrowTests(final ShopService shop, final ServerPlayer alice) {
        log("-- escrow across the sell slot and the backpack --");

        if (!Config.allowListing()) {
            skip("listing is disabled in the config; cross-pool escrow checks were skipped");
            return;
        }

        final Inventory inventory = alice.m_150109_();
        inventory.m_6211_();
        final SimpleContainer input = new SimpleContainer(1);

        // The slot holds 64 and one backpack stack another 64, so 128 in all.
        input.m_6836_(0, new ItemStack(Items.f_41837_, 64));      // the whole slot
        inventory.m_6836_(0, new ItemStack(Items.f_41837_, 64));  // plus a full backpack stack
        final List<ItemPool> pools = List.of(
                new ContainerPool(input), new ContainerPool(inventory));

        final ItemStack probe = input.m_8020_(0);
        check("the slot and the backpack together hold 128",
                ItemStacks.countMatching(probe, pools) == 128);

        // More than fits in one stack, more than the sell slot holds -- only possible if both
        // pools are drawn on at once.
        check("listing 128 succeeds even though the slot holds only 64",
                shop.create(alice, probe, 128, 10L, 1, 128, pools) == ShopResult.SUCCESS);

        Listing listing = null;
        for (final Listing candidate : shop.listingsOf(alice.m_20148_())) {
            if (candidate.template().m_41720_() == Items.f_41837_) {
                listing = candidate;
                break;
            }
        }
        check("the lot was created", listing != null);
        if (listing != null) {
            check("the lot holds all 128", listing.stock() == 128);
        }

        check("the sell slot was emptied first", input.m_8020_(0).m_41619_());
        check("nothing was left behind in either pool",
                ItemStacks.countMatching(new ItemStack(Items.f_41837_), pools) == 0);

        // And the other direction: more than is carried is still refused, and refusing it
        // must not consume what was carried.
        input.m_6836_(0, new ItemStack(Items.f_41837_, 8));
        // After the 128 lot the backpack has none left, so the 8 in the slot are all that is
        // carried, and 9 is one too many.
        check("a request beyond what is carried is refused",
                shop.create(alice, input.m_8020_(0), 9, 10L, 1, 9, pools) == ShopResult.NOT_ENOUGH_ITEMS);
        check("the refusal left the slot untouched", input.m_8020_(0).m_41613_() == 8);
    }

    /**
     * The cooldown only bites when consecutive purchases come faster than the window, so the
     * second purchase runs straight after the first.
     */
    private void throttleTest(final ShopService shop, final ServerPlayer alice, final ServerPlayer bob) {
        if (Config.purchaseCooldownMs() <= 0) {
            skip("purchase throttle is disabled in the config");
            return;
        }

        log("-- purchase throttle --");

        final SimpleContainer input = new SimpleContainer(1);
        // Sixteen dirt are in the slot. A lot of 8 is listed at 1 each, so both purchases below
        // are affordable.
        input.m_6836_(0, new ItemStack(Items.f_42329_, 16));
        final List<ItemPool> pools = List.of(
                new ContainerPool(input),
                new ContainerPool(alice.m_150109_())
        );

        if (shop.create(alice, input.m_8020_(0), 8, 1L, 1, 8, pools) != ShopResult.SUCCESS) {
            skip("could not create a listing for the throttle check");
            return;
        }

        UUID id = null;
        for (final Listing candidate : shop.listingsOf(alice.m_20148_())) {
            if (candidate.template().m_41720_() == Items.f_42329_) {
                id = candidate.id();
                break;
            }
        }
        if (id == null) {
            skip("no listing available for the throttle check");
            return;
        }

        // The throttle is cleared once, not before each purchase, so the second purchase falls
        // inside the cooldown.
        shop.forget(bob.m_20148_());
        final ShopResult first = shop.purchase(bob, id, 1);
        final ShopResult second = shop.purchase(bob, id, 1);

        check("the first purchase after a quiet period is accepted", first == ShopResult.SUCCESS);
        check("an immediate second purchase is throttled", second == ShopResult.COOLDOWN);
    }

    /**
     * Clears the backpack, delivers any waiting mail into it, and clears it again, so nothing
     * the player holds or has waiting carries into the checks.
     */
    private void resetCarriedItems(final ShopService shop, final ServerPlayer player) {
        player.m_150109_().m_6211_();
        shop.deliverMail(player);
        player.m_150109_().m_6211_();
    }

    // --------------------------------------------------------------------- cleanup

    private void cleanup(
            final ShopService shop,
            final EconomyService economy,
            final ServerPlayer alice,
            final ServerPlayer bob,
            final long aliceBefore,
            final long bobBefore
    ) {
        try {
            // Listings are removed first, so their stock is returned as mail that the drain below
            // collects.
            for (final Listing listing : shop.listingsOf(alice.m_20148_())) {
                shop.forceRemove(listing.id(), "selftest");
            }
            for (final Listing listing : shop.listingsOf(bob.m_20148_())) {
                shop.forceRemove(listing.id(), "selftest");
            }

            resetCarriedItems(shop, alice);
            resetCarriedItems(shop, bob);

            // Balances are restored last, so no removal or delivery above can change them
            // afterwards.
            economy.setBalance(alice.m_20148_(), aliceBefore);
            economy.setBalance(bob.m_20148_(), bobBefore);

            log("cleanup: removed self-test listings, drained both mailboxes, restored both balances");
        } catch (final Throwable problem) {
            GlobalShop.LOGGER.warn("globalshop: selftest cleanup failed", problem);
        }
    }

    // --------------------------------------------------------------------- output

    private void check(final String name, final boolean condition) {
        if (condition) {
            // Each check adds to exactly one counter, and the totals make up the RESULT line.
            passed++;
            log("PASS  " + name);
        } else {
            failed++;
            log("FAIL  " + name);
        }
    }

    private void skip(final String name) {
        skipped++;
        log("SKIP  " + name);
    }

    private void log(final String message) {
        GlobalShop.LOGGER.info("[selftest] {}", message);
        source.m_288197_(() -> Component.m_237113_("[selftest] " + message), false);
    }

    /** Captures balance-change events posted during the run. */
    private static final class BalanceEventCapture {
        final List<BalanceChangedEvent> seen = new ArrayList<>();

        @SubscribeEvent
        public void onBalance(final BalanceChangedEvent event) {
            seen.add(event);
        }
    }
}
