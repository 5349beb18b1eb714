// Stand-in for Minecraft: how a recipe is shown (its result slot).
package net.minecraft.world.item.crafting.display;

public record RecipeDisplay(SlotDisplay result) {
}
