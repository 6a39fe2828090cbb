// Stand-in host: plays the part of Minecraft's ResourceLocation for GlobalShop; not Minecraft's code.
package net.minecraft.resources;

import javax.annotation.Nullable;

/**
 * A namespaced id such as {@code minecraft:stone}. Namespaces use {@code [a-z0-9_.-]}, paths
 * {@code [a-z0-9/._-]}; the namespace defaults to {@code minecraft}.
 */
public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    /** Builds {@code namespace:path}; throws IllegalArgumentException when either part is invalid. */
    public ResourceLocation(String namespace, String path) {
        if (!isValidNamespace(namespace)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: "
                    + namespace + ":" + path);
        }
        if (!isValidPath(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: "
                    + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses {@code ns:path} or {@code path} (namespace minecraft); throws when invalid. */
    public ResourceLocation(String location) {
        this(namespaceOf(location), pathOf(location));
    }

    /** tryBuild: the location, or null when either part is invalid. */
    @Nullable
    public static ResourceLocation m_214293_(String namespace, String path) {
        return isValidNamespace(namespace) && isValidPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    /** tryParse: parses {@code ns:path} or {@code path}; null when invalid. */
    @Nullable
    public static ResourceLocation m_135820_(String location) {
        return location == null ? null : m_214293_(namespaceOf(location), pathOf(location));
    }

    /** getPath. */
    public String m_135815_() {
        return path;
    }

    /** getNamespace. */
    public String m_135827_() {
        return namespace;
    }

    /** Plain-named twin of {@link #m_135815_}. */
    public String getPath() {
        return path;
    }

    /** Plain-named twin of {@link #m_135827_}. */
    public String getNamespace() {
        return namespace;
    }

    private static String namespaceOf(String location) {
        int colon = location.indexOf(':');
        return colon > 0 ? location.substring(0, colon) : DEFAULT_NAMESPACE;
    }

    private static String pathOf(String location) {
        int colon = location.indexOf(':');
        return colon >= 0 ? location.substring(colon + 1) : location;
    }

    /** True when every character is one of {@code [a-z0-9_.-]}. */
    public static boolean isValidNamespace(String namespace) {
        if (namespace == null) {
            return false;
        }
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    /** True when every character is one of {@code [a-z0-9/._-]}. */
    public static boolean isValidPath(String path) {
        if (path == null) {
            return false;
        }
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ResourceLocation other
                && namespace.equals(other.namespace) && path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    /** Orders by path, then namespace, as the game does. */
    @Override
    public int compareTo(ResourceLocation other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }
}
