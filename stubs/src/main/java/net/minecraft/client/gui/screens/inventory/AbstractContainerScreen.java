// Stand-in for Minecraft: a screen over a container menu, centred in the window.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    private final int imageWidth, imageHeight;
    protected int leftPos, topPos, titleLabelX, titleLabelY;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public T getMenu() {
        return menu;
    }

    /** Draws the item in each of the menu's slots. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(gui, mouseX, mouseY, partialTick);
        for (Slot slot : menu.slots) {
            if (slot.hasItem()) gui.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
        }
    }

    /** A click on a slot (16 px square) goes to the server as a pickup click. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (Slot slot : menu.slots) {
            double x = event.x() - leftPos - slot.x, y = event.y() - topPos - slot.y;
            if (x >= 0 && x < 16 && y >= 0 && y < 16) {
                Minecraft.getInstance().getConnection().send(
                        new ServerboundContainerClickPacket(menu.containerId, slot.index, event.button(), ClickType.PICKUP));
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** The inventory key (E) closes the screen when Escape and the focused widget did not take the key. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        if (event.key() == 69) {
            onClose();
            return true;
        }
        return false;
    }

    /** Closing the screen closes the player's container too. */
    @Override
    public void onClose() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.closeContainer();
        super.onClose();
    }
}
