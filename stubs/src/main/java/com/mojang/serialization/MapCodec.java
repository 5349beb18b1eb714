// Stand-in for DataFixerUpper: encodes a value as fields of a string-keyed map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * In this stub, fields go straight into a Java map and failures throw. DataFixerUpper's MapCodec
 * writes through DynamicOps and returns a DataResult.
 */
public abstract class MapCodec<A> {
    public abstract void encode(A value, Map<String, Object> out);

    public abstract A decode(Map<?, ?> in);

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public void encode(B value, Map<String, Object> out) { self.encode(from.apply(value), out); }
            @Override public B decode(Map<?, ?> in) { return to.apply(self.decode(in)); }
        };
    }

    public Codec<A> codec() {
        return Codec.of(value -> {
            Map<String, Object> out = new LinkedHashMap<>();
            encode(value, out);
            return out;
        }, o -> decode(Codec.cast(o, Map.class)));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }
}
