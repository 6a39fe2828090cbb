/*
 * Hooks the mod's services into Forge server events. It registers the money and shop commands. It
 * prepares each joining player: places packet, economy account, mail, notices, social steps and a
 * VIP renewal pass. Every RENEW_CHECK_TICKS end-phase ticks it runs a VIP renewal, a bank accrual
 * and a bank refresh to every online player. It forgets departing players and releases the
 * per-server service instances when the server stops. On start it either runs the self test and
 * stops the server, or logs a market summary. Player attacks, deaths and display names are routed
 * to the PvP and title services.
 */
package com.example.globalshop.core.event;

import com.example.globalshop.Config;
import com.example.globalshop.GlobalShop;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.feature.net.FeaturePlacesDataPacket;
import com.example.globalshop.core.command.MoneyCommand;
import com.example.globalshop.core.command.ShopCommand;
import com.example.globalshop.core.market.ShopService;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.servershop.ServerShopService;
import com.example.globalshop.core.servershop.ServerShopServices;
import com.example.globalshop.core.social.SocialService;
import com.example.globalshop.core.social.SocialServices;
import com.example.globalshop.feature.bank.BankService;
import com.example.globalshop.feature.bank.BankServices;
import com.example.globalshop.feature.bank.net.BankDataPacket;
import com.example.globalshop.feature.pvp.PvpServices;
import com.example.globalshop.feature.teleport.TeleportServices;
import com.example.globalshop.feature.title.TitleServices;
import com.example.globalshop.test.SelfTest;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Wires the mod into the Forge server lifecycle: registers commands. */
public final class ShopEvents {

    /** System property that runs the built-in self test once the server has started. */
    public static final String SELFTEST_PROPERTY = "globalshop.selftest";

    /** Server ticks between renewal sweeps (5 minutes). */
    private static final int RENEW_CHECK_TICKS = 20 * 60 * 5;

    /**
     * Counts END-phase server ticks since the last sweep; being static and never reset in
     * onServerStopping, it keeps its value across server instances in the same JVM.
     */
    private static int renewTickCounter;

    private ShopEvents() {
    }

    /**
     * Registers both commands on the dispatcher each time Forge fires this event.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        MoneyCommand.register(event.getDispatcher());
        ShopCommand.register(event.getDispatcher(), event.getBuildContext());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The places packet goes out before the server null check below, so it is sent even when
        // the rest of the login setup is skipped.
        if (event.getEntity() instanceof ServerPlayer sp) {
            FeaturePlacesDataPacket.send(sp);
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }
        // Make sure every joining player has an account at the configured opening balance.
        EconomyServices.get(server).ensureAccount(
                player.m_20148_(), player.m_36316_().getName(), Config.initialBalance());

        // Mail is delivered after the account step; the claimed message is shown only when at
        // least one item was delivered, with that count as its argument.
        int delivered = ShopServices.get(server).deliverMail(player);
        if (delivered > 0) {
            player.m_213846_(Component.m_237110_("globalshop.command.claimed", delivered));
        }
        ShopServices.get(server).deliverNotices(player);
        SocialService social = SocialServices.get(server);
        social.announceOnLogin(player);
        social.withdrawAll(player);
        // A login also triggers a VIP renewal pass, in addition to the periodic one in
        // onServerTick.
        ShopServices.get(server).renewDueVips();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is counted, so each server tick advances the counter once rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Pre-increment: with RENEW_CHECK_TICKS = 6000, the sweep runs on the 6000th END tick and
        // the counter restarts at 0, giving one sweep per 6000 ticks.
        if (++renewTickCounter < RENEW_CHECK_TICKS) {
            return;
        }
        renewTickCounter = 0;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            ShopServices.get(server).renewDueVips();
            BankService bank = BankServices.get(server);
            // Accrual runs before the packets are built, so each viewer's refresh carries the
            // post-accrual figures.
            bank.accrueAll();
            // Each online player gets their own packet, built for that viewer from the one shared
            // bank service.
            for (ServerPlayer viewer : server.m_6846_().m_11314_()) {
                ModNetwork.sendToPlayer(viewer, BankDataPacket.refresh(bank, viewer));
            }
        }
    }

    /** Forget a departing player in the shop, teleport and PvP services. */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MinecraftServer server = player.m_20194_();
            if (server != null) {
                ShopServices.get(server).forget(player.m_20148_());
                TeleportServices.get(server).forgetPlayer(player.m_20148_());
                PvpServices.get(server).forgetPlayer(player.m_20148_());
            }
        }
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();

        ServerShopService serverShop = ServerShopServices.get(server);
        // The server shop is started before its size and daily limit are read, so the log shows
        // the loaded values.
        serverShop.onServerStarted();
        GlobalShop.LOGGER.info("globalshop: server shop loaded with {} product(s), daily recycle limit {}",
                serverShop.size(), serverShop.dailyLimit());

        // Boolean.getBoolean is true only when the JVM system property equals "true", ignoring
        // case; a missing or other value takes the summary branch.
        if (Boolean.getBoolean(SELFTEST_PROPERTY)) {
            GlobalShop.LOGGER.info("globalshop: running self test because -D{}=true", SELFTEST_PROPERTY);
            CommandSourceStack source = server.m_129893_();
            // The self test runs with the server's command source; its failure count is only
            // logged, and the server stops whatever the count.
            int failures = SelfTest.run(source);
            GlobalShop.LOGGER.info("globalshop: self test finished with {} failure(s); stopping server", failures);
            // Stop the server once the self test is done.
            server.m_7570_(false);
        } else {
            // The market summary is logged only when no self test ran.
            ShopService.MarketSummary summary = ShopServices.get(server).summary();
            GlobalShop.LOGGER.info(
                    "globalshop: market loaded with {} listing(s) and {} log entr(ies)",
                    summary.listings(), summary.logEntries());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        // Release every service instance held for this server.
        ShopServices.release(server);
        ServerShopServices.release(server);
        TitleServices.release(server);
        TeleportServices.release(server);
        PvpServices.release(server);
        BankServices.release(server);
        EconomyServices.release(server);
    }

    /** Cancel player-on-player damage that the PvP service does not allow. */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        // Only player-on-player damage is checked: non-player victims, and attacks whose source
        // entity is not a ServerPlayer, pass through untouched.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
            return;
        }
        // Cancelling the event discards the attack; an allowed attack leaves the event unchanged.
        if (!PvpServices.get(victim).damageAllowed(attacker.m_20148_(), victim.m_20148_())) {
            event.setCanceled(true);
        }
    }

    /** Let the PvP service settle a player's death. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer loser)) {
            return;
        }
        // Every player death, not only a kill by another player, is passed to the PvP service.
        PvpServices.get(loser).settleDeath(loser);
    }

    /** Let the title service decorate the player's display name. */
    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The title service receives the current display name, and its result becomes the new
            // one.
            event.setDisplayname(TitleServices.get(player).decorate(player, event.getDisplayname()));
        }
    }
}
