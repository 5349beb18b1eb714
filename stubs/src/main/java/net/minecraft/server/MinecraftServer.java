// Stand-in for Minecraft: the game server with its levels, players, registries and recipes.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final RecipeManager recipeManager = new RecipeManager();
    private final RegistryAccess registryAccess;

    public MinecraftServer() {
        this(Map.of());
    }

    /** A server on a world read back from {@link #save()}. */
    public MinecraftServer(Map<?, ?> saved) {
        Bootstrap.bootStrap();
        Map<?, ?> overworld = saved.get("overworld") instanceof Map<?, ?> m ? m : Map.of();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, overworld));
        // Data-driven content of a fresh world: the village house pools and a few vanilla recipes.
        MappedRegistry<StructureTemplatePool> pools = new MappedRegistry<>(Registries.TEMPLATE_POOL);
        for (String biome : new String[]{"plains", "desert", "savanna", "snowy", "taiga"}) {
            pools.register(ResourceKey.create(Registries.TEMPLATE_POOL,
                    Identifier.withDefaultNamespace("village/" + biome + "/houses")), new StructureTemplatePool());
        }
        registryAccess = new RegistryAccess(Map.<ResourceKey<?>, Registry<?>>of(Registries.TEMPLATE_POOL, pools));
        // Minecraft loads recipes from data packs; this server starts with only these four recipes
        // plus any passed to Main.start.
        recipe("oak_planks", RecipeType.CRAFTING, new ItemStack(Items.OAK_PLANKS, 4), Ingredient.of(Items.OAK_LOG));
        recipe("stick", RecipeType.CRAFTING, new ItemStack(Items.STICK, 4), Ingredient.of(Items.OAK_PLANKS), Ingredient.of(Items.OAK_PLANKS));
        recipe("bread", RecipeType.CRAFTING, new ItemStack(Items.BREAD), Ingredient.of(Items.WHEAT), Ingredient.of(Items.WHEAT), Ingredient.of(Items.WHEAT));
        recipe("baked_potato", RecipeType.SMELTING, new ItemStack(Items.BAKED_POTATO), Ingredient.of(Items.POTATO));
        overworld().loadEntities(overworld);
    }

    /** The world as plain data: every level with its blocks, block entities, entities and saved data. */
    public Map<String, Object> save() {
        return Map.of("overworld", overworld().save());
    }

    private void recipe(String name, RecipeType<?> type, ItemStack result, Ingredient... ingredients) {
        recipeManager.add(new RecipeHolder<>(Identifier.withDefaultNamespace(name), Recipe.of(type, result, ingredients)));
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** Ticks every level once (the host posts the tick events around it). */
    public void tickChildren() {
        // Unlike Minecraft's tickChildren, which also ticks connections and the player list, this
        // ticks only the levels; Main.tick ticks player connections afterwards.
        for (ServerLevel level : levels.values()) level.tick();
    }
}
