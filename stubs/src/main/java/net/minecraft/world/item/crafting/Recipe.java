// Stand-in for Minecraft: a recipe; the stand-in's recipes are plain ingredients, result and type.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public interface Recipe<I> {
    RecipeType<?> getType();

    PlacementInfo placementInfo();

    ItemStack result();

    default boolean isSpecial() {
        return false;
    }

    default List<RecipeDisplay> display() {
        return List.of(new RecipeDisplay(new SlotDisplay.ItemStackSlotDisplay(result())));
    }

    /** A recipe of the given type turning the ingredients into the result. */
    static Recipe<Object> of(RecipeType<?> type, ItemStack result, Ingredient... ingredients) {
        PlacementInfo info = new PlacementInfo(List.of(ingredients));
        return new Recipe<>() {
            @Override public RecipeType<?> getType() { return type; }
            @Override public PlacementInfo placementInfo() { return info; }
            @Override public ItemStack result() { return result.copy(); }
        };
    }
}
