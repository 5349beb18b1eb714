// Stand-in for Minecraft: a text component (literal or translated with arguments).
package net.minecraft.network.chat;

public interface Component {
    /** The text with translations resolved from the language files on the classpath. */
    String getString();

    Style getStyle();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
