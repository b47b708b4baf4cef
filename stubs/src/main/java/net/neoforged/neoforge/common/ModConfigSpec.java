// Stand-in for NeoForge's ModConfigSpec (net.neoforged.neoforge.common): typed config values with defaults, ranges and comments.
package net.neoforged.neoforge.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private Map<String, Object> loaded;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        for (ConfigValue<?> value : this.values.values()) value.spec = this;
    }

    public Map<String, ConfigValue<?>> getValues() { return values; }

    /** Takes the raw file values; an int out of its range is clamped into it, a list drops the elements that fail, any other missing or invalid entry
     *  is corrected to its default. */
    public void load(Map<String, ?> raw) {
        Map<String, Object> accepted = new LinkedHashMap<>();
        for (ConfigValue<?> value : values.values()) {
            // The whole path string is one flat key here; NeoForge splits paths on dots into
            // nested sections, and its getPath returns a List<String>.
            Object given = raw.get(value.getPath());
            if (value instanceof IntValue range && given instanceof Integer i) given = Math.max(range.min, Math.min(range.max, i));
            if (value instanceof ListValue<?> list && given instanceof List<?> elements) given = elements.stream().filter(list.elementValidator).toList();
            accepted.put(value.getPath(), value.validator.test(given) ? given : value.getDefault());
        }
        loaded = accepted;
    }

    public void unload() { loaded = null; }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private List<String> comment = List.of();

        public Builder comment(String... lines) { comment = List.of(lines); return this; }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max, comment));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path, () -> defaultValue, validator, comment));
        }

        /**
         * newElement is ignored here; NeoForge keeps it to create entries when a list is extended,
         * for example in its config screen.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ListValue<>(path, defaultValue, elementValidator, comment));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.putIfAbsent(value.getPath(), value) != null) throw new IllegalArgumentException("Duplicate config value " + value.getPath());
            comment = List.of();
            return value;
        }
    }

    /**
     * get falls back to the default before the spec is built or while it is unloaded; NeoForge's
     * ConfigValue.get throws in both cases instead.
     */
    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private final List<String> comment;
        private ModConfigSpec spec;

        ConfigValue(String path, Supplier<T> defaultSupplier, Predicate<Object> validator, List<String> comment) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.comment = comment;
        }

        public String getPath() { return path; }
        public List<String> getComment() { return comment; }
        public T getDefault() { return defaultSupplier.get(); }

        /** The loaded value, or the default while the config is not loaded. */
        @SuppressWarnings("unchecked")
        @Override public T get() { return spec == null || spec.loaded == null ? getDefault() : (T) spec.loaded.get(path); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, List<String> comment) {
            super(path, () -> defaultValue, raw -> raw instanceof Boolean, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max, List<String> comment) {
            super(path, () -> defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max, comment);
            this.min = min;
            this.max = max;
        }
    }

    /** A list that may be empty: the elements that fail the element validator are dropped. */
    public static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;

        ListValue(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator, List<String> comment) {
            super(path, () -> defaultValue, raw -> raw instanceof List<?>, comment);
            this.elementValidator = elementValidator;
        }
    }
}
