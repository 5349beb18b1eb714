// Stand-in for Minecraft: one SavedData per type, saved and loaded through the type's codec.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    /** Saved forms as on disk, decoded on first access. */
    private final Map<Identifier, Object> saved;

    public DimensionDataStorage(Map<Identifier, Object> saved) {
        this.saved = new HashMap<>(saved);
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        types.put(type.id(), type);
        return (T) cache.computeIfAbsent(type.id(), id -> {
            Object raw = saved.get(id);
            return raw == null ? type.constructor().get() : type.codec().decode(raw);
        });
    }

    /** Writes each dirty data over its saved form (as the game does), clearing the marks; returns all saved forms. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<Identifier, Object> save() {
        cache.forEach((id, data) -> {
            if (!data.isDirty()) return;
            saved.put(id, ((SavedDataType) types.get(id)).codec().encode(data));
            data.setDirty(false);
        });
        return new LinkedHashMap<>(saved);
    }
}
