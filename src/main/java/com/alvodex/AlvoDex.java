package com.alvodex;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common constants and static helpers that every registry class builds its content against.
 */
public final class AlvoDex {
    public static final String MOD_ID = "alvodex";
    public static final Logger LOGGER = LoggerFactory.getLogger("Supermarket Life");

    private AlvoDex() {
    }

    /**
     * Create an {@link Identifier} under the alvodex namespace.
     */
    public static Identifier locate(String path) {
        // Example: locate("general") gives alvodex:general.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Build this mod's translation key with a requested prefix (e.g. {@code block},
     * {@code item}, {@code container}).
     */
    public static String translationKey(String prefix, String path) {
        // Example: translationKey("block", "checkout_counter") gives
        // "block.alvodex.checkout_counter".
        return prefix + "." + MOD_ID + "." + path;
    }

    /**
     * Set when the server starts and cleared when it stops, so callers must handle null outside a
     * running server.
     */
    private static @Nullable MinecraftServer server;

    public static void setServer(@Nullable MinecraftServer server) {
        AlvoDex.server = server;
    }

    /** The running server, or null. */
    public static @Nullable MinecraftServer getServer() {
        return server;
    }

    /** Generic registration callback. */
    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(Identifier id, T value);
    }
}
