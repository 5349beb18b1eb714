package com.alvodex.economy;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A player's wallet: the emeralds carried in their inventory.
 */
public final class Wallet {

    private Wallet() {}

    /** Emeralds across the player's inventory slots. */
    public static int count(Player player) {
        Inventory inv = player.getInventory();
        int total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(Items.EMERALD)) total += stack.getCount();
        }
        return total;
    }

    /**
     * Removes {@code emeralds} from the inventory. Returns {@code false} and removes nothing when
     * fewer are carried.
     */
    public static boolean take(Player player, int emeralds) {
        if (emeralds <= 0) return true;
        if (count(player) < emeralds) return false;
        Inventory inv = player.getInventory();
        int left = emeralds;
        for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.is(Items.EMERALD)) continue;
            int n = Math.min(left, stack.getCount());
            inv.removeItem(i, n);
            left -= n;
        }
        inv.setChanged();
        return true;
    }

    /** Adds {@code emeralds} to the inventory; what does not fit is dropped at the player's feet. */
    public static void give(Player player, int emeralds) {
        int left = emeralds;
        while (left > 0) {
            ItemStack stack = new ItemStack(Items.EMERALD, Math.min(left, Items.EMERALD.getDefaultMaxStackSize()));
            left -= stack.getCount();
            // add() keeps in the stack whatever it could not place.
            player.getInventory().add(stack);
            if (!stack.isEmpty()) player.drop(stack, false);
        }
    }
}
