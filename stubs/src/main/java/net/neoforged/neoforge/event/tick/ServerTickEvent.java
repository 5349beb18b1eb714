// Stand-in for NeoForge: posted around each server tick.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    /** After the levels have ticked. */
    public static class Post extends ServerTickEvent {
    }
}
