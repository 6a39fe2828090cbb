// Stand-in host: plays the part of Minecraft's dedicated server start for GlobalShop; not Mojang's code.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;

/**
 * The start: loads the mods the way Forge does, starts the server in the game folder ({@code run/}
 * unless given as the first argument) and reads the console. A console line is a command run as the
 * console, with or without a slash; in place of a game client, {@code join <name>},
 * {@code leave <name>} and {@code <name>: <text>} (a chat line, or a command when it starts with /).
 */
public final class Main {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final long TICK_MILLIS = 50;
    private static boolean modsLoaded;

    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        // Only the game folder is taken, as the first argument; the game's server reads named
        // options instead.
        Path gameDir = Paths.get(args.length > 0 ? args[0] : "run").toAbsolutePath();
        loadMods(gameDir, Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer(gameDir);
        server.setMessageListener((name, message) ->
                System.out.println("[" + name + "] " + message.getString()));
        Thread serverThread = new Thread(() -> runServer(server), "Server thread");
        serverThread.start();
        Thread console = new Thread(() -> readConsole(server), "Console");
        console.setDaemon(true);
        console.start();
        serverThread.join();
        System.exit(0);
    }

    /**
     * Loads the mods once per JVM, in Forge's order: construction, the registry phase, the common
     * config, common setup (and client setup on a client).
     */
    public static synchronized void loadMods(Path gameDir, Dist dist) {
        if (modsLoaded) {
            return;
        }
        modsLoaded = true;
        FMLEnvironment.dist = dist;
        FMLPaths.setGameDir(gameDir);
        ModLoader.loadMods();
        for (var key : RegisterEvent.phaseOrder()) {
            ModLoader.postEvent(new RegisterEvent(key));
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        ModLoader.dispatchSetup(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) {
            ModLoader.dispatchSetup(new FMLClientSetupEvent());
        }
    }

    private static void runServer(MinecraftServer server) {
        server.start();
        LOGGER.info("Done! Type a command, or join <name>, <name>: <text>, leave <name>, stop");
        long next = System.currentTimeMillis();
        while (server.isRunning()) {
            server.tick();
            next += TICK_MILLIS;
            long wait = next - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    break;
                }
            } else {
                // When a tick overruns, the schedule restarts from now and lost time is never
                // caught up; the game runs extra ticks to catch up unless it is over two seconds
                // behind.
                next = System.currentTimeMillis();
            }
        }
        server.stop();
        LOGGER.info("Server stopped");
    }

    private static void readConsole(MinecraftServer server) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String typed = line.trim();
                if (!typed.isEmpty()) {
                    server.execute(() -> handleConsoleLine(server, typed));
                }
            }
        } catch (IOException e) {
            LOGGER.error("Console read failed", e);
        }
        // The end of console input stops the server here; the game's server keeps running after
        // its console input ends.
        server.execute(() -> server.m_7570_(false));
    }

    /** One console line, on the server thread. */
    public static void handleConsoleLine(MinecraftServer server, String line) {
        String[] words = line.split("\\s+", 2);
        if (words[0].equals("join") && words.length == 2) {
            join(server, words[1].trim());
        } else if (words[0].equals("leave") && words.length == 2) {
            ServerPlayer player = server.m_6846_().m_11255_(words[1].trim());
            if (player != null) {
                server.m_6846_().remove(player);
                LOGGER.info("{} left the game", player.m_36316_().getName());
            }
        } else if (line.matches("[A-Za-z0-9_]{1,16}:.*")) {
            int colon = line.indexOf(':');
            ServerPlayer player = server.m_6846_().m_11255_(line.substring(0, colon));
            String text = line.substring(colon + 1).trim();
            if (player == null) {
                LOGGER.warn("No player named {} is online", line.substring(0, colon));
            } else if (text.startsWith("/")) {
                server.m_129892_().performPrefixedCommand(player.createCommandSourceStack(), text);
            } else {
                // The chat line is a literal sent to each player with no chat type or signature,
                // unlike the game's chat broadcast.
                Component chat = Component.m_237113_("<" + player.getDisplayName().getString() + "> " + text);
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    p.m_213846_(chat);
                }
            }
        } else {
            server.m_129892_().performPrefixedCommand(server.m_129893_(), line);
        }
    }

    /** A player joins with an offline-mode profile, standing on the ground at the spawn. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
        // The player stands at column 0,0, not at the level's spawn point as in the game.
        player.moveTo(0.5, server.m_129783_().m_6924_(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, 0.0F, 0.0F);
        server.m_6846_().placeNewPlayer(player);
        LOGGER.info("{} joined the game", name);
        return player;
    }

    /** The stand-in's own commands: {@code stop}, {@code op <player>}, {@code give <player> <item> [count]}. */
    public static void registerConsoleCommands(MinecraftServer server) {
        CommandDispatcher<CommandSourceStack> dispatcher = server.m_129892_().m_82094_();
        dispatcher.register(Commands.m_82127_("stop").requires(s -> s.m_6761_(4)).executes(ctx -> {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Stopping the server"), true);
            server.m_7570_(false);
            return 1;
        }));
        dispatcher.register(Commands.m_82127_("op").requires(s -> s.m_6761_(3))
                .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_()).executes(ctx -> {
                    int made = 0;
                    for (GameProfile profile : GameProfileArgument.m_94590_(ctx, "targets")) {
                        // Each named profile is opped and counted even when already an operator;
                        // the game skips those and fails when none was new.
                        server.m_6846_().op(profile);
                        ServerPlayer online = server.m_6846_().m_11259_(profile.getId());
                        if (online != null) {
                            server.m_129892_().m_82095_(online);
                        }
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Made " + profile.getName()
                                + " a server operator"), true);
                        made++;
                    }
                    return made;
                })));
        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                        .then(Commands.m_82129_("item", ItemArgument.m_235279_(CommandBuildContext.simple()))
                                .executes(ctx -> give(ctx.getSource(), ctx, 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(ctx -> give(ctx.getSource(), ctx,
                                                IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    private static int give(CommandSourceStack source,
                            com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx, int count)
            throws CommandSyntaxException {
        int given = 0;
        for (GameProfile profile : GameProfileArgument.m_94590_(ctx, "targets")) {
            ServerPlayer player = source.m_81377_().m_6846_().m_11259_(profile.getId());
            if (player == null) {
                source.m_81352_(Component.m_237113_(profile.getName() + " is not online"));
                continue;
            }
            // The whole count goes into one stack, even past the item's maximum stack size; the
            // game's give splits it into stacks of at most that size.
            ItemStack stack = ItemArgument.m_120963_(ctx, "item").m_120980_(count, false);
            ItemStack shown = stack.m_41777_();
            if (!player.m_150109_().add(stack)) {
                player.m_36176_(stack, false);
            }
            source.m_288197_(() -> Component.m_237113_("Gave " + count + " ")
                    .m_7220_(shown.m_41786_()).m_7220_(Component.m_237113_(" to " + profile.getName())), true);
            given++;
        }
        return given;
    }
}
