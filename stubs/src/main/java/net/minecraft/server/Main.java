// Stand-in for Minecraft: the dedicated server's main class, and the host tests run a server and players through.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Main {
    /** The connection whose player has the client beside it. */
    private static ServerGamePacketListenerImpl clientSide;

    private Main() {
    }

    public static void main(String[] args) {
        MinecraftServer server = start(Dist.DEDICATED_SERVER);
        tick(server, 400);
        stop(server);
        System.out.println("Server stopped after 400 ticks");
    }

    /**
     * Loads the mods (once per JVM; a test host loads as CLIENT) and starts a server with an overworld; the
     * datapack's recipes join the server's (replacing any of the same id) before the start events.
     */
    public static MinecraftServer start(Dist side, RecipeHolder<?>... datapack) {
        return start(side, Map.of(), datapack);
    }

    /** The same on a world saved with {@link MinecraftServer#save()}. */
    public static MinecraftServer start(Dist side, Map<?, ?> saved, RecipeHolder<?>... datapack) {
        ModLoader.load(side);
        MinecraftServer server = new MinecraftServer(saved);
        for (RecipeHolder<?> recipe : datapack) server.getRecipeManager().add(recipe);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /** Each tick: levels (time, entities, goals), open menus send their changes, then ServerTickEvent.Post. */
    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickChildren();
            for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) p.connection.tick();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        }
    }

    /** An offline-mode player joins the overworld; with a client, Minecraft.getInstance() becomes that player's client. */
    public static ServerPlayer join(MinecraftServer server, String name, boolean withClient) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(player);
        server.getPlayerList().placeNewPlayer(player);
        if (withClient) {
            if (clientSide != null) clientSide.setClient(null);
            clientSide = connection;
            Minecraft mc = Minecraft.getInstance();
            mc.setScreen(null);
            mc.level = new ClientLevel(player.level());
            mc.player = new LocalPlayer(mc.level, player.getGameProfile());
            mc.connection = new ClientPacketListener(connection, mc.player, mc.level);
            connection.setClient(mc.connection);
        }
        return player;
    }

    /** Players leave (closing their menus), then ServerStoppedEvent. */
    public static void stop(MinecraftServer server) {
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
            p.connection.handleContainerClose();
            server.getPlayerList().remove(p);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }
}
