package com.alvodex.economy;

import com.alvodex.Config;
import com.alvodex.AlvoDex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.context.ContextKeySet;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

/**
 * Derives prices FROM the recipe graph instead of fixed per-item tables.
 *
 * <p>Algorithm: seed the items no recipe makes with their estimate and every other item's price
 * with "infinity", then repeatedly relax
 * the directed graph {@code ingredient -> output} (up to 32 passes or until
 * nothing changes):
 *
 * <pre>
 * d[output] = min over recipes R producing that output of
 *    ceil(( Σ min-priced input over R.ingredients
 *           + markup * outCount + fuelSurcharge(cooking) ) / outCount)
 * </pre>
 *
 * <p>Items still unpriced afterwards fall back to {@link PriceBook#estimate}.
 * If anything throws (an exotic recipe type, a heavy mod), we log and leave the
 * table empty — the build can never crash the server.
 */
public final class RecipePriceTable {

    /** Sentinel for items that have no derived price yet. */
    private static final int INF = Integer.MAX_VALUE;

    /** id(item) -> derived price; null until first build. Empty/absent => fallback. */
    private static Map<Identifier, Integer> serverPrices;

    private RecipePriceTable() {}

    /**
     * True once build has run, even when it stored an empty map after disabling or failure.
     */
    public static boolean available() {
        return serverPrices != null;
    }

    /** Derived price for an item, or null if not in the table (caller should fall back). */
    public static Integer priceOf(Identifier id) {
        // Null both before the first build and for ids absent from the table.
        return serverPrices == null ? null : serverPrices.get(id);
    }

    /**
     * (Re)build the table from the server's recipe manager. On failure, leaves
     * the table empty so callers fall back to {@link PriceBook#estimate} —
     * never throws into the caller.
     */
    public static void build(MinecraftServer server) {
        // Stores an empty map rather than null, so available() reports true and every lookup falls
        // through to PriceBook.
        if (!Config.RECIPE_PRICING_ENABLED.get()) {
            serverPrices = Map.of();
            AlvoDex.LOGGER.info("Supermarket Life: recipe pricing disabled by config");
            return;
        }
        try {
            buildOrThrow(server);
        } catch (Throwable t) {
            AlvoDex.LOGGER.error(
                    "Supermarket Life: recipe price table failed to build, using fallback prices", t);
            serverPrices = Map.of();
        }
    }

    private static void buildOrThrow(MinecraftServer server) {
        // The currently-registered recipes form the graph's edge set.
        Collection<RecipeHolder<?>> recipes =
                server.getRecipeManager().getRecipes();

        // d[item] = minimal price to craft/cook one unit of that item.
        // Unpriced (INF) items are skipped during propagation; leftovers fall
        // back to PriceBook after the relaxation.
        Map<Identifier, Integer> price = new HashMap<>();
        // Seed every Item with INF so the graph covers the whole registry.
        for (Item item : BuiltInRegistries.ITEM) {
            // Air gets no price, so it can never serve as a priced ingredient.
            if (item == Items.AIR) continue;
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (id != null) price.put(id, INF);
        }
        // An empty context for SlotDisplay resolution.
        ContextMap ctx = new ContextMap.Builder().create(new ContextKeySet.Builder().build());

        // Collect, once, the recipe edges we'll iterate. Skip special recipes
        // and those whose output or ingredients we can't resolve. Each edge gives:
        //   outputItem -> sum of min-priced inputs + fixed surcharges.
        List<Edge> edges = new ArrayList<>();
        for (RecipeHolder<?> holder : recipes) {
            Recipe<?> r = holder.value();
            if (r.isSpecial()) continue;
            ItemStack out = firstOutput(r, ctx);
            if (out == null || out.isEmpty()) continue;
            Identifier outId = BuiltInRegistries.ITEM.getKey(out.getItem());
            if (outId == null) continue;
            List<Ingredient> ings =
                    r.placementInfo().ingredients();
            // Without this check, a recipe with no ingredients would price its output at markup
            // alone.
            if (ings.isEmpty()) continue;
            // Each ingredient may have multiple item choices -> take the
            // MIN-priced choice during relaxation.
            boolean ok = true;
            List<List<Identifier>> choices = new ArrayList<>();
            for (Ingredient ing : ings) {
                // One unresolvable ingredient drops the whole recipe, rather than pricing it from
                // only some of its inputs.
                if (ing.isEmpty()) { ok = false; break; }
                List<Identifier> opts = new ArrayList<>();
                ing.items().forEach(h -> {
                    Item it = h.value();
                    if (Items.AIR.equals(it)) return;
                    Identifier iid = BuiltInRegistries.ITEM.getKey(it);
                    if (iid != null) opts.add(iid);
                });
                if (opts.isEmpty()) { ok = false; break; }
                choices.add(opts);
            }
            if (!ok) continue;
            // The fuel surcharge is added once per recipe run, not once per output unit.
            boolean cooking = r.getType() == RecipeType.SMELTING
                    || r.getType() == RecipeType.BLASTING
                    || r.getType() == RecipeType.SMOKING
                    || r.getType() == RecipeType.CAMPFIRE_COOKING;
            // outCount is at least 1, so the per-unit division below never divides by zero.
            edges.add(new Edge(outId, Math.max(1, out.getCount()), choices, cooking));
        }

        // Items no recipe makes (raw/base items) start at their estimate, so recipes have priced inputs.
        Set<Identifier> made = new HashSet<>();
        for (Edge e : edges) made.add(e.out);
        price.replaceAll((id, p) -> made.contains(id) ? p
                : PriceBook.estimate(new ItemStack(BuiltInRegistries.ITEM.getValue(id))));

        int markup = Config.RECIPE_MARKUP.get();
        int fuel = Config.RECIPE_FUEL_SURCHARGE.get();

        // Fixpoint relaxation (Bellman‑Ford-style, every "node" is one item id),
        // capped at 32 passes.
        for (int pass = 0; pass < 32; pass++) {
            boolean changed = false;
            for (Edge e : edges) {
                // Min over its ingredient choices.
                int ingCost = 0;
                for (List<Identifier> choice : e.ingredientChoices) {
                    int minOpt = INF;
                    for (Identifier opt : choice) {
                        Integer p = price.get(opt);
                        if (p != null) minOpt = Math.min(minOpt, p);
                    }
                    // An unpriced ingredient skips this edge for this pass only. A later pass can
                    // price it once its own inputs resolve.
                    if (minOpt == INF) { ingCost = -1; break; }
                    ingCost += minOpt;
                }
                if (ingCost < 0) continue;
                // Example: inputs summing to 4, outCount 4, markup 1, no cooking: total = 4 + 4 =
                // 8, which is 2 per unit.
                int total = ingCost + markup * e.outCount + (e.cooking ? fuel : 0);
                // Spread the run across outCount units.
                int perUnit = (int) Math.ceil(total / (double) e.outCount);
                Integer cur = price.get(e.out);
                // Only decreases are accepted. Cycles such as item-to-block-to-item therefore
                // cannot raise prices, and passes stop once nothing drops.
                if (cur == null || perUnit < cur) {
                    price.put(e.out, perUnit);
                    changed = true;
                }
            }
            // Stops early once a pass changes nothing; otherwise the loop ends after 32 passes.
            if (!changed) break;
        }

        // Anything still INF = not reachable through the recipe graph (inputs that
        // never resolve, e.g. a closed cycle) -> use PriceBook estimate, so
        // every item keeps a positive number.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null) continue;
            Integer p = price.get(id);
            if (p == null || p == INF) {
                // Estimated from a fresh single stack with default components.
                price.put(id, PriceBook.estimate(new ItemStack(item)));
            }
        }
        // Clamp every derived price into the allowed range.
        for (Map.Entry<Identifier, Integer> en : price.entrySet()) {
            // Clamping runs after relaxation, so intermediate prices above MAX_PRICE still feed
            // into their outputs unclamped.
            en.setValue(Math.clamp(en.getValue(), PriceBook.MIN_PRICE, PriceBook.MAX_PRICE));
        }
        // Published once, complete and immutable.
        serverPrices = Map.copyOf(price);
        AlvoDex.LOGGER.info("Supermarket Life: recipe price table built ({} items)", serverPrices.size());
    }

    /**
     * Only the result of the first display is used. This method returns EMPTY instead of throwing,
     * and EMPTY makes the caller skip the recipe.
     */
    private static ItemStack firstOutput(Recipe<?> r, ContextMap ctx) {
        try {
            List<RecipeDisplay> displays = r.display();
            if (displays.isEmpty()) return ItemStack.EMPTY;
            SlotDisplay sd = displays.get(0).result();
            ItemStack out = sd.resolveForFirstStack(ctx);
            return out == null ? ItemStack.EMPTY : out;
        } catch (RuntimeException ex) {
            return ItemStack.EMPTY;
        }
    }

    /** One recipe edge: a single output item and its ingredient choices. */
    private record Edge(Identifier out, int outCount, List<List<Identifier>> ingredientChoices, boolean cooking) {}
}
