// Stand-in host: plays the part of Minecraft's language table for GlobalShop; not Minecraft's code.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

/**
 * The en_us language table: every {@code assets/<namespace>/lang/en_us.json} found on the class
 * path, merged (where two files give a key, the one earlier on the class path wins).
 */
public class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    /** The table, loaded on first use. */
    public static Language getInstance() {
        return Holder.INSTANCE;
    }

    /** True when some language file has a line for the key. */
    public boolean has(String key) {
        return table.containsKey(key);
    }

    /**
     * The line for the key; without one, a vanilla item, block or enchantment name derived from its id
     * ("item.minecraft.diamond_sword" gives "Diamond Sword"), else the key itself.
     */
    public String getOrDefault(String key) {
        String line = table.get(key);
        if (line != null) {
            return line;
        }
        // Unlike Minecraft, whose getOrDefault gives back the key itself for any key without a
        // line, this stub builds a title-cased name from the id for these three prefixes:
        // "enchantment.minecraft.fire_aspect" splits at "_" and "." into "fire" and "aspect",
        // which become "Fire Aspect".
        for (String prefix : new String[] {"item.minecraft.", "block.minecraft.", "enchantment.minecraft."}) {
            if (key.startsWith(prefix) && key.length() > prefix.length()) {
                return nameFromId(key.substring(prefix.length()));
            }
        }
        return key;
    }

    private static String nameFromId(String id) {
        StringBuilder out = new StringBuilder();
        for (String word : id.split("[_.]")) {
            if (word.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return out.toString();
    }

    private static final class Holder {
        static final Language INSTANCE = new Language(Collections.unmodifiableMap(load()));
    }

    private static Map<String, String> load() {
        Set<File> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                addRoot(roots, new File(entry));
            }
        }
        for (ClassLoader loader : new ClassLoader[] {Thread.currentThread().getContextClassLoader(),
                Language.class.getClassLoader()}) {
            if (loader != null) {
                addLoaderRoots(roots, loader);
            }
        }
        Map<String, String> table = new HashMap<>();
        for (File root : roots) {
            try {
                if (root.isDirectory()) {
                    File[] namespaces = new File(root, "assets").listFiles(File::isDirectory);
                    for (File ns : namespaces == null ? new File[0] : namespaces) {
                        File file = new File(ns, "lang/en_us.json");
                        if (file.isFile()) {
                            try (InputStream in = Files.newInputStream(file.toPath())) {
                                merge(table, in);
                            }
                        }
                    }
                } else if (root.isFile()) {
                    try (JarFile jar = new JarFile(root)) {
                        for (JarEntry e : Collections.list(jar.entries())) {
                            if (LANG_FILE.matcher(e.getName()).matches()) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    merge(table, in);
                                }
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[Language] skipped " + root + ": " + e);
            }
        }
        return table;
    }

    /** Adds a class-path root, and for a jar the roots its manifest Class-Path names. */
    private static void addRoot(Set<File> roots, File root) {
        File canonical;
        try {
            canonical = root.getCanonicalFile();
        } catch (IOException e) {
            canonical = root.getAbsoluteFile();
        }
        if (!roots.add(canonical) || !canonical.isFile()) {
            return;
        }
        try (JarFile jar = new JarFile(canonical)) {
            Manifest manifest = jar.getManifest();
            String classPath = manifest == null ? null
                    : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (classPath == null) {
                return;
            }
            for (String ref : classPath.trim().split("\\s+")) {
                try {
                    URL url = new URL(canonical.toURI().toURL(), ref);
                    if ("file".equals(url.getProtocol())) {
                        addRoot(roots, new File(url.toURI()));
                    }
                } catch (IOException | URISyntaxException | IllegalArgumentException e) {
                    // an entry that is no file: nothing to scan
                }
            }
        } catch (IOException e) {
            // not a jar: nothing more to scan
        }
    }

    /** Adds the roots that hold an {@code assets} folder as the class loader sees them. */
    private static void addLoaderRoots(Set<File> roots, ClassLoader loader) {
        try {
            Enumeration<URL> urls = loader.getResources("assets");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    addRoot(roots, new File(url.toURI()).getParentFile());
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    URL jarUrl = connection.getJarFileURL();
                    if ("file".equals(jarUrl.getProtocol())) {
                        addRoot(roots, new File(jarUrl.toURI()));
                    }
                }
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            System.err.println("[Language] could not list assets of " + loader + ": " + e);
        }
    }

    private static void merge(Map<String, String> table, InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    table.putIfAbsent(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }
}
