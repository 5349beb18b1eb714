// Stand-in for Minecraft: a kind of saved entity, made again by its factory when a level loads.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public record EntityType<T extends Entity>(Identifier id, Function<Level, T> factory) {
    private static final Map<Identifier, EntityType<?>> BY_ID = new HashMap<>();

    public static <T extends Entity> EntityType<T> register(String id, Function<Level, T> factory) {
        EntityType<T> type = new EntityType<>(Identifier.parse(id), factory);
        BY_ID.put(type.id, type);
        return type;
    }

    /** A fresh entity of the saved kind, or null for an unknown id. */
    public static Entity create(Identifier id, Level level) {
        EntityType<?> type = BY_ID.get(id);
        return type == null ? null : type.factory.apply(level);
    }
}
