// Stand-in for Minecraft: the kind of a recipe (crafting, smelting, ...).
package net.minecraft.world.item.crafting;

/**
 * Names a recipe kind as a record, so same-named types are equal here, unlike Minecraft, whose
 * registered recipe types compare by identity.
 */
public record RecipeType<T extends Recipe<?>>(String name) {
    public static final RecipeType<Recipe<?>> CRAFTING = new RecipeType<>("crafting");
    public static final RecipeType<Recipe<?>> SMELTING = new RecipeType<>("smelting");
    public static final RecipeType<Recipe<?>> BLASTING = new RecipeType<>("blasting");
    public static final RecipeType<Recipe<?>> SMOKING = new RecipeType<>("smoking");
    public static final RecipeType<Recipe<?>> CAMPFIRE_COOKING = new RecipeType<>("campfire_cooking");
}
