// Stand-in for Minecraft's CompoundTag (net.minecraft.nbt): named, typed NBT values (numbers, strings, nested compounds) in a map.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag tag) { return DataResult.success(encodeValue(ops, tag)); }
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) { return ops.getMapValues(input).map(map -> decodeMap(ops, map)); }
    };
    private final Map<String, Object> values;

    public CompoundTag() {
        this(new LinkedHashMap<>());
    }

    CompoundTag(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * There is no branch for lists, because this stub has no counterpart to Minecraft's ListTag
     * (type 9). A List value therefore throws here, where Minecraft would store it.
     */
    static byte typeOf(Object value) {
        if (value instanceof Tag tag) return tag.getId();
        if (value instanceof Byte) return TAG_BYTE;
        if (value instanceof Short) return TAG_SHORT;
        if (value instanceof Integer) return TAG_INT;
        if (value instanceof Long) return TAG_LONG;
        if (value instanceof Float) return TAG_FLOAT;
        if (value instanceof Double) return TAG_DOUBLE;
        if (value instanceof byte[]) return TAG_BYTE_ARRAY;
        if (value instanceof String) return TAG_STRING;
        if (value instanceof int[]) return TAG_INT_ARRAY;
        if (value instanceof long[]) return TAG_LONG_ARRAY;
        throw new IllegalArgumentException("Not an NBT value: " + value);
    }

    Map<String, Object> entries() { return values; }

    @Override public byte getId() { return TAG_COMPOUND; }

    public Set<String> getAllKeys() { return values.keySet(); }
    public boolean isEmpty() { return values.isEmpty(); }
    public boolean contains(String key) { return values.containsKey(key); }

    public boolean contains(String key, int type) {
        byte actual = getTagType(key);
        return actual == type || (type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE);
    }

    public byte getTagType(String key) {
        Object value = values.get(key);
        return value == null ? TAG_END : typeOf(value);
    }

    public Tag put(String key, Tag value) { values.put(key, Objects.requireNonNull(value)); return value; }
    public void putByte(String key, byte value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putLong(String key, long value) { values.put(key, value); }
    public void putFloat(String key, float value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, Objects.requireNonNull(value)); }
    public void putBoolean(String key, boolean value) { putByte(key, (byte) (value ? 1 : 0)); }

    private Number number(String key) { return values.get(key) instanceof Number n ? n : 0; }

    public byte getByte(String key) { return number(key).byteValue(); }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    private static <T> T encodeValue(DynamicOps<T> ops, Object value) {
        if (value instanceof CompoundTag c) {
            Map<String, T> out = new LinkedHashMap<>();
            c.values.forEach((k, v) -> out.put(k, encodeValue(ops, v)));
            return ops.createMap(out);
        }
        if (value instanceof String s) return ops.createString(s);
        if (value instanceof Number n) return ops.createNumeric(n);
        List<T> list = new ArrayList<>();
        if (value instanceof byte[] a) for (byte b : a) list.add(ops.createNumeric(b));
        if (value instanceof int[] a) for (int i : a) list.add(ops.createNumeric(i));
        if (value instanceof long[] a) for (long l : a) list.add(ops.createNumeric(l));
        return ops.createList(list);
    }

    private static <T> CompoundTag decodeMap(DynamicOps<T> ops, Map<String, T> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach((k, v) -> tag.values.put(k, decodeValue(ops, v)));
        return tag;
    }

    private static <T> Object decodeValue(DynamicOps<T> ops, T input) {
        var map = ops.getMapValues(input);
        if (map.isSuccess()) return decodeMap(ops, map.getOrThrow());
        var string = ops.getStringValue(input);
        if (string.isSuccess()) return string.getOrThrow();
        var list = ops.getList(input);
        if (list.isSuccess()) {
            // Each list item becomes a number here, and an item that is not a number becomes 0. A
            // list of strings or of compounds thus decodes to an int array of zeros, where
            // Minecraft would keep a ListTag of those values.
            List<Number> numbers = list.getOrThrow().stream().map(e -> ops.getNumberValue(e).result().orElse(0)).toList();
            if (!numbers.isEmpty() && numbers.get(0) instanceof Byte) { byte[] a = new byte[numbers.size()]; for (int i = 0; i < a.length; i++) a[i] = numbers.get(i).byteValue(); return a; }
            if (!numbers.isEmpty() && numbers.get(0) instanceof Long) return numbers.stream().mapToLong(Number::longValue).toArray();
            return numbers.stream().mapToInt(Number::intValue).toArray();
        }
        Number n = ops.getNumberValue(input).result().orElse(0);
        return n instanceof Byte || n instanceof Short || n instanceof Integer || n instanceof Long || n instanceof Float || n instanceof Double ? n : n.doubleValue();
    }

    static Object copyValue(Object value) {
        if (value instanceof Tag tag) return tag.copy();
        if (value instanceof byte[] a) return a.clone();
        if (value instanceof int[] a) return a.clone();
        if (value instanceof long[] a) return a.clone();
        return value;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Object> copy = new LinkedHashMap<>();
        values.forEach((k, v) -> copy.put(k, copyValue(v)));
        return new CompoundTag(copy);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CompoundTag other) || other.values.size() != values.size()) return false;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!java.util.Objects.deepEquals(e.getValue(), other.values.get(e.getKey()))) return false;
        }
        return true;
    }

    /**
     * Only the keys are hashed, unlike Minecraft's CompoundTag, which hashes its whole map of
     * tags. Two compounds with the same keys but different values get the same hash here.
     */
    @Override public int hashCode() { return values.keySet().hashCode(); }
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            // Numbers print with no SNBT type suffix and arrays print in Java's Arrays.toString
            // form. For example, a byte 1 prints as 1 here but as 1b in Minecraft's SNBT text.
            String text = v instanceof String str ? '"' + str + '"' : v instanceof byte[] a ? java.util.Arrays.toString(a)
                    : v instanceof int[] a ? java.util.Arrays.toString(a) : v instanceof long[] a ? java.util.Arrays.toString(a) : String.valueOf(v);
            out.append(out.length() > 1 ? "," : "").append(e.getKey()).append(':').append(text);
        }
        return out.append('}').toString();
    }
}
