// Stand-in for Minecraft: writes saved fields into plain data through codecs.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Minecraft, which writes tag data and reports encode failures to a problem reporter, this
 * stub puts each encoded value straight into a plain map.
 */
public class ValueOutput {
    private final Map<String, Object> data;

    public ValueOutput(Map<String, Object> data) {
        this.data = data;
    }

    /** A fresh output over an empty map. */
    public static ValueOutput create() {
        return new ValueOutput(new LinkedHashMap<>());
    }

    public Map<String, Object> data() {
        return data;
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        data.put(key, codec.encode(value));
    }

    /** Writes the codec's fields into this output. */
    public <T> void store(MapCodec<T> codec, T value) {
        codec.encode(value, data);
    }

    public void putByte(String key, byte v) {
        data.put(key, v);
    }

    public void putLong(String key, long v) {
        data.put(key, v);
    }

    public void putString(String key, String v) {
        data.put(key, v);
    }

    public ValueOutput child(String key) {
        Map<String, Object> m = new LinkedHashMap<>();
        data.put(key, m);
        return new ValueOutput(m);
    }

    public ValueOutputList childrenList(String key) {
        List<Object> list = new ArrayList<>();
        data.put(key, list);
        return () -> {
            Map<String, Object> m = new LinkedHashMap<>();
            list.add(m);
            return new ValueOutput(m);
        };
    }

    public interface ValueOutputList {
        ValueOutput addChild();
    }
}
