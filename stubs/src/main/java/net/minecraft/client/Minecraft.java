// Stand-in for Minecraft: the client game (one per process) with its player, level, connection and screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    /** GUI size screens open with: the default 854x480 window at GUI scale 1, so every mod panel fits. */
    public static final int WINDOW_WIDTH = 854, WINDOW_HEIGHT = 480;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable Screen screen;
    /** The client end of the connection; set by the host when a player joins. */
    public @Nullable ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    /** Replaces the open screen (the old one gets no onClose, as in the game) and inits the new one at the window size. */
    public void setScreen(@Nullable Screen next) {
        screen = next;
        if (next != null) next.init(WINDOW_WIDTH, WINDOW_HEIGHT);
    }

    public void setScreenAndShow(@Nullable Screen next) {
        setScreen(next);
    }
}
