// Stand-in for Minecraft: how a slot was clicked.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP
}
