/*
 * Builds and caches the sellable-item menu from the item registry. build() filters each registered
 * item through isSellable, prices it with PriceBook.buyBackPriceOf, tags it with a category key,
 * sorts the list and indexes it by key. entries() and byKey() each run build() lazily and share
 * the two cached fields under the class lock, so after invalidate() the next call to either
 * rebuilds once.
 */
package com.alvodex.wholesale;

import com.alvodex.economy.PriceBook;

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
 * 批发目录：所有可采购物品。中文展示名靠统一支持翻译，这里无需维护。
 */
public final class WholesaleCatalog {
    private WholesaleCatalog() {
    }

    /** 缓存的菜单快照：建好后不再重算，直到 invalidate()。 */
    private static List<WholesaleEntry> cachedEntries;
    /**
     * Key-to-entry index in the same sorted order as cachedEntries. build() and invalidate()
     * always set both fields together, so either one being null means both are.
     */
    private static Map<String, WholesaleEntry> cachedByKey;

    /** 清空缓存，下次访问时重建。 */
    public static synchronized void invalidate() {
        cachedEntries = null;
        cachedByKey = null;
    }

    public static synchronized List<WholesaleEntry> entries() {
        if (cachedEntries == null) {
            build();
        }
        return cachedEntries;
    }

    public static synchronized WholesaleEntry byKey(String key) {
        if (cachedByKey == null) {
            build();
        }
        return cachedByKey.get(key);
    }

    /**
     * Labels are left empty. The sort compares category key strings, so groups come out
     * alphabetically (building, combat, decoration, ...) rather than in enum order. Within a
     * category, cheaper items come first and the item key breaks ties.
     */
    private static void build() {
        List<WholesaleEntry> out = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (!isSellable(item)) {
                continue;
            }
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null) {
                continue;
            }
            int price = PriceBook.buyBackPriceOf(new ItemStack(item));
            out.add(new WholesaleEntry(
                    WholesaleEntry.ITEM_PREFIX + id, "", WholesaleCategory.classifyKey(item), price));
        }
        out.sort(Comparator.comparing(WholesaleEntry::category)
                .thenComparingInt(WholesaleEntry::price)
                .thenComparing(WholesaleEntry::key));
        Map<String, WholesaleEntry> byKey = new LinkedHashMap<>();
        for (WholesaleEntry e : out) {
            // Registry ids are unique, so no key overwrites another here.
            byKey.put(e.key(), e);
        }
        // The published list is unmodifiable, so callers of entries() cannot alter the shared
        // snapshot.
        cachedEntries = List.copyOf(out);
        cachedByKey = byKey;
    }

    /**
     * Exact items that are never offered, checked before the path fragments.
     */
    private static final Set<Item> BLOCKED = Set.of(
            Items.AIR, Items.BARRIER, Items.COMMAND_BLOCK, Items.CHAIN_COMMAND_BLOCK,
            Items.REPEATING_COMMAND_BLOCK, Items.COMMAND_BLOCK_MINECART,
            Items.STRUCTURE_BLOCK, Items.STRUCTURE_VOID, Items.JIGSAW, Items.DEBUG_STICK,
            Items.LIGHT, Items.BEDROCK, Items.END_PORTAL_FRAME, Items.SPAWNER,
            Items.BUDDING_AMETHYST, Items.REINFORCED_DEEPSLATE,
            // 知识之书、石化橡木台阶、绿宝石也不卖。
            Items.KNOWLEDGE_BOOK, Items.PETRIFIED_OAK_SLAB, Items.EMERALD);

    /** Item 侧整体路径片段：刷怪蛋/虫蚀方块/试炼刷怪笼/宝库等一整族。 */
    private static final String[] BLOCKED_FRAGMENTS = {
            "spawn_egg", "infested_", "trial_spawner", "vault"
    };

    /**
     * Rejects items in BLOCKED, items without a registry id, and any item whose id path contains
     * one of BLOCKED_FRAGMENTS as a substring, e.g. "zombie_spawn_egg" or "infested_stone".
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
