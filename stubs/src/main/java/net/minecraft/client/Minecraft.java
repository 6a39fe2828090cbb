// Stand-in host: plays the part of Minecraft's game client for GlobalShop; not Mojang's code.
package net.minecraft.client;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ClientConnection;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The game client, attached by the host to one server player: its own player in a client level,
 * the screen shown, chat received and the work of its main thread (the thread that attached it).
 */
public class Minecraft implements ClientConnection {
    /** GUI size of the screens, in GUI pixels. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Logger LOGGER = LogUtils.getLogger();
    @Nullable
    private static volatile Minecraft instance;

    /** options */
    public final Options f_91066_ = new Options();
    /** player */
    @Nullable
    public LocalPlayer f_91074_;
    /** screen */
    @Nullable
    public Screen f_91080_;
    public final Font font = new Font();
    public final MultiPlayerGameMode gameMode;
    private final ServerPlayer serverPlayer;
    private final Thread mainThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Component> chatLines = new CopyOnWriteArrayList<>();
    private final List<SoundEvent> sounds = new CopyOnWriteArrayList<>();

    private Minecraft(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.gameMode = new MultiPlayerGameMode(serverPlayer);
        this.f_91074_ = new LocalPlayer(this, new ClientLevel(serverPlayer.m_9236_().m_46472_()),
                serverPlayer.m_36316_());
    }

    /** getInstance: the attached client. */
    public static Minecraft m_91087_() {
        Minecraft client = instance;
        if (client == null) {
            throw new IllegalStateException("no game client is attached");
        }
        return client;
    }

    /** Attaches the one client to a server player; the calling thread is the client's main thread. */
    public static synchronized Minecraft attach(ServerPlayer serverPlayer) {
        detach();
        Minecraft client = new Minecraft(serverPlayer);
        instance = client;
        serverPlayer.connection = client;
        SimpleChannel.setLocalClient(client);
        return client;
    }

    /** Detaches the client, if one is attached. */
    public static synchronized void detach() {
        Minecraft client = instance;
        if (client == null) {
            return;
        }
        if (client.serverPlayer.connection == client) {
            client.serverPlayer.connection = null;
        }
        SimpleChannel.setLocalClient(null);
        instance = null;
    }

    /**
     * setScreen: the old screen is removed; a new one is initialised at the GUI size. Closing a
     * container screen (null) puts the player back in their own inventory menu.
     */
    public void m_91152_(@Nullable Screen screen) {
        Screen old = f_91080_;
        if (old != null && old != screen) {
            old.removed();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        } else if (old instanceof AbstractContainerScreen<?> && f_91074_ != null) {
            f_91074_.f_36096_ = f_91074_.f_36095_;
        }
    }

    /** One client tick: queued work runs, then the screen ticks. */
    public void tick() {
        runTasks();
        if (f_91080_ != null) {
            f_91080_.tick();
        }
    }

    /** Runs the work queued for the main thread. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Chat lines this client was shown, oldest first. */
    public List<Component> chatLines() {
        return chatLines;
    }

    /** Sounds this client played, oldest first. */
    public List<SoundEvent> playedSounds() {
        return sounds;
    }

    @Override
    public ServerPlayer player() {
        return serverPlayer;
    }

    @Override
    public void execute(Runnable work) {
        if (Thread.currentThread() == mainThread) {
            work.run();
        } else {
            tasks.add(work);
        }
    }

    /** The server opened a menu: the client's copy is made and its screen opened. */
    @Override
    public void openMenu(@Nullable MenuType<?> type, int containerId, Component title) {
        execute(() -> {
            if (type == null || f_91074_ == null) {
                LOGGER.warn("Cannot open menu {} of type {}", containerId, type);
                return;
            }
            AbstractContainerMenu menu = type.create(containerId, f_91074_.m_150109_(), null);
            f_91074_.f_36096_ = menu;
            MenuScreens.create(type, menu, f_91074_.m_150109_(), title);
        });
    }

    @Override
    public void syncSlots(int containerId, List<ItemStack> stacks) {
        execute(() -> {
            if (f_91074_ != null && f_91074_.f_36096_.containerId == containerId) {
                f_91074_.f_36096_.setAll(stacks);
            }
        });
    }

    @Override
    public void chat(Component message) {
        chatLines.add(message);
    }
}
