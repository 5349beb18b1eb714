// Stand-in for Minecraft: saving, loading and splitting slot lists.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0
                ? items.get(slot).split(amount) : ItemStack.EMPTY;
    }

    /** Writes the non-empty slots as an "Items" list of stacks with their "Slot". */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        ValueOutput.ValueOutputList list = output.childrenList("Items");
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            ValueOutput slot = list.addChild();
            slot.putByte("Slot", (byte) i);
            slot.store(ItemStack.MAP_CODEC, items.get(i));
        }
    }

    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (ValueInput slot : input.childrenListOrEmpty("Items")) {
            int i = slot.getByteOr("Slot", (byte) 0) & 255;
            if (i < items.size()) slot.read(ItemStack.MAP_CODEC).ifPresent(s -> items.set(i, s));
        }
    }
}
