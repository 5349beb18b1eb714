// Stand-in for Minecraft: the vanilla items the mod names, plus a few recipe and tag items.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = item("air");
    // Blocks
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS);
    public static final Item OAK_LOG = block("oak_log", Blocks.OAK_LOG);
    public static final Item IRON_BLOCK = block("iron_block", Blocks.IRON_BLOCK);
    /**
     * This and the other blocks below made with item(...) are plain items, not block items as in
     * the game, so they cannot place anything here.
     */
    public static final Item BARRIER = item("barrier");
    public static final Item BEDROCK = item("bedrock");
    public static final Item BUDDING_AMETHYST = item("budding_amethyst");
    public static final Item COMMAND_BLOCK = item("command_block");
    public static final Item CHAIN_COMMAND_BLOCK = item("chain_command_block");
    public static final Item REPEATING_COMMAND_BLOCK = item("repeating_command_block");
    public static final Item STRUCTURE_BLOCK = item("structure_block");
    public static final Item STRUCTURE_VOID = item("structure_void");
    public static final Item JIGSAW = item("jigsaw");
    public static final Item LIGHT = item("light");
    public static final Item END_PORTAL_FRAME = item("end_portal_frame");
    public static final Item SPAWNER = item("spawner");
    public static final Item ZOMBIE_SPAWN_EGG = item("zombie_spawn_egg");
    public static final Item REINFORCED_DEEPSLATE = item("reinforced_deepslate");
    public static final Item PETRIFIED_OAK_SLAB = item("petrified_oak_slab");
    public static final Item ICE = item("ice");
    public static final Item PACKED_ICE = item("packed_ice");
    public static final Item CHEST = item("chest");
    public static final Item TORCH = item("torch");
    public static final Item LANTERN = item("lantern");
    public static final Item CANDLE = item("candle");
    public static final Item FLOWER_POT = item("flower_pot");
    public static final Item CAKE = item("cake", new Item.Properties().stacksTo(1));
    public static final List<Item> BED = Stream.of("white", "orange", "magenta", "light_blue", "yellow", "lime", "pink",
            "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black")
            .map(c -> item(c + "_bed", new Item.Properties().stacksTo(1))).toList();
    // Materials
    public static final Item STICK = item("stick");
    public static final Item EMERALD = item("emerald");
    public static final Item DIAMOND = item("diamond");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item PAPER = item("paper");
    public static final Item BOOK = item("book");
    public static final Item KNOWLEDGE_BOOK = item("knowledge_book", new Item.Properties().stacksTo(1));
    public static final Item STRING = item("string");
    public static final Item LEATHER = item("leather");
    public static final Item SUGAR = item("sugar");
    public static final Item WHEAT = item("wheat");
    public static final Item ARROW = item("arrow");
    public static final Item GLASS_BOTTLE = item("glass_bottle");
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle");
    public static final Item TORCHFLOWER_SEEDS = item("torchflower_seeds");
    public static final Item EGG = item("egg", new Item.Properties().stacksTo(16));
    public static final Item SNOWBALL = item("snowball", new Item.Properties().stacksTo(16));
    public static final Item ENDER_PEARL = item("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item BUCKET = item("bucket", new Item.Properties().stacksTo(16));
    public static final Item MILK_BUCKET = item("milk_bucket", new Item.Properties().stacksTo(1));
    public static final Item DEBUG_STICK = item("debug_stick", new Item.Properties().stacksTo(1));
    public static final Item COMMAND_BLOCK_MINECART = item("command_block_minecart", new Item.Properties().stacksTo(1));
    // Tools and weapons
    public static final Item IRON_PICKAXE = tool("iron_pickaxe", 250);
    public static final Item IRON_AXE = tool("iron_axe", 250);
    public static final Item IRON_SHOVEL = tool("iron_shovel", 250);
    public static final Item IRON_HOE = tool("iron_hoe", 250);
    public static final Item IRON_SWORD = tool("iron_sword", 250);
    public static final Item BOW = tool("bow", 384);
    public static final Item SHIELD = tool("shield", 336);
    public static final Item SHEARS = tool("shears", 238);
    public static final Item FLINT_AND_STEEL = tool("flint_and_steel", 64);
    // Food
    public static final Item APPLE = food("apple", 4, 64);
    public static final Item BREAD = food("bread", 5, 64);
    public static final Item POTATO = food("potato", 1, 64);
    public static final Item BAKED_POTATO = food("baked_potato", 5, 64);
    public static final Item CARROT = food("carrot", 3, 64);
    public static final Item BEETROOT = food("beetroot", 1, 64);
    public static final Item SWEET_BERRIES = food("sweet_berries", 2, 64);
    public static final Item COOKIE = food("cookie", 2, 64);
    public static final Item PUMPKIN_PIE = food("pumpkin_pie", 8, 64);
    public static final Item COOKED_BEEF = food("cooked_beef", 8, 64);
    public static final Item COOKED_PORKCHOP = food("cooked_porkchop", 8, 64);
    public static final Item COOKED_CHICKEN = food("cooked_chicken", 6, 64);
    public static final Item COOKED_MUTTON = food("cooked_mutton", 6, 64);
    public static final Item COOKED_RABBIT = food("cooked_rabbit", 5, 64);
    public static final Item COOKED_COD = food("cooked_cod", 5, 64);
    public static final Item COOKED_SALMON = food("cooked_salmon", 6, 64);
    public static final Item GOLDEN_CARROT = food("golden_carrot", 6, 64);
    public static final Item GOLDEN_APPLE = food("golden_apple", 4, 64);
    public static final Item HONEY_BOTTLE = food("honey_bottle", 6, 16);
    public static final Item MUSHROOM_STEW = food("mushroom_stew", 6, 1);
    public static final Item RABBIT_STEW = food("rabbit_stew", 10, 1);
    public static final Item BEETROOT_SOUP = food("beetroot_soup", 6, 1);
    public static final Item SUSPICIOUS_STEW = food("suspicious_stew", 6, 1);

    static {
        // Binds one item to each tag, whereas the game's tags list every plank and every log.
        ItemTags.PLANKS.bind(OAK_PLANKS);
        ItemTags.LOGS.bind(OAK_LOG);
    }

    private Items() {
    }

    private static Item item(String name) {
        return item(name, new Item.Properties());
    }

    private static Item item(String name, Item.Properties props) {
        return register(name, Item::new, props);
    }

    private static Item block(String name, Block block) {
        return register(name, p -> new BlockItem(block, p), new Item.Properties().useBlockDescriptionPrefix());
    }

    /**
     * Gives only durability, whereas the game's tools and weapons also carry tool, attribute and
     * enchantability components.
     */
    private static Item tool(String name, int durability) {
        return item(name, new Item.Properties().durability(durability));
    }

    /**
     * Saturation is always nutrition times 0.6, so bread gets 3.0 where the game gives 6.0, and
     * the always-edible flag is always false, which the game sets for golden apples.
     */
    private static Item food(String name, int nutrition, int stack) {
        return item(name, new Item.Properties().food(new FoodProperties(nutrition, nutrition * 0.6f, false)).stacksTo(stack));
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties props) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.ITEM, id, factory.apply(props.setId(ResourceKey.create(Registries.ITEM, id))));
    }
}
