// Stand-in for Minecraft: the server's recipes.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class RecipeManager {
    private final Map<Identifier, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    /** Adds a recipe; as with a datapack, one with the same id replaces the earlier one. */
    public void add(RecipeHolder<?> recipe) {
        recipes.put(recipe.id(), recipe);
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return List.copyOf(recipes.values());
    }
}
