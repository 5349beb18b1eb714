// Stand-in for Minecraft: the client's end of the connection; sends straight to the server's end beside it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketListener implements ClientGamePacketListener {
    private final ServerGamePacketListenerImpl server;
    private final LocalPlayer player;
    private final ClientLevel level;

    public ClientPacketListener(ServerGamePacketListenerImpl server, LocalPlayer player, ClientLevel level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public void send(Packet<?> packet) {
        switch (packet) {
            case ServerboundCustomPayloadPacket p -> send(p.payload());
            case ServerboundContainerClickPacket p -> server.handleContainerClick(p);
            // Any other packet type throws here, whereas the game sends any serverbound packet
            // over its connection.
            default -> throw new IllegalArgumentException("Not a serverbound packet: " + packet);
        }
    }

    /** Reaches the server's handler with the server player as the sender. */
    public void send(CustomPacketPayload payload) {
        // The payload object goes straight to PayloadRegistrar.deliver without being encoded,
        // unlike the game, which wraps it in a custom payload packet and sends it over the
        // connection.
        PayloadRegistrar.deliver(payload, false, server.player);
    }

    /** A packet from the server. */
    public void handle(Packet<?> packet) {
        switch (packet) {
            case ClientboundCustomPayloadPacket p -> PayloadRegistrar.deliver(p.payload(), true, player);
            case ClientboundBlockEntityDataPacket p -> level.handleBlockEntityData(p);
            case ClientboundContainerSetDataPacket p -> {
                AbstractContainerMenu menu = player.containerMenu;
                if (menu != null && menu.containerId == p.containerId()) menu.setData(p.id(), p.value());
            }
            case ClientboundContainerSetSlotPacket p -> {
                AbstractContainerMenu menu = player.containerMenu;
                if (menu == null || menu.containerId != p.containerId()) return;
                if (p.slot() < 0) menu.setCarried(p.stack());
                else menu.setItem(p.slot(), p.stack());
            }
            // Unknown packets throw here, whereas the game gives each clientbound packet type its
            // own handler method.
            default -> throw new IllegalArgumentException("Not a clientbound packet: " + packet);
        }
    }

    /** The server opened a menu: build the client's copy and open its screen. */
    public void openMenu(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf extraData) {
        player.containerMenu = type.create(containerId, player.getInventory(), extraData);
        MenuScreens.create(type, Minecraft.getInstance(), containerId, title);
    }

    /** The server closed the menu. */
    public void closeScreen() {
        player.containerMenu = null;
        Minecraft.getInstance().setScreen(null);
    }

    /** The client closed its menu. */
    public void closeContainer(int containerId) {
        AbstractContainerMenu menu = server.player.containerMenu;
        // The server's close handler is called directly, and only when the ids match; the game
        // sends a container close packet instead.
        if (menu != null && menu.containerId == containerId) server.handleContainerClose();
    }
}
