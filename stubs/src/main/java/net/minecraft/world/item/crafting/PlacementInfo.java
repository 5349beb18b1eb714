// Stand-in for Minecraft: the ingredients a recipe needs placed.
package net.minecraft.world.item.crafting;

import java.util.List;

public record PlacementInfo(List<Ingredient> ingredients) {
}
