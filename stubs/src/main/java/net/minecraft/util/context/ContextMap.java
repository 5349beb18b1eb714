// Stand-in for Minecraft: values looked up while resolving displays (none are needed here).
package net.minecraft.util.context;

public final class ContextMap {
    private ContextMap() {
    }

    public static final class Builder {
        public ContextMap create(ContextKeySet keys) {
            return new ContextMap();
        }
    }
}
