// Stand-in for Minecraft: a player connected to the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        // The server argument is ignored, unlike Minecraft's ServerPlayer, which keeps it.
        super(level, profile);
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return connection.openMenu(provider, null);
    }

    /** Opens the menu and writes extra data for the client's copy. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return connection.openMenu(provider, extraData);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }
}
