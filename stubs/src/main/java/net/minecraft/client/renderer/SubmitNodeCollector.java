// Stand-in for Minecraft: the collector renderers submit draws into; it keeps each submitted item with its pose.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class SubmitNodeCollector {
    public record ItemSubmit(ItemStack stack, ItemDisplayContext context, PoseStack.Pose pose, int light, int seed) {}

    public final List<ItemSubmit> items = new ArrayList<>();
}
