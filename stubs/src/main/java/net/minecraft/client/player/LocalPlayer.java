// Stand-in for Minecraft: the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Tells the server, then closes the screen. */
    public void closeContainer() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (containerMenu != null && connection != null) connection.closeContainer(containerMenu.containerId);
        // Null here, unlike the game, where the player falls back to its own inventory menu.
        containerMenu = null;
        Minecraft.getInstance().setScreen(null);
    }
}
