// Stand-in for DataFixerUpper: a codec turns a value into plain data (numbers, strings, lists, string-keyed maps) and back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * In this stub, codecs convert only plain Java objects and throw on bad data. DataFixerUpper's
 * codecs work through DynamicOps and report failures as an error DataResult.
 */
public interface Codec<A> {
    /** The plain form of {@code value}. */
    Object encode(A value);

    /** Reads a value back from its plain form; throws IllegalArgumentException on bad data. */
    A decode(Object data);

    Codec<Integer> INT = of(v -> v, o -> number(o).intValue());
    Codec<Long> LONG = of(v -> v, o -> number(o).longValue());
    Codec<Byte> BYTE = of(v -> v, o -> number(o).byteValue());
    Codec<Boolean> BOOL = of(v -> v, o -> o instanceof Number n ? n.intValue() != 0 : cast(o, Boolean.class));
    Codec<String> STRING = of(v -> v, o -> cast(o, String.class));

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override public Object encode(A value) { return encoder.apply(value); }
            @Override public A decode(Object data) { return decoder.apply(data); }
        };
    }

    static <T> T cast(Object o, Class<T> type) {
        if (!type.isInstance(o)) throw new IllegalArgumentException("Not a " + type.getSimpleName() + ": " + o);
        return type.cast(o);
    }

    private static Number number(Object o) {
        return cast(o, Number.class);
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), o -> to.apply(decode(o)));
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return of(values -> {
            List<Object> out = new ArrayList<>();
            for (A v : values) out.add(element.encode(v));
            return out;
        }, o -> {
            List<A> out = new ArrayList<>();
            for (Object e : cast(o, List.class)) out.add(element.decode(e));
            return Collections.unmodifiableList(out);
        });
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put(cast(keys.encode(k), String.class), values.encode(v)));
            return out;
        }, o -> {
            Map<K, V> out = new LinkedHashMap<>();
            cast(o, Map.class).forEach((k, v) -> out.put(keys.decode(k), values.decode(v)));
            return Collections.unmodifiableMap(out);
        });
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public void encode(A value, Map<String, Object> out) { out.put(name, self.encode(value)); }
            @Override public A decode(Map<?, ?> in) {
                if (!in.containsKey(name)) throw new IllegalArgumentException("Missing field " + name);
                return self.decode(in.get(name));
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public void encode(Optional<A> value, Map<String, Object> out) {
                value.ifPresent(v -> out.put(name, self.encode(v)));
            }
            @Override public Optional<A> decode(Map<?, ?> in) {
                return in.containsKey(name) ? Optional.of(self.decode(in.get(name))) : Optional.empty();
            }
        };
    }

    /** A missing field decodes to {@code defaultValue}; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}
