// Stand-in for DataFixerUpper's RecordCodecBuilder (com.mojang.serialization.codecs): builds a MapCodec from fields and a constructor.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    private <T> void encodeField(O value, DynamicOps<T> ops, Map<String, T> out) { codec.encode(getter.apply(value), ops, out); }

    public static final class Instance<O> {
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> t1) { return new P1<>(t1); }
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) { return new P2<>(t1, t2); }
    }

    public record P1<O, T1>(RecordCodecBuilder<O, T1> t1) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<? super T1, ? extends O> constructor) {
            return of(Function.identity(), new MapCodec<>() {
                public <T> void encode(O input, DynamicOps<T> ops, Map<String, T> out) { t1.encodeField(input, ops, out); }
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> in) { return t1.codec.decode(ops, in).map(constructor); }
            });
        }
    }

    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<? super T1, ? super T2, ? extends O> constructor) {
            return of(Function.identity(), new MapCodec<>() {
                public <T> void encode(O input, DynamicOps<T> ops, Map<String, T> out) {
                    t1.encodeField(input, ops, out);
                    t2.encodeField(input, ops, out);
                }

                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> in) {
                    // Stops at the first field's error and reports only that message, unlike
                    // DataFixerUpper, which decodes every field and joins all error messages.
                    return t1.codec.decode(ops, in).flatMap(a -> t2.codec.decode(ops, in).map(b -> constructor.apply(a, b)));
                }
            });
        }
    }
}
