// Stand-in for Minecraft: the screen of a chest-like menu, its title above the slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) {
        // Fixed at 176 by 168, the three-row size; the game computes the height from the menu's
        // row count.
        super(menu, inventory, title, 176, 168);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(gui, mouseX, mouseY, partialTick);
        gui.text(font, title, leftPos + 8, topPos + 6, 0x404040);
    }
}
