// Stand-in for DataFixerUpper's MapCodec (com.mojang.serialization): a codec for some named fields of a map/object.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract <T> void encode(A input, DynamicOps<T> ops, Map<String, T> out);
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                Map<String, T> out = new LinkedHashMap<>();
                self.encode(input, ops, out);
                return DataResult.success(ops.createMap(out));
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return ops.getMapValues(input).flatMap(map -> self.decode(ops, map)); }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec, A defaultValue, boolean optional) {
        return new MapCodec<>() {
            public <T> void encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                if (optional && (input == null || input.equals(defaultValue))) return;
                // An encoding error just leaves the field out, and codec().encodeStart still
                // succeeds, unlike DataFixerUpper, which reports the error.
                codec.encodeStart(ops, input).result().ifPresent(value -> out.put(name, value));
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return optional ? DataResult.success(defaultValue) : DataResult.error(() -> "No key " + name + " in " + input);
                DataResult<A> result = codec.parse(ops, value);
                return optional && result.isError() ? DataResult.success(defaultValue) : result;
            }

            @Override public String toString() { return name + ": " + codec; }
        };
    }
}
