// Stand-in for Minecraft: a registry of game content.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The id of a registered value, or null. */
    Identifier getKey(T value);

    /** The value under an id, or null. */
    T getValue(Identifier id);

    Optional<Holder.Reference<T>> get(Identifier id);

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Optional<Holder.Reference<T>> getResourceKey(T value);

    Holder.Reference<T> register(ResourceKey<T> key, T value);

    default Optional<T> getOptional(ResourceKey<T> key) {
        return get(key).map(Holder::value);
    }

    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    /** A holder for a registered value (a direct one if unregistered). */
    default Holder<T> wrapAsHolder(T value) {
        return getResourceKey(value).<Holder<T>>map(r -> r).orElseGet(() -> Holder.direct(value));
    }

    static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        @SuppressWarnings("unchecked")
        Registry<T> r = (Registry<T>) registry;
        r.register(ResourceKey.create(r.key(), id), value);
        return value;
    }
}
