// Stand-in for Minecraft: an item stack lying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The entity never moves, merges or despawns here, unlike Minecraft, where a dropped item falls,
 * merges with nearby stacks and despawns.
 */
public class ItemEntity extends Entity {
    public static final EntityType<ItemEntity> TYPE = EntityType.register("minecraft:item", l -> new ItemEntity(l, 0, 0, 0, ItemStack.EMPTY));

    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    @Override
    public EntityType<?> getType() {
        return TYPE;
    }

    @Override
    public void saveWithoutId(ValueOutput out) {
        super.saveWithoutId(out);
        if (!item.isEmpty()) out.store("Item", ItemStack.CODEC, item);
    }

    @Override
    public void load(ValueInput in) {
        super.load(in);
        item = in.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
