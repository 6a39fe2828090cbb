// Stand-in host: plays the part of Minecraft's dedicated server for GlobalShop; not Mojang's code.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * The server: its levels and saved data, players, commands, and a queue of work run on the
 * server thread at each tick.
 */
public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final RegistryAccess.Frozen REGISTRY_ACCESS = new RegistryAccess.Frozen() {
    };

    private final Path gameDir;
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Component> consoleMessages = new ArrayList<>();
    private volatile Thread serverThread;
    private volatile boolean running;
    private BiConsumer<String, Component> messageListener = (name, message) -> { };

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        this.worldDir = gameDir.resolve("world");
        this.playerList = new PlayerList(this, gameDir.resolve("ops.json"));
        this.profileCache = new GameProfileCache(gameDir.resolve("usercache.json"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDir.resolve("data")));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldDir.resolve("DIM-1/data")));
        levels.put(Level.END, new ServerLevel(this, Level.END, worldDir.resolve("DIM1/data")));
        Path levelDat = worldDir.resolve("level.dat");
        if (Files.isRegularFile(levelDat)) {
            try {
                long time = NbtIo.readCompressed(levelDat).m_128469_("Data").m_128454_("Time");
                levels.values().forEach(level -> level.setGameTime(time));
            } catch (IOException e) {
                throw new UncheckedIOException("could not read " + levelDat, e);
            }
        }
    }

    /** Starts the server on the calling thread: commands registered, then ServerStartedEvent. */
    public void start() {
        serverThread = Thread.currentThread();
        running = true;
        ServerLifecycleHooks.setCurrentServer(this);
        Main.registerConsoleCommands(this);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_(), CommandBuildContext.simple()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One tick: the queued work, then ServerTickEvent START, the levels, ServerTickEvent END. */
    public void tick() {
        serverThread = Thread.currentThread();
        runQueuedWork();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }

    /** Runs the work queued for the server thread. */
    public void runQueuedWork() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error running queued work", e);
            }
        }
    }

    /** Runs the work on the server thread: now when called there, else at the next tick. */
    public void execute(Runnable work) {
        if (Thread.currentThread() == serverThread) {
            work.run();
        } else {
            tasks.add(work);
        }
    }

    /** Stops the server: ServerStoppingEvent, the players leave, the saved data is written. */
    public void stop() {
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            playerList.remove(player);
        }
        saveAll();
        for (ServerLevel level : levels.values()) {
            FakePlayerFactory.unloadLevel(level);
        }
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** Writes the world's game time to level.dat and every level's dirty saved data. */
    public void saveAll() {
        CompoundTag data = new CompoundTag();
        data.m_128356_("Time", m_129783_().m_46468_());
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        try {
            Files.createDirectories(worldDir);
            NbtIo.writeCompressed(root, worldDir.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("could not write level.dat", e);
        }
        for (ServerLevel level : levels.values()) {
            level.m_8895_().save();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** halt: asks the server loop to stop. */
    public void m_7570_(boolean waitForShutdown) {
        running = false;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    /** The operator level of a profile. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.getOpLevel(profile);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** registryAccess */
    public RegistryAccess.Frozen m_206579_() {
        return REGISTRY_ACCESS;
    }

    /** createCommandSourceStack: the console, at permission level 4. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, null, this, 4, "Server", Component.m_237113_("Server"));
    }

    /** The console's output: kept and passed to the listener. */
    @Override
    public void m_213846_(Component message) {
        synchronized (consoleMessages) {
            consoleMessages.add(message);
        }
        messageListener.accept("Server", message);
    }

    /** Everything the console has been sent, oldest first. */
    public List<Component> consoleMessages() {
        synchronized (consoleMessages) {
            return new ArrayList<>(consoleMessages);
        }
    }

    /** Sets who hears what the console and each player are sent (the start prints it). */
    public void setMessageListener(BiConsumer<String, Component> listener) {
        this.messageListener = listener;
    }

    /** A player was sent a message. */
    public void onPlayerMessage(ServerPlayer player, Component message) {
        messageListener.accept(player.m_36316_().getName(), message);
    }
}
