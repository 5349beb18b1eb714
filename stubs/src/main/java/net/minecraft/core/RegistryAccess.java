// Stand-in for Minecraft: the built-in registries plus a server's own (data-driven) ones.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * RegistryAccess is an interface in Minecraft; this stub is a concrete class.
 */
public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> own;

    public RegistryAccess(Map<ResourceKey<?>, Registry<?>> own) {
        this.own = Map.copyOf(own);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> r = own.get(key);
        if (r == null) r = BuiltInRegistries.byKey((ResourceKey) key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) r;
    }
}
