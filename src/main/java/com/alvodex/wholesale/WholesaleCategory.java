/*
 * Sorts items into wholesale categories by substring-matching the lowercase registry path against
 * ordered fragment lists. classify() tests the lists in a fixed priority and the first hit wins,
 * so an item that matches several lists lands in the earliest one. Unmatched block items become
 * BUILDING and everything else becomes INGREDIENTS. Each constant carries a short key that is
 * stored in entries and used to build translation keys.
 */
package com.alvodex.wholesale;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

/**
 * 批发分类：按物品 id 优先级从上往下匹配分入；标签走翻译键。
 */
public enum WholesaleCategory {
    BUILDING("building"), DECORATION("decoration"), NATURE("nature"),
    REDSTONE("redstone"), TRANSPORT("transport"), TOOLS("tools"),
    COMBAT("combat"), FOOD("food"), INGREDIENTS("ingredients");

    /** “全部”伪分类（不入库）。 */
    public static final String ALL = "all";

    /**
     * Short id stored in WholesaleEntry.category, looked up by byKey and appended to translation
     * keys.
     */
    private final String key;

    WholesaleCategory(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    public String langKey() {
        // e.g. FOOD gives "alvodex.wholesale.cat.food".
        return "alvodex.wholesale.cat." + key;
    }

    /**
     * Uses the same prefix as langKey but accepts any string, so the ALL pseudo-category gets
     * "alvodex.wholesale.cat.all" without an enum constant.
     */
    public static String langKeyOf(String key) {
        return "alvodex.wholesale.cat." + key;
    }

    /**
     * Linear scan over the constants. Returns null for any unknown key, including ALL.
     */
    public static WholesaleCategory byKey(String key) {
        for (WholesaleCategory c : values()) {
            if (c.key.equals(key)) {
                return c;
            }
        }
        return null;
    }

    /**
     * 按注册路径片段依优先级匹配；都不中时方块归建筑，其余归材料。
     */
    public static WholesaleCategory classify(Item item) {
        // A missing id yields an empty path, which matches no fragment and falls through to the
        // BlockItem test.
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        String path = id == null ? "" : id.getPath().toLowerCase(Locale.ROOT);

        // Transport is tested first, so "tnt_minecart" becomes TRANSPORT even though "tnt" is a
        // combat fragment.
        if (matches(path, TRANSPORT_IDS)) {
            return TRANSPORT;
        }
        // Tested before FOOD, so "splash_potion" is COMBAT rather than matching FOOD's "potion".
        if (matches(path, COMBAT_IDS)) {
            return COMBAT;
        }
        if (matches(path, FOOD_IDS)) {
            return FOOD;
        }
        // e.g. "iron_pickaxe" misses every earlier list and hits "pickaxe" here.
        if (matches(path, TOOLS_IDS)) {
            return TOOLS;
        }
        if (matches(path, REDSTONE_IDS)) {
            return REDSTONE;
        }
        // Without this step, "flower_pot" would reach NATURE through "flower" and "moss_carpet"
        // through "moss".
        if (matches(path, DECORATION_FIRST_IDS)) {
            return DECORATION;
        }
        // 自然类先于通用装饰类匹配
        if (matches(path, NATURE_IDS)) {
            return NATURE;
        }
        if (matches(path, DECORATION_IDS)) {
            return DECORATION;
        }
        // Fallback for blocks: "stone" matches none of the lists above, so it becomes BUILDING.
        if (item instanceof BlockItem) {
            return BUILDING;
        }
        // Non-block items end up in INGREDIENTS whether or not a fragment here matches.
        if (matches(path, INGREDIENT_IDS)) {
            return INGREDIENTS;
        }
        return INGREDIENTS;
    }

    /** 分类的 key。 */
    public static String classifyKey(Item item) {
        return classify(item).key();
    }

    /**
     * Plain substring test, so a fragment also matches inside a longer word anywhere in the path.
     */
    private static boolean matches(String path, String[] fragments) {
        for (String fragment : fragments) {
            if (path.contains(fragment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each list is consulted only after every list tested before it in classify() has missed.
     */
    private static final String[] TRANSPORT_IDS = {
            "rail", "minecart", "boat", "raft", "saddle", "elytra",
            "horse_armor", "on_a_stick"};

    private static final String[] COMBAT_IDS = {
            "sword", "bow", "arrow", "trident", "shield", "mace", "tnt",
            "helmet", "chestplate", "leggings", "boots", "turtle_helmet",
            "wolf_armor", "totem_of_undying", "splash_potion", "lingering_potion",
            "firework_rocket", "ominous_bottle"};

    private static final String[] FOOD_IDS = {
            "apple", "bread", "cookie", "cake", "pie", "stew", "soup",
            "porkchop", "beef", "steak", "chicken", "mutton", "rabbit", "cod",
            "salmon", "tropical_fish", "pufferfish", "potato", "carrot", "beetroot",
            "melon_slice", "dried_kelp", "honey_bottle", "milk_bucket", "spider_eye", "rotten_flesh",
            "chorus_fruit", "glow_berries", "sweet_berries",
            "potion", "sugar"};

    private static final String[] TOOLS_IDS = {
            "pickaxe", "axe", "shovel", "hoe", "shears", "flint_and_steel",
            "fishing_rod", "bucket", "compass", "clock", "spyglass", "brush",
            "lead", "name_tag", "map", "goat_horn", "bundle", "shulker_box",
            "chest", "barrel", "furnace", "smoker", "crafting_table", "anvil",
            "enchanting_table", "brewing_stand", "cauldron", "grindstone", "smithing_table",
            "stonecutter", "loom", "cartography_table", "fletching_table", "composter",
            "bell", "campfire", "respawn_anchor", "lodestone", "jukebox", "bookshelf",
            "beacon", "conduit", "crafter"};

    /**
     * Reached only after the tool fragments, so a redstone block path that contains a tool
     * fragment is classed as TOOLS.
     */
    private static final String[] REDSTONE_IDS = {
            "redstone", "repeater", "comparator", "piston", "observer", "dispenser",
            "dropper", "hopper", "lever", "button", "pressure_plate", "tripwire", "daylight_detector",
            "target", "note_block", "lectern", "sculk_sensor", "lightning_rod", "copper_bulb", "sculk_shrieker"};

    /** 先于自然类匹配：flower_pot 不算 flower，moss_carpet 不算 moss。 */
    private static final String[] DECORATION_FIRST_IDS = {
            "flower_pot", "banner_pattern", "moss_carpet"};

    /** 自然类，先于通用装饰类匹配。 */
    private static final String[] NATURE_IDS = {
            "sapling", "leaves", "log", "wood", "stem", "hyphae",
            "flower", "tulip", "orchid", "dandelion", "poppy", "allium",
            "bluet", "daisy", "cornflower", "lily",
            "rose_bush", "peony", "lilac",
            "grass", "fern", "vine", "moss", "mushroom", "coral",
            "kelp", "seagrass", "sand", "gravel", "dirt", "podzol",
            "mycelium", "clay_ball", "snow", "ice", "ore",
            "raw_", "seeds", "bamboo", "cactus", "sugar_cane",
            "pumpkin", "melon", "wheat", "egg",
            "azalea", "dripleaf", "roots",
            "nylium", "fungus", "sponge", "turtle_", "amethyst", "sniffer",
            "torchflower", "pitcher", "cocoa", "nether_wart",
            "sculk", "spore_blossom"};

    /**
     * Generic decoration is tested after NATURE, so a path holding any nature fragment never
     * reaches this list.
     */
    private static final String[] DECORATION_IDS = {
            "carpet", "wool", "banner", "bed", "candle", "torch", "lantern",
            "painting", "item_frame", "glass_pane", "stained_glass", "sign", "head",
            "skull", "decorated_pot", "chain", "armor_stand", "glow_", "shulker_shell",
            "end_rod", "scaffolding", "ladder", "cobweb", "sherd", "music_disc"};

    /**
     * Consulted only for paths that miss all earlier lists and do not belong to a BlockItem.
     */
    private static final String[] INGREDIENT_IDS = {
            "ingot", "nugget", "shard", "dust", "powder", "string", "leather",
            "paper", "book", "stick", "coal", "blaze_rod", "ender_pearl",
            "eye_of_ender", "slime_ball", "gunpowder", "feather", "bone",
            "flint", "brick", "quartz", "diamond", "emerald", "lapis",
            "amethyst", "netherite", "scrap", "template", "upgrade",
            "phantom_membrane", "ghast_tear", "magma_cream", "prismarine_", "heart_of_the_sea",
            "echo_shard", "disc_fragment", "wind_charge", "breeze_rod", "resin_", "copper_"};
}
