package com.example.globalshop;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;

/**
 * The mod as the stand-in host loads it, shared by the tests of one run: one game folder, the mod
 * loaded once (with a client side, so screens can be attached), and a server started on demand,
 * whose ticks the tests run.
 */
public final class GameServer {
    public static final Path GAME_DIR;
    private static MinecraftServer server;

    static {
        try {
            // One folder per test run; every server started by get() reads and saves here.
            GAME_DIR = Files.createTempDirectory("globalshop-test");
            // Deletes the folder when the JVM exits, after all tests and servers are done with it.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try (var files = Files.walk(GAME_DIR)) {
                    // Reverse order visits children before their folder, so each folder is empty
                    // by the time it is deleted.
                    files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                } catch (IOException ignored) {
                    // the folder is in the temporary directory either way
                }
            }));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Runs once per JVM in the static initializer, so every test class shares the same loaded
        // mod.
        Main.loadMods(GAME_DIR, Dist.CLIENT);
    }

    private GameServer() {
    }

    /** The running server, started if none is. */
    public static synchronized MinecraftServer get() {
        // A stopped server is replaced by a new one over the same folder, so data it saved carries
        // over.
        if (server == null || !server.isRunning()) {
            server = new MinecraftServer(GAME_DIR);
            server.start();
        }
        return server;
    }

    /** Stops the server (its data saved) and starts a new one from the same folder. */
    public static synchronized MinecraftServer restart() {
        get().stop();
        // Cleared so get() builds a new server whatever the stopped one reports.
        server = null;
        return get();
    }

    /** A player joins by name, as from a game client (offline-mode profile). */
    public static ServerPlayer join(String name) {
        return Main.join(get(), name);
    }

    /** Runs a command line as the player. */
    public static int run(ServerPlayer player, String command) {
        return get().m_129892_().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** Runs a command line as the console. */
    public static int console(String command) {
        return get().m_129892_().performPrefixedCommand(get().m_129893_(), command);
    }

    /** Runs server ticks. */
    public static void tick(int ticks) {
        // Zero or negative ticks run nothing.
        for (int i = 0; i < ticks; i++) {
            get().tick();
        }
    }

    /** Attaches the game client to a player: the test thread is its main thread. */
    public static Minecraft attach(ServerPlayer player) {
        return Minecraft.attach(player);
    }

    /** The screen the attached client shows. */
    public static Screen screen() {
        return Minecraft.m_91087_().f_91080_;
    }

    /** Presses the visible, active button of the open screen whose label reads {@code label}. */
    public static void press(String label) {
        for (GuiEventListener child : screen().children()) {
            // The first button that passes all three checks is pressed; a hidden or inactive one
            // with the label fails the test.
            if (child instanceof Button button && button.f_93624_ && button.f_93623_
                    && button.getMessage().getString().equals(label)) {
                button.onPress();
                return;
            }
        }
        throw new AssertionError("no button '" + label + "' on " + screen());
    }

    /** The player's last message, resolved to text. */
    public static String last(ServerPlayer player) {
        List<Component> messages = player.receivedMessages();
        // An empty string rather than an exception when the player has received nothing yet.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }
}
