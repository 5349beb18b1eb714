// Stand-in for Minecraft: one int of menu state kept in step between server and client.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);
}
