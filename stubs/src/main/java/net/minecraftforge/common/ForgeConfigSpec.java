// Stand-in host: plays the part of Forge's ForgeConfigSpec for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import org.apache.commons.lang3.tuple.Pair;

import net.minecraftforge.fml.config.IConfigSpec;

/**
 * A described config: values with defaults, validity checks and comments, in sections.
 * Values answer from the night-config data handed to {@link #setConfig}.
 */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {

    /** One value's description. */
    private record ValueSpec(List<String> path, Object defaultValue, String comment,
                             Predicate<Object> validator, Function<Object, Object> corrector) {
    }

    private final List<ValueSpec> values;
    private final Map<List<String>, String> levelComments;
    private final Set<List<String>> sections = new LinkedHashSet<>();
    private final Set<List<String>> valuePaths = new LinkedHashSet<>();
    private volatile CommentedConfig childConfig;

    private ForgeConfigSpec(List<ValueSpec> values, Map<List<String>, String> levelComments) {
        this.values = List.copyOf(values);
        this.levelComments = new LinkedHashMap<>(levelComments);
        for (ValueSpec v : this.values) {
            valuePaths.add(v.path());
            for (int i = 1; i < v.path().size(); i++) {
                sections.add(v.path().subList(0, i));
            }
        }
        sections.addAll(this.levelComments.keySet());
    }

    /**
     * Uses this data from now on; missing or invalid values are set to their defaults (out-of-range
     * numbers to the nearest bound), unknown entries removed, comments written, and a file saved
     * when anything was corrected.
     */
    public void setConfig(CommentedConfig config) {
        if (config != null && correct(config, true) > 0) {
            correct(config, false);
            if (config instanceof FileConfig file) {
                file.save();
            }
        }
        this.childConfig = config;
    }

    @Override
    public void acceptConfig(CommentedConfig data) {
        setConfig(data);
    }

    /** Counts (and unless dryRun, fixes) what is wrong in the data. */
    private int correct(CommentedConfig config, boolean dryRun) {
        int count = 0;
        for (List<String> section : sections) {
            if (!(config.get(section) instanceof UnmodifiableConfig)) {
                count++;
                if (!dryRun) {
                    config.set(section, config.createSubConfig());
                }
            }
            String comment = levelComments.get(section);
            if (comment != null && !comment.equals(config.getComment(section))) {
                count++;
                if (!dryRun) {
                    config.setComment(section, comment);
                }
            }
        }
        for (ValueSpec v : values) {
            Object value = config.get(v.path());
            if (!v.validator().test(value)) {
                count++;
                if (!dryRun) {
                    config.set(v.path(), v.corrector().apply(value));
                }
            }
            if (v.comment() != null && !v.comment().equals(config.getComment(v.path()))) {
                count++;
                if (!dryRun) {
                    config.setComment(v.path(), v.comment());
                }
            }
        }
        return count + removeUnknown(config, config, List.of(), dryRun);
    }

    private int removeUnknown(CommentedConfig root, UnmodifiableConfig level, List<String> prefix, boolean dryRun) {
        int count = 0;
        for (String key : new ArrayList<>(level.valueMap().keySet())) {
            List<String> path = new ArrayList<>(prefix);
            path.add(key);
            Object value = level.valueMap().get(key);
            if (valuePaths.contains(path)) {
                continue;
            }
            if (sections.contains(path) && value instanceof UnmodifiableConfig sub) {
                count += removeUnknown(root, sub, path, dryRun);
                continue;
            }
            count++;
            if (!dryRun) {
                root.remove(path);
            }
        }
        return count;
    }

    private Object raw(List<String> path) {
        CommentedConfig config = childConfig;
        if (config == null) {
            throw new IllegalStateException("Cannot get config value before config is loaded.");
        }
        return config.get(path);
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    /** Builds a spec: comment(...) applies to the next push or define. */
    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ValueSpec> values = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> configValues = new ArrayList<>();
        private String comment;

        /** The comment of the next push or define; lines are joined with newlines. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** Enters a section (dots separate nested ones). */
        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (comment != null) {
                levelComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        /** Leaves the innermost section. */
        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop a level that does not exist");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        /** A value of the default's type. */
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            List<String> full = add(path, defaultValue, null,
                    o -> o != null && defaultValue.getClass().isInstance(o), o -> defaultValue);
            return track(new ConfigValue<>(full, defaultValue));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            List<String> full = add(path, defaultValue, null, o -> o instanceof Boolean, o -> defaultValue);
            return track(new BooleanValue(full, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            List<String> full = addIntegral(path, defaultValue, min, max, Integer.MIN_VALUE, Integer.MAX_VALUE);
            return track(new IntValue(full, defaultValue));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            List<String> full = addIntegral(path, defaultValue, min, max, Long.MIN_VALUE, Long.MAX_VALUE);
            return track(new LongValue(full, defaultValue));
        }

        /** Runs the definitions and builds the spec. */
        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, build());
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Unbalanced push/pop: still inside " + currentPath);
            }
            ForgeConfigSpec spec = new ForgeConfigSpec(values, levelComments);
            for (ConfigValue<?> v : configValues) {
                v.spec = spec;
            }
            return spec;
        }

        private <V extends ConfigValue<?>> V track(V value) {
            configValues.add(value);
            return value;
        }

        private List<String> addIntegral(String path, long def, long min, long max, long typeMin, long typeMax) {
            checkRange(def >= min && def <= max, path);
            boolean isInt = typeMax == Integer.MAX_VALUE;
            Object boxedDefault = isInt ? (Object) (int) def : (Object) def;
            return add(path, boxedDefault, rangeText(min, max, typeMin, typeMax),
                    o -> isIntegral(o) && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max,
                    o -> {
                        if (!isIntegral(o)) {
                            return boxedDefault;
                        }
                        long clamped = Math.max(min, Math.min(max, ((Number) o).longValue()));
                        return isInt ? (Object) (int) clamped : (Object) clamped;
                    });
        }

        private static boolean isIntegral(Object o) {
            return o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte;
        }

        private static void checkRange(boolean ok, String path) {
            if (!ok) {
                throw new IllegalArgumentException("Default value of " + path + " is outside its range");
            }
        }

        private static String rangeText(Object min, Object max, Object typeMin, Object typeMax) {
            if (max.equals(typeMax)) {
                return "Range: >= " + min;
            }
            if (min.equals(typeMin)) {
                return "Range: <= " + max;
            }
            return "Range: " + min + " ~ " + max;
        }

        private List<String> add(String path, Object defaultValue, String extraComment,
                                 Predicate<Object> validator, Function<Object, Object> corrector) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            full = List.copyOf(full);
            for (ValueSpec v : values) {
                if (v.path().equals(full)) {
                    throw new IllegalArgumentException("Config value " + String.join(".", full) + " defined twice");
                }
            }
            String text = comment == null ? extraComment
                    : extraComment == null ? comment : comment + "\n" + extraComment;
            values.add(new ValueSpec(full, defaultValue, text, validator, corrector));
            comment = null;
            return full;
        }
    }

    /** A value of the config; {@link #get()} throws until the config is loaded. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /** The value in the loaded config (its default where absent). */
        @Override
        public T get() {
            if (spec == null) {
                throw new IllegalStateException("Cannot get config value before spec is built");
            }
            // Reads the live config on every call, unlike Forge, which caches the value until the
            // config is reloaded, so edits to the data show at once here.
            Object raw = spec.raw(path);
            return raw == null ? defaultValue : convert(raw);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Long convert(Object raw) {
            return ((Number) raw).longValue();
        }
    }
}
