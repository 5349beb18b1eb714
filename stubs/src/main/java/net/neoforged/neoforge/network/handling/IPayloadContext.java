// Stand-in for NeoForge: where a payload arrived; work runs at once on the receiving side.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server, the local player on the client. */
    Player player();

    default void enqueueWork(Runnable work) {
        work.run();
    }
}
