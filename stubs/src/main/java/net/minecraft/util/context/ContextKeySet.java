// Stand-in for Minecraft: the set of keys a context map may hold.
package net.minecraft.util.context;

public final class ContextKeySet {
    private ContextKeySet() {
    }

    public static final class Builder {
        public ContextKeySet build() {
            return new ContextKeySet();
        }
    }
}
