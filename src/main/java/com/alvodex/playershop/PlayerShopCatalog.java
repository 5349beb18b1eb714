package com.alvodex.playershop;

import com.alvodex.economy.PriceBook;
import com.alvodex.wholesale.WholesaleCategory;
import com.alvodex.wholesale.WholesaleEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The player-shop catalogue: one entry for every sellable item in the registry, priced at its retail
 * price. Built lazily on first use and cached until {@link #invalidate()} is called.
 */
public final class PlayerShopCatalog {

    /**
     * Both caches are built together in build() and cleared together in invalidate(); all access
     * goes through synchronized methods.
     */
    private static List<WholesaleEntry> cachedEntries;
    private static Map<String, WholesaleEntry> cachedByKey;

    private PlayerShopCatalog() {
    }

    /** Drops the cached catalogue so the next lookup rebuilds it. */
    public static synchronized void invalidate() {
        cachedEntries = null;
        cachedByKey = null;
    }

    /** Every sellable item at its retail price, cheapest first within its category. */
    public static synchronized List<WholesaleEntry> entries() {
        // The first caller builds the list; later callers share the same immutable copy until
        // invalidate().
        if (cachedEntries == null) {
            build();
        }
        return cachedEntries;
    }

    /** The entry with the given key, or {@code null} if there is none. */
    public static synchronized WholesaleEntry byKey(String key) {
        // Either cache being null means neither is built, because build() and invalidate() always
        // set them in pairs.
        if (cachedByKey == null) {
            build();
        }
        return cachedByKey.get(key);
    }

    private static void build() {
        List<WholesaleEntry> out = new ArrayList<>();
        // Scans the live item registry, so modded items are included as long as they pass
        // isSellable.
        for (Item item : BuiltInRegistries.ITEM) {
            if (!isSellable(item)) {
                continue;
            }
            // Keys look like "item:" followed by the full id, e.g. "item:minecraft:stone".
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null) {
                continue;
            }
            int price = PriceBook.retailPriceOf(new ItemStack(item));
            out.add(new WholesaleEntry(WholesaleEntry.ITEM_PREFIX + id, "", WholesaleCategory.classifyKey(item), price));
        }
        // Sorts by category, then price, then key. The key tie-break keeps the order stable for
        // items at the same price.
        out.sort(Comparator.comparing(WholesaleEntry::category)
                .thenComparingInt(WholesaleEntry::price)
                .thenComparing(WholesaleEntry::key));
        // LinkedHashMap keeps the sorted order, and keys are unique because registry ids are.
        Map<String, WholesaleEntry> byKey = new LinkedHashMap<>();
        for (WholesaleEntry entry : out) {
            byKey.put(entry.key(), entry);
        }
        // An immutable copy means callers cannot alter the shared cache.
        cachedEntries = List.copyOf(out);
        cachedByKey = byKey;
    }

    /** Items that are never offered for sale. */
    private static final Set<Item> BLOCKED = Set.of(
            Items.AIR,
            Items.BARRIER,
            Items.COMMAND_BLOCK,
            Items.CHAIN_COMMAND_BLOCK,
            Items.REPEATING_COMMAND_BLOCK,
            Items.COMMAND_BLOCK_MINECART,
            Items.STRUCTURE_BLOCK,
            Items.STRUCTURE_VOID,
            Items.JIGSAW,
            Items.DEBUG_STICK,
            Items.LIGHT,
            Items.BEDROCK,
            Items.END_PORTAL_FRAME,
            Items.SPAWNER,
            Items.BUDDING_AMETHYST,
            Items.REINFORCED_DEEPSLATE,
            Items.KNOWLEDGE_BOOK,
            Items.PETRIFIED_OAK_SLAB,
            Items.EMERALD);

    /**
     * Matched as substrings of the id path, e.g. "zombie_spawn_egg" contains "spawn_egg" and is
     * excluded. "vault" also excludes any other path that contains it.
     */
    private static final String[] BLOCKED_FRAGMENTS =
            {"spawn_egg", "infested_", "trial_spawner", "vault"};

    /**
     * The exact-item set is checked first and the path fragments second; passing both makes an
     * item sellable.
     */
    private static boolean isSellable(Item item) {
        if (BLOCKED.contains(item)) {
            return false;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) {
            return false;
        }
        String path = id.getPath();
        for (String fragment : BLOCKED_FRAGMENTS) {
            if (path.contains(fragment)) {
                return false;
            }
        }
        return true;
    }
}
