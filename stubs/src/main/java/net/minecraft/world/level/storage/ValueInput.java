// Stand-in for Minecraft: reads saved fields from plain data through codecs; bad data reads as absent.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Unlike Minecraft, whose input wraps tag data and reports each failed decode to a problem
 * reporter, this stub reads a plain map and drops failures silently.
 */
public class ValueInput {
    private final Map<?, ?> data;

    public ValueInput(Map<?, ?> data) {
        this.data = data;
    }

    public Map<?, ?> data() {
        return data;
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Object raw = data.get(key);
        if (raw == null) return Optional.empty();
        try {
            return Optional.ofNullable(codec.decode(raw));
        } catch (RuntimeException bad) {
            return Optional.empty();
        }
    }

    /** Reads the codec's fields from this input. */
    public <T> Optional<T> read(MapCodec<T> codec) {
        try {
            return Optional.ofNullable(codec.decode(data));
        } catch (RuntimeException bad) {
            return Optional.empty();
        }
    }

    public byte getByteOr(String key, byte fallback) {
        return read(key, Codec.BYTE).orElse(fallback);
    }

    public long getLongOr(String key, long fallback) {
        return read(key, Codec.LONG).orElse(fallback);
    }

    public String getStringOr(String key, String fallback) {
        return read(key, Codec.STRING).orElse(fallback);
    }

    public Optional<ValueInput> child(String key) {
        return data.get(key) instanceof Map<?, ?> m ? Optional.of(new ValueInput(m)) : Optional.empty();
    }

    public Iterable<ValueInput> childrenListOrEmpty(String key) {
        List<ValueInput> out = new ArrayList<>();
        if (data.get(key) instanceof List<?> l) for (Object o : l) if (o instanceof Map<?, ?> m) out.add(new ValueInput(m));
        return out;
    }
}
