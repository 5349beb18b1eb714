// Stand-in for Minecraft: the server's end of a player's connection; with a client beside it, packets reach that client at once.
package net.minecraft.server.network;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** The client beside this player, or null: packets to a player without one are dropped. */
    private ClientPacketListener client;
    private int containerCounter;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    public void setClient(ClientPacketListener client) {
        this.client = client;
    }

    public void send(Packet<?> packet) {
        if (client != null) client.handle(packet);
    }

    /** Creates the server menu, then the client's copy from the extra data, and keeps its data slots in step. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (player.containerMenu != null) handleContainerClose();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, player.getInventory(), player);
        if (menu == null) return OptionalInt.empty();
        player.containerMenu = menu;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        if (extraData != null) extraData.accept(buf);
        if (client != null) client.openMenu(menu.getType(), menu.containerId, provider.getDisplayName(), buf);
        menu.setSynchronizer(new ContainerSynchronizer() {
            public void sendDataChange(AbstractContainerMenu m, int id, int value) {
                send(new ClientboundContainerSetDataPacket(m.containerId, id, value));
            }

            public void sendSlotChange(AbstractContainerMenu m, int slot, ItemStack stack) {
                send(new ClientboundContainerSetSlotPacket(m.containerId, slot, stack));
            }

            public void sendCarriedChange(AbstractContainerMenu m, ItemStack stack) {
                send(new ClientboundContainerSetSlotPacket(m.containerId, -1, stack));
            }
        });
        return OptionalInt.of(menu.containerId);
    }

    /** A slot click from the client acts on the open menu; the changes go back at once. */
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != packet.containerId() || !menu.stillValid(player)) return;
        menu.clicked(packet.slotNum(), packet.buttonNum(), packet.clickType(), player);
        menu.broadcastChanges();
    }

    /** The server closes the open menu, and the client's screen with it. */
    public void closeContainer() {
        handleContainerClose();
        if (client != null) client.closeScreen();
    }

    /** The open menu is gone (the client closed it). */
    public void handleContainerClose() {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null) return;
        player.containerMenu = null;
        menu.removed(player);
    }

    /** Once a tick: an open menu sends its changes, or closes when no longer valid. */
    public void tick() {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null) return;
        if (menu.stillValid(player)) menu.broadcastChanges();
        else closeContainer();
    }
}
