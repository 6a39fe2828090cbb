package com.example.globalshop;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.feature.teleport.TeleportService;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Server configuration: economy policy, the player market and the server shop.
 *
 * <p>This is <em>policy</em>, so it belongs in a config file. All <em>state</em> --
 * balances, listings, stock and trade records -- is persisted separately in the
 * world save, never in this file.
 *
 * <p>Values are stored in the economy's <b>minor units</b>; with the default of
 * 100 minor units per major, {@code 1234} displays as {@code 12.34}.
 */
public final class Config {
    /**
     * Public so it can be registered and bound to a file. reloadFrom also swaps its backing config
     * at runtime.
     */
    public static final ForgeConfigSpec SPEC;
    private static final Common COMMON;

    /** File name under {@code config/}. */
    public static final String FILE_NAME = "globalshop-common.toml";

    /**
     * Whether {@link #onLoad()} has run. Until it has, {@link #boolOr},
     * {@link #longOr} and {@link #intOr} hand out their defaults <b>without ever
     * touching a {@code ConfigValue}</b>, because reading one before the config
     * file is loaded throws.
     */
    private static volatile boolean loaded = false;

    /**
     * Hook invoked once the config file has been loaded or reloaded, to re-apply
     * anything derived from it. Prevents stale derived values when config is
     * edited at runtime.
     */
    public static void onLoad() {
        // Set before MoneyFormat.configure on purpose. minorUnitsPerMajor() goes through intOr,
        // which returns its fallback while loaded is false, so swapping these two lines would
        // configure the format with the default 100 on every load instead of the value in the
        // file.
        loaded = true;
        MoneyFormat.configure(minorUnitsPerMajor(), currencyName());
    }

    /**
     * Re-reads {@code config/globalshop-common.toml} from disk and re-applies
     * derived values, so settings such as the currency display name can be
     * changed without a full reboot.
     *
     * <p>The file is read into a fresh {@link CommentedFileConfig}, pushed
     * through {@link ForgeConfigSpec#setConfig}, and then {@link #onLoad()} is
     * called.
     *
     * @return {@code true} if the file existed and was re-read
     */
    public static boolean reloadFromFile() {
        // Resolved against the config directory on every call rather than cached.
        Path file = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
        return reloadFrom(file);
    }

    /** Re-reads the given file; returns {@code false} if it is missing or cannot be read. */
    public static boolean reloadFrom(Path file) {
        try {
            // A missing file, or a path that is not a regular file, returns false without loading
            // anything. The values already in force stay unchanged.
            if (!Files.isRegularFile(file)) {
                return false;
            }
            // A fresh config object on every reload, so nothing from an earlier read carries over
            // into this one.
            CommentedFileConfig config = CommentedFileConfig.of(file);
            config.load();
            // The spec is pointed at the freshly read file first, and onLoad runs only after that.
            // This way the derived values are rebuilt from what was just read, not from the
            // previous contents.
            SPEC.setConfig(config);
            onLoad();
            return true;
        } catch (Exception e) {
            GlobalShop.LOGGER.error("globalshop: could not re-read the config file {}", file, e);
            return false;
        }
    }

    static {
        // Builds the spec and the Common holding its values in a single pass. Until COMMON is
        // assigned here, every getter answers with its hard-coded default through its COMMON ==
        // null check.
        Pair<Common, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON = pair.getLeft();
        SPEC = pair.getRight();
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private Config() {
    }

    // --- economy ------------------------------------------------------------

    public static long initialBalance() { return COMMON == null ? 0L : longOr(COMMON.initialBalance, 0L); }
    /**
     * The default of 1,000,000,000,000 minor units is 10,000,000,000.00 at 100 minor units per
     * major.
     */
    public static long maxBalance() { return COMMON == null ? 1_000_000_000_000L : longOr(COMMON.maxBalance, 1_000_000_000_000L); }
    public static int minorUnitsPerMajor() { return COMMON == null ? 100 : intOr(COMMON.minorUnitsPerMajor, 100); }
    public static String currencyName() {
        if (COMMON == null) return "Gold";
        // This getter does not consult the loaded flag. The value is read directly, and only an
        // IllegalStateException from a not-yet-loaded file falls back to the default.
        try {
            String value = COMMON.currencyName.get();
            // A null or blank name also becomes "Gold", so every formatted amount always carries a
            // currency name.
            return value == null || value.isBlank() ? "Gold" : value;
        } catch (IllegalStateException notLoadedYet) {
            return "Gold";
        }
    }

    // --- player market ------------------------------------------------------

    /** Listing cap for ordinary players; VIPs get {@link #vipListingsPerPlayer()}. */
    public static int maxListingsPerPlayer() { return COMMON == null ? 10 : intOr(COMMON.listingLimit, 10); }

    /** The listing cap that applies to this player, by VIP status. */
    public static int listingLimitFor(boolean vip) {
        return vip ? vipListingsPerPlayer() : maxListingsPerPlayer();
    }

    /** How many listings a VIP may have at once. */
    public static int vipListingsPerPlayer() { return COMMON == null ? 20 : intOr(COMMON.vipListingLimit, 20); }

    /** Cost of one VIP period, in minor units. */
    public static long vipPrice() { return COMMON == null ? 1_000_000L : longOr(COMMON.vipPrice, 1_000_000L); }

    /** The market's cut of a sale, as a percentage. */
    public static int marketCommissionPercent() {
        return COMMON == null ? 5 : intOr(COMMON.marketCommissionPercent, 5);
    }

    /**
     * How many real-world hours a listing stays on the market.
     * <p>
     * Real time rather than game time, so a listing also expires while the
     * server is switched off. 0 means listings never expire.
     */
    public static int listingLifetimeHours() {
        return COMMON == null ? 12 : intOr(COMMON.listingLifetimeHours, 12);
    }

    /** Listing lifetime in milliseconds, which is what {@code System.currentTimeMillis} speaks. */
    public static long listingLifetimeMillis() {
        // The L literal makes this a long multiplication. The largest allowed value, 8760 hours,
        // gives 31,536,000,000 ms, which is past the int range. The default 12 gives 43,200,000.
        // Zero hours yields 0 here, and that stands for no expiry, not an immediate one.
        return listingLifetimeHours() * 3_600_000L;
    }

    /**
     * How many real-world days a mail attachment can be picked up before it lapses.
     * <p>
     * Measured against the wall clock rather than game time. After the deadline
     * the player can still <em>see</em> the mail but can no longer claim it.
     */
    public static int mailLifetimeDays() {
        return COMMON == null ? 14 : intOr(COMMON.mailLifetimeDays, 14);
    }

    /** Mail lifetime in milliseconds, which is what {@code System.currentTimeMillis} speaks. */
    public static long mailLifetimeMillis() {
        // Long arithmetic again. The 3650-day maximum is 315,360,000,000 ms, which would overflow
        // an int. The default 14 days is 1,209,600,000 ms.
        return mailLifetimeDays() * 86_400_000L;
    }

    /**
     * How many real days one VIP purchase lasts.
     * <p>
     * Buying again while a period is still running <em>adds</em> to it instead of
     * replacing it.
     */
    public static int vipDays() {
        return COMMON == null ? 14 : intOr(COMMON.vipDays, 14);
    }

    /** {@link #vipDays()} in milliseconds, which is what {@code System.currentTimeMillis} speaks. */
    public static long vipMillis() {
        // Same conversion as mailLifetimeMillis. 14 days is 1,209,600,000 ms, and the 3650-day
        // ceiling only fits in a long.
        return vipDays() * 86_400_000L;
    }

    /**
     * How many auctions one player may have running at once.
     * <p>
     * An auction holds an item and, once it has a bid on it, somebody else's money,
     * so this limits how much one player can tie up at once.
     */
    public static int auctionLimit() {
        return COMMON == null ? 5 : intOr(COMMON.auctionLimit, 5);
    }

    /**
     * The longest an auction may run, in real minutes.
     * <p>
     * The end time is an absolute instant on the server's own clock, so it keeps
     * running while the server is off.
     */
    public static int auctionMaxMinutes() {
        return COMMON == null ? 5 : intOr(COMMON.auctionMaxMinutes, 5);
    }

    // --- titles and the weekly check-in -------------------------------------
    // These are minor units like everything else in this class, so with the
    // defaults a Chinese character costs 500.00 and an emoji costs 2500.00: the
    // decorative character is the expensive one by design.

    public static long titleOrdinaryPrice() {
        return COMMON == null ? 50_000L : COMMON.titleOrdinaryPrice.get();
    }

    public static long titleSpecialPrice() {
        return COMMON == null ? 250_000L : COMMON.titleSpecialPrice.get();
    }

    public static long checkinDailyReward() {
        return COMMON == null ? 5_000L : COMMON.checkinDailyReward.get();
    }

    public static long checkinMakeupCost() {
        return COMMON == null ? 20_000L : COMMON.checkinMakeupCost.get();
    }

    // --- teleportation ------------------------------------------------------

    /** How far a random teleport may go, in blocks. */
    public static int teleportMaxDistance() {
        return COMMON == null ? 5000 : intOr(COMMON.teleportMaxDistance, 5000);
    }

    /** Seconds between two of a player's random teleports. */
    public static int teleportCooldownSeconds() {
        return COMMON == null ? 120 : intOr(COMMON.teleportCooldownSeconds, 120);
    }

    /**
     * Seconds between two of a player's teleports <em>to another player</em>.
     * <p>
     * Separate from {@link #teleportCooldownSeconds()}: visiting somebody is a
     * deliberate act the other player has already agreed to.
     */
    public static int teleportTargetCooldownSeconds() {
        return COMMON == null ? 30 : intOr(COMMON.teleportTargetCooldownSeconds, 30);
    }

    /** Cost of one teleport to a named player, in minor units. The random one is free. */
    public static long teleportTargetPrice() {
        return COMMON == null ? 2_000L : COMMON.teleportTargetPrice.get();
    }

    // --- duels --------------------------------------------------------------

    /** The stake, in minor units, that a duel is fought over. The loser pays a random percentage of it. */
    public static long pvpStake() {
        return COMMON == null ? 30_000L : COMMON.pvpStake.get();
    }

    /** The smallest fraction of the stake a loss can cost, in percent. */
    public static int pvpLossMinPercent() {
        return COMMON == null ? 1 : intOr(COMMON.pvpLossMinPercent, 1);
    }

    /** The largest fraction of the stake a loss can cost, in percent. */
    public static int pvpLossMaxPercent() {
        return COMMON == null ? 20 : intOr(COMMON.pvpLossMaxPercent, 20);
    }

    /**
     * Whether players may only hurt each other while duelling.
     * <p>
     * On by default, which is what "PvP is off by default" actually means from a
     * player's seat. Turning it off restores ordinary PvP while keeping duelling.
     */
    public static boolean pvpRequiresDuel() {
        // A missing Common gives true, which matches the default of the define.
        return COMMON == null || COMMON.pvpRequiresDuel.get();
    }

    // --- the bank -----------------------------------------------------------

    /** Basis points a deposit earns per real day. 50 is a half percent. */
    public static long bankDepositInterestBasisPoints() {
        return COMMON == null ? 50L : COMMON.bankDepositInterestBasisPoints.get();
    }

    /** Basis points a loan charges per game day. 200 is two percent. */
    public static long bankLoanInterestBasisPoints() {
        return COMMON == null ? 200L : COMMON.bankLoanInterestBasisPoints.get();
    }

    /** The largest a player's debt may grow, in minor units. */
    public static long bankLoanLimit() {
        return COMMON == null ? 500_000L : COMMON.bankLoanLimit.get();
    }

    /** How long a teleport request to another player stays open before it lapses. */
    public static int teleportRequestSeconds() {
        // The default comes from TeleportService, both here and in the define below. The in-code
        // fallback and the config file default therefore cannot drift apart.
        return COMMON == null ? TeleportService.DEFAULT_REQUEST_SECONDS
                : intOr(COMMON.teleportRequestSeconds, TeleportService.DEFAULT_REQUEST_SECONDS);
    }

    /**
     * The default 1,000,000,000 minor units is 10,000,000.00 per item at 100 minor units per
     * major.
     */
    public static long maxUnitPrice() { return COMMON == null ? 1_000_000_000L : longOr(COMMON.maxUnitPrice, 1_000_000_000L); }
    public static int maxStock() { return COMMON == null ? 1_000_000 : intOr(COMMON.maxStock, 1_000_000); }
    public static int maxPerPurchase() { return COMMON == null ? 4096 : intOr(COMMON.maxPerPurchase, 4096); }
    public static boolean allowListing() {
        if (COMMON == null) return true;
        // Read directly like currencyName, not through boolOr. Only an IllegalStateException
        // before the file is loaded yields the default true.
        try {
            return COMMON.allowListing.get();
        } catch (IllegalStateException notLoadedYet) {
            return true;
        }
    }
    public static int purchaseCooldownMs() { return COMMON == null ? 150 : intOr(COMMON.purchaseCooldownMs, 150); }
    public static int tradeLogRetention() { return COMMON == null ? 2000 : intOr(COMMON.tradeLogRetention, 2000); }

    // --- server shop --------------------------------------------------------

    /**
     * How many items one player may sell back to the SERVER SHOP per real-world
     * day, counting every catalogue line together. Buying has no such limit.
     */
    public static int serverShopDailyRecycleLimit() {
        return COMMON == null ? 128 : intOr(COMMON.serverShopDailyRecycleLimit, 128);
    }

    /**
     * Time zone used to decide which day a sale belongs to, e.g. {@code "Asia/Shanghai"}. Empty
     * means the server's own time zone; an unknown value falls back to that too rather than breaking
     * recycling over a typo.
     */
    public static String serverShopTimezone() {
        if (COMMON == null) return "";
        try {
            String value = COMMON.serverShopTimezone.get();
            // A null value is turned into the empty string, which stands for the server's own time
            // zone. Callers therefore never see null.
            return value == null ? "" : value;
        } catch (IllegalStateException notLoadedYet) {
            return "";
        }
    }

    /**
     * Whether the date comes from an NTP server instead of the machine clock. The lookup runs in the
     * background and never from a trade; if it fails the system clock is used, so recycling keeps
     * working offline.
     */
    public static boolean serverShopUseOnlineTime() {
        // Passing null when COMMON is missing lets boolOr return the fallback by itself.
        return boolOr(COMMON == null ? null : COMMON.serverShopUseOnlineTime, false);
    }

    /** Host contacted when {@link #serverShopUseOnlineTime()} is on. */
    public static String serverShopNtpHost() {
        if (COMMON == null) return "pool.ntp.org";
        try {
            String value = COMMON.serverShopNtpHost.get();
            // A blank or null host falls back to pool.ntp.org. Turning on online time then never
            // leaves the lookup without a host to contact.
            return value == null || value.isBlank() ? "pool.ntp.org" : value;
        } catch (IllegalStateException notLoadedYet) {
            return "pool.ntp.org";
        }
    }

    /** How long to wait for an NTP reply before falling back to the system clock. */
    public static int serverShopNtpTimeoutMs() {
        return COMMON == null ? 3000 : intOr(COMMON.serverShopNtpTimeoutMs, 3000);
    }

    /**
     * Whether the server shop stocks the PLAYER MARKET terminal
     * ({@code globalshop:shop_terminal}) -- the block that opens the player market.
     * <p>
     * Neither terminal is craftable, so buying it here is the only way to obtain one.
     */
    public static boolean serverShopSellMarketTerminal() {
        return boolOr(COMMON == null ? null : COMMON.serverShopSellMarketTerminal, true);
    }

    /**
     * Price of one market terminal, in minor units. High by default so it is a
     * deliberate purchase rather than a hand-out.
     */
    public static long serverShopMarketTerminalPrice() {
        // The default 100,000 minor units is 1,000.00 at 100 minor units per major.
        return COMMON == null ? 100_000L : longOr(COMMON.serverShopMarketTerminalPrice, 100_000L);
    }

    /**
     * How many market terminals one player may ever buy.
     * <p>
     * Counted per player UUID and persisted, so log out and back in and nothing
     * resets.
     */
    public static int serverShopMarketTerminalLimit() {
        return COMMON == null ? 10 : intOr(COMMON.serverShopMarketTerminalLimit, 10);
    }

    /**
     * Whether the server shop stocks its OWN terminal ({@code globalshop:server_shop_terminal}).
     * <p>
     * {@code false} by default: it is only a way into the shop, not something to trade. An operator
     * can still place one, and {@code /globalshop server} opens the shop anywhere.
     *
     * <p>The id is {@code stockOwnTerminal}, renamed from {@code sellServerShopTerminal}: in an
     * existing config file Forge keeps whatever value is already written there, so a new default
     * under the old id would not take effect.
     */
    public static boolean serverShopSellServerTerminal() {
        // The file key is stockOwnTerminal, while the field and getter keep the serverShop prefix.
        // The file key is what an operator edits.
        return boolOr(COMMON == null ? null : COMMON.serverShopStockOwnTerminal, false);
    }

    /** Price of one server shop terminal, in minor units. */
    public static long serverShopServerTerminalPrice() {
        return COMMON == null ? 5_000L : longOr(COMMON.serverShopServerTerminalPrice, 5_000L);
    }

    /** How many server shop terminals one player may buy. 0 means unlimited. */
    public static int serverShopServerTerminalLimit() {
        return COMMON == null ? 0 : intOr(COMMON.serverShopServerTerminalLimit, 0);
    }

    // Defaults are returned until onLoad() has run, because reading a value
    // before the config file is loaded throws.
    private static boolean boolOr(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        // Unlike longOr and intOr, this also accepts a null value. That is how the boolean getters
        // pass "no Common" straight through without a separate COMMON check of their own.
        if (value == null || !loaded) return fallback;
        try {
            return value.get();
        } catch (IllegalStateException notLoadedYet) {
            return fallback;
        }
    }

    private static long longOr(ForgeConfigSpec.LongValue value, long fallback) {
        // No null check here. Every caller tests COMMON == null before passing one of its fields
        // in.
        if (!loaded) return fallback;
        try {
            return value.get();
        } catch (IllegalStateException notLoadedYet) {
            return fallback;
        }
    }

    private static int intOr(ForgeConfigSpec.IntValue value, int fallback) {
        // As with longOr, the caller has already made sure value is not null by testing COMMON
        // first.
        if (!loaded) return fallback;
        try {
            return value.get();
        } catch (IllegalStateException notLoadedYet) {
            return fallback;
        }
    }

    /** The values themselves. Only ever read through the getters above. */
    public static final class Common {
        public final ForgeConfigSpec.LongValue initialBalance;
        public final ForgeConfigSpec.LongValue maxBalance;
        public final ForgeConfigSpec.IntValue minorUnitsPerMajor;
        public final ForgeConfigSpec.ConfigValue<String> currencyName;

        public final ForgeConfigSpec.BooleanValue allowListing;
        public final ForgeConfigSpec.IntValue listingLimit;
        public final ForgeConfigSpec.IntValue vipListingLimit;
        public final ForgeConfigSpec.LongValue vipPrice;
        public final ForgeConfigSpec.IntValue marketCommissionPercent;
        public final ForgeConfigSpec.IntValue listingLifetimeHours;
        public final ForgeConfigSpec.IntValue mailLifetimeDays;
        public final ForgeConfigSpec.IntValue vipDays;
        public final ForgeConfigSpec.IntValue auctionLimit;
        public final ForgeConfigSpec.IntValue auctionMaxMinutes;
        public final ForgeConfigSpec.LongValue titleOrdinaryPrice;
        public final ForgeConfigSpec.LongValue titleSpecialPrice;
        public final ForgeConfigSpec.LongValue checkinDailyReward;
        public final ForgeConfigSpec.LongValue checkinMakeupCost;
        public final ForgeConfigSpec.IntValue teleportMaxDistance;
        public final ForgeConfigSpec.IntValue teleportCooldownSeconds;
        public final ForgeConfigSpec.IntValue teleportTargetCooldownSeconds;
        public final ForgeConfigSpec.LongValue teleportTargetPrice;
        public final ForgeConfigSpec.LongValue pvpStake;
        public final ForgeConfigSpec.IntValue pvpLossMinPercent;
        public final ForgeConfigSpec.IntValue pvpLossMaxPercent;
        public final ForgeConfigSpec.BooleanValue pvpRequiresDuel;
        public final ForgeConfigSpec.LongValue bankDepositInterestBasisPoints;
        public final ForgeConfigSpec.LongValue bankLoanInterestBasisPoints;
        public final ForgeConfigSpec.LongValue bankLoanLimit;
        public final ForgeConfigSpec.IntValue teleportRequestSeconds;
        public final ForgeConfigSpec.LongValue maxUnitPrice;
        public final ForgeConfigSpec.IntValue maxStock;
        public final ForgeConfigSpec.IntValue maxPerPurchase;
        public final ForgeConfigSpec.IntValue purchaseCooldownMs;
        public final ForgeConfigSpec.IntValue tradeLogRetention;

        // serverShop sub-section
        public final ForgeConfigSpec.IntValue serverShopDailyRecycleLimit;
        public final ForgeConfigSpec.ConfigValue<String> serverShopTimezone;
        public final ForgeConfigSpec.BooleanValue serverShopUseOnlineTime;
        public final ForgeConfigSpec.ConfigValue<String> serverShopNtpHost;
        public final ForgeConfigSpec.IntValue serverShopNtpTimeoutMs;
        public final ForgeConfigSpec.BooleanValue serverShopSellMarketTerminal;
        public final ForgeConfigSpec.LongValue serverShopMarketTerminalPrice;
        public final ForgeConfigSpec.IntValue serverShopMarketTerminalLimit;
        public final ForgeConfigSpec.BooleanValue serverShopStockOwnTerminal;
        public final ForgeConfigSpec.LongValue serverShopServerTerminalPrice;
        public final ForgeConfigSpec.IntValue serverShopServerTerminalLimit;

        /**
         * Runs exactly once, from the static initializer, while COMMON is still null. Each final
         * field is assigned here and nowhere else.
         */
        Common(ForgeConfigSpec.Builder b) {
            // The lines given to comment are written into the file above the section that follows.
            // The sections are economy, shop and serverShop, and every push in this constructor is
            // matched by a pop.
            b.comment(
                    "GlobalShop configuration.",
                    "Only policy lives here. Balances, listings, stock and trade records are stored",
                    "server-side in the world save (world/data/globalshop_*.dat), never in this file.")
                    .push("economy");

            initialBalance = b.comment(
                    "Balance, in minor units, given to a player the first time they are seen.",
                    "0 disables the starting grant. The grant is applied once per player and",
                    "never again, so relogging cannot farm it.")
                    .defineInRange("initialBalance", 0L, 0L, Long.MAX_VALUE);

            maxBalance = b.comment(
                    "Hard cap on any single balance, in minor units. Operations that would",
                    "exceed it are refused rather than clamped, so money is never created.")
                    .defineInRange("maxBalance", 1_000_000_000_000L, 0L, Long.MAX_VALUE);

            // The lower bound of 1 keeps zero out of the stored value. The default 100 is what
            // makes 1234 display as 12.34.
            minorUnitsPerMajor = b.comment(
                    "How many minor units make one major unit. 100 means amounts display",
                    "with two decimals, e.g. 1234 -> \"12.34\". Only powers of ten are honoured;",
                    "other values are rounded down to the nearest power of ten.")
                    .defineInRange("minorUnitsPerMajor", 100, 1, 1_000_000_000);

            currencyName = b.comment("Display name of the currency, shown after every amount.")
                    .define("currencyName", "Gold");

            // Everything defined from here to the next pop lives in the [shop] table of the file.
            // That includes the duel, bank, teleport, title and check-in settings, which the
            // getters group separately. Moving a define into another section changes its path, so
            // a value already written under the old path would no longer be read.
            b.pop().push("shop");

            allowListing = b.comment(
                    "Whether ordinary players may create listings. When false only operators",
                    "can list, and everyone can still buy.")
                    .define("allowListing", true);
            // Renamed so that the default actually takes effect. Forge never rewrites
            // a value out of an existing config file: a changed default in code alone
            // reaches nobody but servers that have never run the mod.
            listingLimit = b.comment(
                    "How many active listings an ordinary player may have at a time.",
                    "Renamed from maxListingsPerPlayer so the new default actually takes",
                    "effect: Forge keeps the value already in an existing config file.")
                    .defineInRange("listingLimit", 10, 1, 10000);
            vipListingLimit = b.comment("How many active listings a VIP may have at a time.")
                    .defineInRange("vipListingLimit", 20, 1, 10000);
            vipPrice = b.comment(
                    "What one VIP period costs, in minor units. With 100 minor units per",
                    "major, 1000000 is 10000.00. Bought in game with the currency itself.",
                    "One purchase lasts vipDays days; buying again while a period is still",
                    "running adds to it. See vipDays below.")
                    .defineInRange("vipPrice", 1_000_000L, 1L, Long.MAX_VALUE);
            marketCommissionPercent = b.comment(
                    "The shop's cut of every sale, as a percentage of the total.",
                    "Deducted when a sale succeeds and never returned; the seller is told",
                    "what they actually received. 0 disables the commission.")
                    .defineInRange("marketCommissionPercent", 5, 0, 100);
            listingLifetimeHours = b.comment(
                    "How long a listing stays purchasable, in real-world hours. Measured",
                    "against the system clock, not game time, so a listing expires while",
                    "the server is switched off too. 0 means listings never expire.")
                    .defineInRange("listingLifetimeHours", 12, 0, 24 * 365);
            mailLifetimeDays = b.comment(
                    "How long a mail stays claimable, in real days. Measured against the",
                    "wall clock, so mail lapses while the server is off. Lapsed mail",
                    "cannot be claimed but stays visible until the player deletes it.")
                    .defineInRange("mailLifetimeDays", 14, 1, 3650);
            vipDays = b.comment(
                    "How long one VIP purchase lasts, in real days. Buying again while a",
                    "period is still running adds to it rather than replacing it. With",
                    "auto-renew on, the same price is charged again when it lapses; if the",
                    "player cannot afford it, auto-renew turns itself off and says so.")
                    .defineInRange("vipDays", 14, 1, 3650);
            auctionLimit = b.comment(
                    "How many auctions one player may have running at once. Each holds an",
                    "item and, once it has a bid, somebody's money, so this is what stops",
                    "one player tying up the whole auction house.")
                    .defineInRange("auctionLimit", 5, 1, 1000);
            auctionMaxMinutes = b.comment(
                    "The longest an auction may run, in real minutes. Five by default,",
                    "because an auction needs an audience and nobody waits hours for one;",
                    "anything that should stay on offer belongs in the market instead.",
                    "The end time is an absolute instant on the server clock, so it keeps",
                    "running while the server is off. The cut taken on a sale is",
                    "marketCommissionPercent: auctions use the market's tax so the same",
                    "item cannot be taxed differently depending on which window sold it.")
                    .defineInRange("auctionMaxMinutes", 5, 1, 365 * 24 * 60);
            titleOrdinaryPrice = b.comment(
                    "Price of one ordinary character in a custom title, in the economy's",
                    "smallest unit. Ordinary means a letter, a digit or a space; Chinese",
                    "counts as a letter, so seven Chinese characters cost the same as seven",
                    "Latin ones. Charged on every save, because a title is a decoration that",
                    "appears in front of the player's name in every message they send.")
                    .defineInRange("titleOrdinaryPrice", 50_000L, 0L, Long.MAX_VALUE);
            titleSpecialPrice = b.comment(
                    "Price of one special character: anything that is not a letter, a digit",
                    "or a space. This is what pays for decorative pieces. Note that a",
                    "character with a line through it is two code points - the letter plus a",
                    "combining mark - so struck-through text is charged for the marks too.")
                    .defineInRange("titleSpecialPrice", 250_000L, 0L, Long.MAX_VALUE);
            checkinDailyReward = b.comment(
                    "What the first day of the weekly check-in pays, in the economy's",
                    "smallest unit. Day N pays this times N, so the week runs 50, 100, 150,",
                    "200, 250, 300, 350 by default. Days are real calendar days, so a server",
                    "that first opens on a Wednesday shows Monday and Tuesday as missed.")
                    .defineInRange("checkinDailyReward", 5_000L, 0L, Long.MAX_VALUE);
            checkinMakeupCost = b.comment(
                    "Flat fee for making up a missed day, in the smallest unit. A",
                    "made-up day pays only half of what it was worth, so catching up is",
                    "always a net loss: with the defaults the best day of the week returns",
                    "175 against this 200 fee. Raising the fee, or the halving, only makes",
                    "that loss larger.")
                    .defineInRange("checkinMakeupCost", 20_000L, 0L, Long.MAX_VALUE);
            teleportMaxDistance = b.comment(
                    "How far a random teleport may throw a player, in blocks. The search",
                    "picks a column in range and asks the world for its surface height, and",
                    "skips any column that lands in fluid, in lava or with no room above, so",
                    "a bad roll costs a bounded number of tries. The closest a jump lands",
                    "is 100 blocks, so it is a journey rather than a shuffle.")
                    .defineInRange("teleportMaxDistance", 5000, 100, 30000);
            teleportCooldownSeconds = b.comment(
                    "Seconds between one player's random teleports. A cooldown is what",
                    "stops a random jump being used as a free, instant way home: without it",
                    "the cheapest route across the map is to keep rolling until the dice",
                    "land near where you wanted to go.")
                    .defineInRange("teleportCooldownSeconds", 120, 0, 86400);
            teleportTargetCooldownSeconds = b.comment(
                    "Seconds between one player's teleports to a named player. Separate",
                    "from the random cooldown and shorter: a random jump throws you",
                    "somewhere unknown, while visiting somebody is a deliberate act the",
                    "other player has already agreed to.")
                    .defineInRange("teleportTargetCooldownSeconds", 30, 0, 86400);
            teleportTargetPrice = b.comment(
                    "What one teleport to a named player costs, in the smallest unit.",
                    "Charged when the teleport happens, not when it is asked for, so a",
                    "request that is refused costs the asker nothing. Random jumps are",
                    "free; it is arriving next to a chosen player that is paid for.")
                    .defineInRange("teleportTargetPrice", 2_000L, 0L, Long.MAX_VALUE);
            pvpStake = b.comment(
                    "The stake a duel is fought over, in the smallest unit. The loser pays",
                    "this multiplied by a random percentage between the two settings below,",
                    "so the default 300 stake and 1 to 20 percent means a loss between 3",
                    "and 60. The money is destroyed rather than paid to the winner.")
                    .defineInRange("pvpStake", 30_000L, 0L, Long.MAX_VALUE);
            pvpLossMinPercent = b.comment(
                    "The smallest fraction of the stake a loss can cost, in percent. Rolled",
                    "at the moment of death rather than fixed when the duel starts, so",
                    "neither player can know what is at stake before the fight.")
                    .defineInRange("pvpLossMinPercent", 1, 1, 100);
            pvpLossMaxPercent = b.comment(
                    "The largest fraction of the stake a loss can cost, in percent. A loss",
                    "is never more than the loser's balance, so a duel cannot leave anybody",
                    "in debt.")
                    .defineInRange("pvpLossMaxPercent", 20, 1, 100);
            pvpRequiresDuel = b.comment(
                    "Whether players may only hurt each other while duelling. True by",
                    "default, which is what 'PvP is off by default' means in practice. Set it",
                    "false to put ordinary unrestricted PvP back while keeping duelling.")
                    .define("pvpRequiresDuel", true);
            // The ceiling of 100,000 basis points is 1000 percent per day. With the default 50, a
            // deposit of 10,000 minor units earns 50 in a day.
            bankDepositInterestBasisPoints = b.comment(
                    "What a deposit earns per real day, in basis points: 50 is 0.5 percent,",
                    "100 is 1 percent. Paid on the wall clock, so a deposit left over a",
                    "shutdown earns for the shutdown. Basis points rather than percent",
                    "because 0.5 is not a whole number and interest on money should not",
                    "drift by rounding.")
                    .defineInRange("bankDepositInterestBasisPoints", 50L, 0L, 100_000L);
            // Same ceiling of 1000 percent. With the default 200, a debt of 10,000 minor units
            // grows by 200 per game day.
            bankLoanInterestBasisPoints = b.comment(
                    "What a loan charges per game day, in basis points: 200 is 2 percent.",
                    "A game day is twenty minutes of a running server, so a loan does not",
                    "grow while the server is off - being offline is not a punishment for",
                    "time that did not pass.")
                    .defineInRange("bankLoanInterestBasisPoints", 200L, 0L, 100_000L);
            bankLoanLimit = b.comment(
                    "The most a player may owe at once, in the smallest unit. A fixed",
                    "ceiling rather than a multiple of their balance: a limit that grows",
                    "with what you have is not a limit. Interest is added to what is owed",
                    "and then the wallet is emptied into it, so a debt that cannot be paid",
                    "keeps charging until it is cleared by earning something.")
                    .defineInRange("bankLoanLimit", 500_000L, 0L, Long.MAX_VALUE);
            teleportRequestSeconds = b.comment(
                    "How long a request to teleport to a named player stays open. The",
                    "player being asked has to agree before anything moves, and a request",
                    "that has lapsed cannot be accepted.")
                    .defineInRange("teleportRequestSeconds", TeleportService.DEFAULT_REQUEST_SECONDS, 5, 3600);
            maxUnitPrice = b.comment("Highest allowed price per single item, in minor units.")
                    .defineInRange("maxUnitPrice", 1_000_000_000L, 1L, Long.MAX_VALUE);
            maxStock = b.comment("Highest allowed stock for a single listing.")
                    .defineInRange("maxStock", 1_000_000, 1, Integer.MAX_VALUE);
            maxPerPurchase = b.comment(
                    "Ceiling for a listing's \"maximum per purchase\" value. Keeps a single",
                    "purchase from having to hand out an unbounded number of stacks.")
                    .defineInRange("maxPerPurchase", 4096, 1, 1_000_000);
            purchaseCooldownMs = b.comment(
                    "Minimum milliseconds between two purchase requests from the same player.",
                    "Guards against packet flooding. 0 disables the throttle.")
                    .defineInRange("purchaseCooldownMs", 150, 0, 60_000);
            tradeLogRetention = b.comment(
                    "How many trade log entries to keep. Oldest entries are dropped first.")
                    .defineInRange("tradeLogRetention", 2000, 0, 1_000_000);

            b.pop().push("serverShop");

            // Stored under the key dailyRecycleLimit in the serverShop table. The getter name adds
            // the serverShop prefix, but the file does not. Zero is allowed by the range.
            serverShopDailyRecycleLimit = b.comment(
                    "How many items one player may sell back to the SERVER SHOP per real-world",
                    "day, counting every catalogue line together. Buying has no such limit.")
                    .defineInRange("dailyRecycleLimit", 128, 0, 1_000_000);
            serverShopTimezone = b.comment(
                    "Time zone used to decide when 'today' rolls over for that quota,",
                    "e.g. \"Asia/Shanghai\". Empty means the server's own time zone.",
                    "An unknown value falls back to the server zone with a warning rather",
                    "than breaking recycling.")
                    .define("timezone", "");
            serverShopUseOnlineTime = b.comment(
                    "When true the date is taken from an NTP server instead of the machine",
                    "clock. The lookup runs in the background and is cached; it is never done",
                    "while a player is trading. If it fails the system clock is used and a",
                    "warning is logged -- recycling keeps working either way.")
                    .define("useOnlineTime", false);
            serverShopNtpHost = b.comment("NTP host used when useOnlineTime is true.")
                    .define("ntpHost", "pool.ntp.org");
            serverShopNtpTimeoutMs = b.comment(
                    "How long to wait for the NTP reply before falling back to the system clock.")
                    .defineInRange("ntpTimeoutMs", 3000, 250, 60_000);
            serverShopSellMarketTerminal = b.comment(
                    "Whether the server shop stocks the PLAYER MARKET terminal",
                    "(globalshop:shop_terminal) - the block that opens the player market.",
                    "Neither terminal is craftable, so the only way to obtain one is to buy",
                    "it here, which is what makes the purchase limit meaningful.")
                    .define("sellMarketTerminal", true);
            // The minimum price is 1, so a market terminal can never be made free from the config.
            serverShopMarketTerminalPrice = b.comment(
                    "Price of one player market terminal, in minor units. High by default",
                    "so it is a deliberate purchase rather than a free hand-out.")
                    .defineInRange("marketTerminalPrice", 100_000L, 1L, Long.MAX_VALUE);
            serverShopMarketTerminalLimit = b.comment(
                    "How many player market terminals one player may ever buy. Counted per",
                    "player UUID and persisted, so relogging does not reset it.")
                    .defineInRange("marketTerminalPurchaseLimit", 10, 1, 1_000_000);
            serverShopStockOwnTerminal = b.comment(
                    "Whether the server shop stocks its OWN terminal",
                    "(globalshop:server_shop_terminal). OFF by default: it is only a way",
                    "into the shop, not something to trade. An operator can place one, and",
                    "/globalshop server opens the shop anywhere.",
                    "",
                    "Renamed from sellServerShopTerminal so that the new default actually",
                    "takes effect: Forge keeps the value already written in an existing",
                    "config file, so changing a default in code alone would leave every",
                    "server that had already run the old build still stocking it.")
                    .define("stockOwnTerminal", false);
            // Also bounded below by 1, so even the shop's own terminal always costs something when
            // it is stocked.
            serverShopServerTerminalPrice = b.comment("Price of one server shop terminal, in minor units.")
                    .defineInRange("serverShopTerminalPrice", 5_000L, 1L, Long.MAX_VALUE);
            // The lower bound is 0 here because 0 means unlimited. The market terminal limit above
            // starts at 1, so that one can never be made unlimited.
            serverShopServerTerminalLimit = b.comment(
                    "How many server shop terminals one player may buy. 0 means unlimited.")
                    .defineInRange("serverShopTerminalPurchaseLimit", 0, 0, 1_000_000);

            // Closes serverShop so the builder ends back at the root level.
            b.pop();
        }
    }
}
