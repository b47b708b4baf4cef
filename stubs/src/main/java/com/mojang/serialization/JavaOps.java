// Stand-in for DataFixerUpper's JavaOps (com.mojang.serialization): DynamicOps over plain Java values (String, Number, Boolean, List, Map).
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JavaOps implements DynamicOps<Object> {
    public static final JavaOps INSTANCE = new JavaOps();

    private JavaOps() {
    }

    public Object createString(String value) { return value; }
    public Object createNumeric(Number value) { return value; }
    public Object createBoolean(boolean value) { return value; }
    public Object createList(List<Object> values) { return List.copyOf(values); }
    public Object createMap(Map<String, Object> entries) { return new LinkedHashMap<>(entries); }

    public DataResult<String> getStringValue(Object input) {
        return input instanceof String s ? DataResult.success(s) : DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Number> getNumberValue(Object input) {
        return input instanceof Number n ? DataResult.success(n) : input instanceof Boolean b ? DataResult.success(b ? 1 : 0)
                : DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<Boolean> getBooleanValue(Object input) {
        return input instanceof Boolean b ? DataResult.success(b) : input instanceof Number n ? DataResult.success(n.byteValue() != 0)
                : DataResult.error(() -> "Not a boolean: " + input);
    }

    @SuppressWarnings("unchecked")
    public DataResult<List<Object>> getList(Object input) {
        return input instanceof List<?> l ? DataResult.success((List<Object>) l) : DataResult.error(() -> "Not a list: " + input);
    }

    @SuppressWarnings("unchecked")
    public DataResult<Map<String, Object>> getMapValues(Object input) {
        return input instanceof Map<?, ?> m ? DataResult.success((Map<String, Object>) m) : DataResult.error(() -> "Not a map: " + input);
    }
}
