// Stand-in host: plays the part of Forge's mod loader for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Finds the mods named by every META-INF/mods.toml on the class path, constructs their @Mod
 * classes and registers their @Mod.EventBusSubscriber classes; posts mod-bus events.
 */
public final class ModLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private static boolean loaded;

    /** A mods.toml entry. */
    private record ModInfo(String modId, ArtifactVersion version) implements IModInfo {
        @Override
        public String getModId() {
            return modId;
        }

        @Override
        public ArtifactVersion getVersion() {
            return version;
        }
    }

    private ModLoader() {
    }

    /** Loads every mod once per JVM; later calls do nothing. */
    public static synchronized void loadMods() {
        if (loaded) {
            return;
        }
        loaded = true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ModLoader.class.getClassLoader();
        }
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                loadRoot(tomls.nextElement(), loader);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the mods.toml files on the class path", e);
        }
    }

    /** True once {@link #loadMods()} has run. */
    public static synchronized boolean isLoaded() {
        return loaded;
    }

    /** Posts an event on every mod's bus, each with its mod active. */
    public static void postEvent(Event event) {
        for (ModContainer container : ModList.get().containers()) {
            container.acceptEvent(event);
        }
    }

    /** Posts a setup event on every mod's bus, then runs the work the listeners queued. */
    public static void dispatchSetup(ParallelDispatchEvent event) {
        // Listeners run one mod after another on the calling thread, whereas Forge dispatches
        // these parallel setup events to the mods concurrently on worker threads before the queued
        // work runs.
        postEvent(event);
        event.runQueuedWork();
    }

    private static void loadRoot(URL toml, ClassLoader loader) throws IOException {
        CommentedConfig config;
        try (InputStream in = toml.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            config = TomlFormat.instance().createParser().parse(reader);
        }
        List<UnmodifiableConfig> mods = config.getOrElse("mods", List.of());
        if (mods.isEmpty()) {
            LOGGER.warn("{} names no [[mods]]", toml);
            return;
        }
        List<Class<?>> classes = classesOf(toml, loader);
        String firstModId = null;
        for (UnmodifiableConfig mod : mods) {
            String modId = mod.get("modId");
            String version = String.valueOf(mod.<Object>getOrElse("version", "0"));
            if (modId == null) {
                throw new IllegalStateException(toml + " has a [[mods]] entry without modId");
            }
            // A modId seen before is only logged and skipped, whereas Forge stops loading with a
            // duplicate-mod error.
            if (ModList.get().isLoaded(modId)) {
                LOGGER.warn("Mod {} found twice; keeping the first ({})", modId, toml);
                continue;
            }
            if (firstModId == null) {
                firstModId = modId;
            }
            construct(new ModInfo(modId, new DefaultArtifactVersion(version)), classes, modId.equals(firstModId));
        }
    }

    private static void construct(ModInfo info, List<Class<?>> classes, boolean ownsUnnamedSubscribers) {
        Class<?> modClass = classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(info.modId()))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("mods.toml names mod " + info.modId()
                        + " but no class of its class-path root is annotated @Mod(\"" + info.modId() + "\")"));
        ModContainer container = new ModContainer(info);
        ModList.get().add(container);
        ModLoadingContext context = ModLoadingContext.get();
        ModContainer previous = context.getActiveContainer();
        context.setActiveContainer(container);
        try {
            var constructor = modClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            constructor.newInstance();
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null) {
                    continue;
                }
                boolean mine = sub.modid().isEmpty() ? ownsUnnamedSubscribers : sub.modid().equals(info.modId());
                if (!mine || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
                    continue;
                }
                if (sub.bus() == Mod.EventBusSubscriber.Bus.MOD) {
                    container.getEventBus().register(c);
                } else {
                    MinecraftForge.EVENT_BUS.register(c);
                }
                LOGGER.debug("Registered {} on the {} bus for {}", c.getName(), sub.bus(), info.modId());
            }
        } catch (ReflectiveOperationException e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ite ? ite.getCause() : e;
            throw new IllegalStateException("Cannot construct mod " + info.modId() + " (" + modClass.getName() + ")", cause);
        } finally {
            context.setActiveContainer(previous);
        }
        LOGGER.info("Loaded mod {} {}", info.modId(), info.version());
    }

    /** The classes of the directory or jar that holds this META-INF/mods.toml. */
    private static List<Class<?>> classesOf(URL toml, ClassLoader loader) throws IOException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry entry : jar.stream().toList()) {
                    names.add(entry.getName());
                }
            }
        } else if ("file".equals(toml.getProtocol())) {
            Path root;
            try {
                root = Path.of(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException("Bad class-path URL " + toml, e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(Files::isRegularFile)
                        .forEach(f -> names.add(root.relativize(f).toString().replace('\\', '/')));
            }
        } else {
            throw new IOException("Cannot list the classes next to " + toml + " (unsupported protocol)");
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (!name.endsWith(".class") || name.endsWith("module-info.class") || name.endsWith("package-info.class")) {
                continue;
            }
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            try {
                // Every class of the root is loaded, without being initialised, so its annotations
                // can be read; Forge instead reads them from its scan of the class bytes and loads
                // only the classes it needs.
                classes.add(Class.forName(className, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("Skipping class {} while scanning for mods: {}", className, e.toString());
            }
        }
        return classes;
    }
}
