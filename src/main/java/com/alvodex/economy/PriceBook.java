package com.alvodex.economy;

import com.alvodex.Config;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Default price table keyed by item registry id. Unlisted items fall back to
 * a category heuristic so every shelved item has SOME buy/sell value.
 *
 * Server owners can override prices via {@link #setOverrides}.
 */
public final class PriceBook {

    /**
     * Every value priceOf returns lies in this range. Retail is raised to at least buy-back plus
     * one, so it can exceed MAX_PRICE.
     */
    public static final int MIN_PRICE = 1;
    public static final int MAX_PRICE = 64;

    private static final Map<Identifier, Integer> DEFAULTS = new HashMap<>();
    private static Map<Identifier, Integer> overrides = Map.of();

    private PriceBook() {}

    private static void put(Item item, int price) {
        DEFAULTS.put(BuiltInRegistries.ITEM.getKey(item), price);
    }

    // Curated defaults. Keep this list small — a category fallback covers the
    // rest.
    static {
        // Staples & crops
        put(Items.BREAD, 1);
        put(Items.WHEAT, 1);
        put(Items.POTATO, 1);
        put(Items.CARROT, 1);
        put(Items.BEETROOT, 1);
        put(Items.APPLE, 2);
        put(Items.SWEET_BERRIES, 1);
        put(Items.EGG, 1);
        put(Items.MILK_BUCKET, 4);
        put(Items.SUGAR, 1);
        put(Items.COOKIE, 1);
        put(Items.PUMPKIN_PIE, 3);
        put(Items.CAKE, 8);
        // Cooked food
        put(Items.BAKED_POTATO, 2);
        put(Items.COOKED_BEEF, 4);
        put(Items.COOKED_PORKCHOP, 4);
        put(Items.COOKED_CHICKEN, 3);
        put(Items.COOKED_MUTTON, 3);
        put(Items.COOKED_RABBIT, 3);
        put(Items.COOKED_COD, 3);
        put(Items.COOKED_SALMON, 3);
        put(Items.GOLDEN_CARROT, 6);
        put(Items.GOLDEN_APPLE, 24);
        put(Items.HONEY_BOTTLE, 3);
        // Soups (stew/soup)
        put(Items.MUSHROOM_STEW, 3);
        put(Items.RABBIT_STEW, 5);
        put(Items.BEETROOT_SOUP, 3);
        put(Items.SUSPICIOUS_STEW, 4);
        // Lighting — cheap staples
        put(Items.TORCH, 1);
        put(Items.LANTERN, 3);
        put(Items.CANDLE, 2);
        // Gear & dry goods
        put(Items.BUCKET, 5);
        put(Items.GLASS_BOTTLE, 1);
        put(Items.FLINT_AND_STEEL, 4);
        put(Items.SHEARS, 5);
        put(Items.PAPER, 1);
        put(Items.BOOK, 3);
        put(Items.STRING, 1);
        put(Items.LEATHER, 3);
        put(Items.CHEST, 3);
        Items.BED.forEach(bed -> put(bed, 8));
        put(Items.TORCHFLOWER_SEEDS, 6);
        // Tools & weapons
        put(Items.IRON_INGOT, 6);
        put(Items.IRON_PICKAXE, 14);
        put(Items.IRON_AXE, 14);
        put(Items.IRON_SHOVEL, 8);
        put(Items.IRON_HOE, 8);
        put(Items.IRON_SWORD, 12);
        put(Items.BOW, 10);
        put(Items.ARROW, 1);
        put(Items.SHIELD, 12);
        // Valuables and misc
        put(Items.DIAMOND, 40);
        put(Items.GOLD_INGOT, 10);
        put(Items.ENDER_PEARL, 16);
        put(Items.EXPERIENCE_BOTTLE, 12);
        put(Items.CAKE, 8);
        put(Items.FLOWER_POT, 2);
    }

    /** Install server-owner overrides, replacing any prior set. */
    public static void setOverrides(Map<Identifier, Integer> newOverrides) {
        // Map.copyOf rejects null keys and values with a NullPointerException. Later changes to
        // the caller's map do not reach the table.
        overrides = Map.copyOf(newOverrides);
    }

    /**
     * The built-in default table (independent of owner overrides), so a fresh
     * config can be seeded with every curated price.
     */
    public static Map<Identifier, Integer> defaults() {
        // Immutable snapshot, so callers cannot change the built-in table through it.
        return Map.copyOf(DEFAULTS);
    }

    /**
     * Base price for one unit of this stack. Priority: owner override →
     * recipe-derived table → curated DEFAULTS → category fallback.
     */
    public static int priceOf(ItemStack stack) {
        // Empty stacks get the floor price instead of a lookup of the air item.
        if (stack.isEmpty()) return MIN_PRICE;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Integer override = overrides.get(id);
        // Overrides are clamped as well, so an owner value of 0 or 500 becomes 1 or 64.
        if (override != null) return clamp(override);
        // Owner overrides sit above the auto-derived recipe table, which in
        // turn sits above the curated defaults.
        Integer recipe = RecipePriceTable.priceOf(id);
        // A built recipe table holds an entry for every registry item except air. Defaults and
        // estimate are therefore reached only before a build, or when the table is empty because
        // pricing was disabled or the build failed.
        if (recipe != null) return clamp(recipe);
        Integer preset = DEFAULTS.get(id);
        if (preset != null) return clamp(preset);
        return clamp(estimate(stack));
    }

    /**
     * Amount a shopper PAYS TO BUY one unit — the shelf tag price. This is the
     * retail percentage of the base value, and always above the wholesale
     * buy-back price, so a paid sell is never below the buy-back rate (no
     * arbitrage).
     */
    public static int retailPriceOf(ItemStack stack) {
        int cost = buyBackPriceOf(stack);
        // Math.round rounds half up. Example: base 1 at 50% wholesale gives buy-back 1. At 100%
        // retail that is also 1, so the floor below raises it to 2 and retail stays strictly above
        // buy-back.
        int retail = (int) Math.round(priceOf(stack) * Config.RETAIL_PRICE_PERCENT.get() / 100.0);
        return Math.max(retail, cost + 1);
    }

    /**
     * Amount paid TO THE SELLER when selling one unit. This is the wholesale
     * buy-back rate — a fraction of the base value ({@link #priceOf}) so a sell
     * is never worth more than a shopper would pay for the same unit. It is
     * deliberately NOT the retail price.
     */
    public static int buyBackPriceOf(ItemStack stack) {
        // Example: base 3 at 50% gives round(1.5) = 2. The MIN_PRICE floor means a sell always
        // pays at least 1.
        int base = (int) Math.round(priceOf(stack) * Config.WHOLESALE_PRICE_PERCENT.get() / 100.0);
        return Math.max(MIN_PRICE, base);
    }

    /** Coarse fallback for items with no opinion. */
    static int estimate(ItemStack stack) {
        // Checks run in order and the first match wins, so a damageable food is priced as food.
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null) {
            // Integer division: nutrition 8 gives 1 + 2 = 3, and nutrition 2 gives 1.
            return 1 + food.nutrition() / 3;
        }
        if (stack.isDamageableItem()) {
            // Example: max damage 250 gives 4 + 2 = 6, and 1561 gives 4 + 13 = 17.
            return 4 + stack.getMaxDamage() / 120;
        }
        if (stack.is(ItemTags.PLANKS) || stack.is(ItemTags.LOGS)) {
            return 1;
        }
        if (stack.getMaxStackSize() == 1) {
            // Non-stackable items with no durability and no food.
            return 12;
        }
        return 3;
    }

    private static int clamp(int price) {
        return Math.clamp(price, MIN_PRICE, MAX_PRICE);
    }
}
