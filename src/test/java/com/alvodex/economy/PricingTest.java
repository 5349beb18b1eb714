/*
 * Starts a server with Main.start, with any extra recipe holders, and reads prices through
 * PriceBook, RecipePriceTable, WholesaleCatalog and PlayerShopCatalog. Config values are set
 * before a start because that server prices its catalogues and builds its pools when it starts.
 * The comments below trace how recipe prices add ingredient prices and a markup, divide by the
 * output count and round up. They also show how cooking adds a fuel surcharge, how cycles and
 * unresolvable recipes fall back to estimates, and how prices clamp to between 1 and 64. restore
 * stops the server and resets the five changed Config values and the overrides.
 */
package com.alvodex.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvodex.AlvoDex;
import com.alvodex.Config;
import com.alvodex.playershop.PlayerShopCatalog;
import com.alvodex.wholesale.WholesaleCatalog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 15: prices from the server's recipes, PriceBook's order, the village pools. The stand-in server always has
 * oak_log -> 4 oak_planks, 2 planks -> 4 sticks, 3 wheat -> bread, potato -smelted-> baked_potato.
 */
class PricingTest {
    /**
     * Held in a field so restore can stop it even when a test fails before its own stop.
     */
    private MinecraftServer server;

    @AfterEach
    void restore() {
        Main.stop(server);
        Config.GENERATE_IN_VILLAGES.set(false);
        Config.RECIPE_PRICING_ENABLED.set(true);
        Config.RECIPE_FUEL_SURCHARGE.set(1);
        Config.WHOLESALE_PRICE_PERCENT.set(70);
        Config.RETAIL_PRICE_PERCENT.set(200);
        PriceBook.setOverrides(Map.of());
    }

    private static RecipeHolder<?> recipe(String id, RecipeType<?> type, Item out, int count, Ingredient... ins) {
        // Each helper recipe is made in the default namespace with the given output count and
        // ingredients.
        return new RecipeHolder<>(Identifier.withDefaultNamespace(id), Recipe.of(type, new ItemStack(out, count), ins));
    }

    private static Ingredient[] times(int n, Item item) {
        // Arrays.fill puts the same Ingredient object in every one of the n slots.
        Ingredient[] ins = new Ingredient[n];
        Arrays.fill(ins, Ingredient.of(item));
        return ins;
    }

    private static int price(Item item) {
        return PriceBook.priceOf(new ItemStack(item));
    }

    @Test
    void startedServerPricesCataloguesFromItsRecipes() {
        // A datapack adds the pickaxe: 3 ingots (estimate 3) + 2 sticks (4) + markup 2 = 19.
        server = Main.start(Dist.CLIENT, recipe("iron_pickaxe", RecipeType.CRAFTING, Items.IRON_PICKAXE, 1,
                Ingredient.of(Items.IRON_INGOT), Ingredient.of(Items.IRON_INGOT), Ingredient.of(Items.IRON_INGOT),
                Ingredient.of(Items.STICK), Ingredient.of(Items.STICK)));
        String key = "item:minecraft:iron_pickaxe";
        // 70% of 19 is 13.3, and the catalogue shows 13.
        assertEquals(13, WholesaleCatalog.byKey(key).price()); // 70% of 19
        assertEquals(38, PlayerShopCatalog.byKey(key).price()); // 200% of 19
        Main.stop(server);

        // Without that recipe the next server's catalogues price it by durability: 4 + 250 / 120 = 6.
        server = Main.start(Dist.CLIENT);
        // 70% of 6 is 4.2, shown as 4, and 200% of 6 is 12.
        assertEquals(4, WholesaleCatalog.byKey(key).price());
        assertEquals(12, PlayerShopCatalog.byKey(key).price());
    }

    @Test
    void chainTakesCheapestChoiceAndRoundsUpPerUnit() {
        // The cheap chest has choice ingredients, and each slot is priced by its cheaper option:
        // the log at 1 rather than the stick, and planks at 3 rather than the pickaxe.
        server = Main.start(Dist.CLIENT, recipe("chest", RecipeType.CRAFTING, Items.CHEST, 1,
                times(8, Items.OAK_PLANKS)), recipe("cheap_chest", RecipeType.CRAFTING, Items.CHEST, 1,
                Ingredient.of(Items.STICK, Items.OAK_LOG), Ingredient.of(Items.IRON_PICKAXE, Items.OAK_PLANKS)));
        assertEquals(1, price(Items.OAK_LOG));
        assertEquals(3, price(Items.OAK_PLANKS)); // (1 + 2 * 4) / 4 = 2.25 -> 3
        assertEquals(4, price(Items.STICK)); // (3 + 3 + 2 * 4) / 4 = 3.5 -> 4
        assertEquals(6, price(Items.CHEST)); // cheaper of 8 planks (26) and log + planks (1 + 3 + 2)
    }

    @Test
    void cookingAddsFuelCyclesDoNotRaiseAndPricesClamp() {
        // Every cooked recipe gets a fuel surcharge of 5.
        Config.RECIPE_FUEL_SURCHARGE.set(5);
        server = Main.start(Dist.CLIENT,
                recipe("iron_ingot_from_stone", RecipeType.BLASTING, Items.IRON_INGOT, 1, Ingredient.of(Items.STONE)),
                recipe("iron_block", RecipeType.CRAFTING, Items.IRON_BLOCK, 1, times(9, Items.IRON_INGOT)),
                recipe("iron_ingot_from_block", RecipeType.CRAFTING, Items.IRON_INGOT, 9, Ingredient.of(Items.IRON_BLOCK)),
                recipe("book", RecipeType.CRAFTING, Items.BOOK, 1, Ingredient.of(Items.PAPER)),
                recipe("paper", RecipeType.CRAFTING, Items.PAPER, 1, Ingredient.of(Items.BOOK)));
        assertEquals(8, price(Items.BAKED_POTATO)); // potato 1 + markup 2 + fuel 5
        assertEquals(10, price(Items.IRON_INGOT)); // stone 3 + 2 + 5; back from the block would be 13
        assertEquals(64, price(Items.IRON_BLOCK)); // 9 * 10 + 2 = 92, clamped
        assertEquals(11, price(Items.BREAD)); // crafting: 3 * 3 + 2, no fuel
        // Book and paper only make each other, so neither gets a recipe price and both keep the
        // estimate of 3.
        assertEquals(List.of(3, 3), List.of(price(Items.BOOK), price(Items.PAPER))); // a closed cycle: estimates
    }

    @Test
    void recipesThatCannotBeResolvedAreSkipped() {
        // A recipe whose isSpecial returns true, registered below under the book's id.
        Recipe<Object> special = new Recipe<>() {
            @Override public RecipeType<?> getType() { return RecipeType.CRAFTING; }
            @Override public PlacementInfo placementInfo() { return new PlacementInfo(List.of(Ingredient.of(Items.STICK))); }
            @Override public ItemStack result() { return new ItemStack(Items.BOOK); }
            @Override public boolean isSpecial() { return true; }
        };
        server = Main.start(Dist.CLIENT,
                recipe("flower_pot", RecipeType.CRAFTING, Items.FLOWER_POT, 1, Ingredient.of(Items.STICK), Ingredient.of(Items.AIR)),
                recipe("lantern", RecipeType.CRAFTING, Items.LANTERN, 1),
                new RecipeHolder<>(Identifier.withDefaultNamespace("book"), special));
        // Each keeps its estimate (3) instead of a price from part of a recipe, markup alone, or a special recipe.
        assertEquals(List.of(3, 3, 3), List.of(price(Items.FLOWER_POT), price(Items.LANTERN), price(Items.BOOK)));
    }

    @Test
    void priceBookOrderEstimatesAndBuyBack() {
        server = Main.start(Dist.CLIENT);
        // The override of 500 for wheat is clamped down to 64, and 0 for sugar is raised to 1.
        PriceBook.setOverrides(Map.of(BuiltInRegistries.ITEM.getKey(Items.WHEAT), 500,
                BuiltInRegistries.ITEM.getKey(Items.SUGAR), 0));
        assertEquals(64, price(Items.WHEAT));
        assertEquals(1, price(Items.SUGAR));
        PriceBook.setOverrides(Map.of());
        // The table's estimates win over the curated defaults: food 1 + nutrition / 3, durability 4 + max / 120,
        // logs 1, unstackable 12, the rest 3.
        assertEquals(List.of(2, 7, 1, 12, 3),
                List.of(price(Items.CARROT), price(Items.BOW), price(Items.OAK_LOG), price(Items.CAKE), price(Items.WHEAT)));
        Main.stop(server);

        Config.RECIPE_PRICING_ENABLED.set(false);
        Config.WHOLESALE_PRICE_PERCENT.set(10);
        Config.RETAIL_PRICE_PERCENT.set(100);
        server = Main.start(Dist.CLIENT);
        assertTrue(RecipePriceTable.available());
        // With recipe pricing off, the table still reports available but has no recipe price for
        // the stick.
        assertNull(RecipePriceTable.priceOf(BuiltInRegistries.ITEM.getKey(Items.STICK)));
        assertEquals(8, price(Items.CAKE)); // curated default
        assertEquals(3, price(Items.STICK)); // estimate
        ItemStack stick = new ItemStack(Items.STICK);
        ItemStack bread = new ItemStack(Items.BREAD); // default 1
        // At 10%, the stick's price of 3 gives 0.3, yet buy-back is 1, and at 100% retail it is 3.
        assertEquals(List.of(1, 3), List.of(PriceBook.buyBackPriceOf(stick), PriceBook.retailPriceOf(stick)));
        assertEquals(List.of(1, 2), List.of(PriceBook.buyBackPriceOf(bread), PriceBook.retailPriceOf(bread)));
    }

    @Test
    void villagePoolsGetShopsOnlyWhenEnabled() {
        server = Main.start(Dist.CLIENT);
        var pools = server.registryAccess().lookupOrThrow(Registries.TEMPLATE_POOL);
        // With generation off, every template pool on this server is empty.
        pools.forEach(pool -> assertEquals(List.of(), pool.templates));
        Main.stop(server);

        Config.GENERATE_IN_VILLAGES.set(true);
        server = Main.start(Dist.CLIENT);
        // With generation on, each of the five biomes' houses pool holds exactly one rigid
        // supermarket element for that biome.
        for (String biome : new String[]{"plains", "desert", "savanna", "snowy", "taiga"}) {
            StructureTemplatePool pool = server.registryAccess().lookupOrThrow(Registries.TEMPLATE_POOL)
                    .getValue(Identifier.withDefaultNamespace("village/" + biome + "/houses"));
            assertEquals(List.of(new StructurePoolElement(AlvoDex.MOD_ID + ":village/supermarket_" + biome,
                    StructureTemplatePool.Projection.RIGID)), pool.templates);
        }
    }
}
