// Stand-in for Minecraft: the client's end of the play connection (packet target type).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
