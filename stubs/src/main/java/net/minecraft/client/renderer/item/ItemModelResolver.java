// Stand-in for Minecraft: resolves an item stack's model into a render state (here: keeps the stack).
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState out, ItemStack stack, ItemDisplayContext context,
            @Nullable Level level, @Nullable Entity owner, int seed) {
        out.clear();
        if (stack.isEmpty()) return;
        out.stack = stack.copy();
        out.context = context;
        out.seed = seed;
    }
}
