// Stand-in for Minecraft: the resolved model of one item stack, ready to submit.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class ItemStackRenderState {
    @Nullable ItemStack stack;
    @Nullable ItemDisplayContext context;
    int seed;

    public void clear() {
        stack = null;
        context = null;
        seed = 0;
    }

    public boolean isEmpty() {
        return stack == null;
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        // Keeps the stack, not model layers; the overlay and outline colour arguments are ignored
        // here, unlike the game.
        if (stack != null) collector.items.add(new SubmitNodeCollector.ItemSubmit(stack, context, pose.last(), light, seed));
    }
}
