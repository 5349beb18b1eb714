package com.alvodex;

import com.alvodex.economy.RecipePriceTable;
import com.alvodex.playershop.PlayerShopCatalog;
import com.alvodex.registry.AttachmentsSL;
import com.alvodex.registry.BlockEntityTypesSL;
import com.alvodex.registry.BlocksSL;
import com.alvodex.registry.DataComponentsSL;
import com.alvodex.registry.ItemsSL;
import com.alvodex.registry.MenusSL;
import com.alvodex.registry.PoiTypesSL;
import com.alvodex.registry.ProfessionsSL;
import com.alvodex.wholesale.WholesaleCatalog;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * NeoForge entry point. Replays all content registration onto the vanilla/NeoForge registry
 * events in dependency order, and opens the shared creative tab.
 */
@Mod(AlvoDex.MOD_ID)
@EventBusSubscriber(modid = AlvoDex.MOD_ID)
public final class AlvoDexNeoForge {

    /**
     * Icon and item list are lambdas, so ItemsSL is read only when the tab is shown, after
     * registration has run.
     */
    private static final CreativeModeTab TAB = CreativeModeTab.builder()
            .title(Component.translatable("itemGroup." + AlvoDex.MOD_ID))
            .icon(() -> new ItemStack(ItemsSL.CHECKOUT_COUNTER))
            .displayItems((parameters, output) -> ItemsSL.ITEMS.values().forEach(output::accept))
            .build();

    public AlvoDexNeoForge() {
        AlvoDex.LOGGER.info("Supermarket Life is opening up shop.");
        // Register the server config.
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.SERVER, Config.SPEC);
    }

    /**
     * When enabled by config, inject supermarket structure pieces into the vanilla village
     * house pools of the five village biomes by mutating the template pools directly.
     */
    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Runs before any chunk generates, so the added pieces are in the pools before the first
        // village is built.
        if (Config.GENERATE_IN_VILLAGES.get()) {
            injectSupermarketsIntoVillages(event.getServer());
        } else {
            AlvoDex.LOGGER.info("Supermarket Life: village generation disabled by config - player-owned shops only.");
        }
    }

    private static final String[] VILLAGE_BIOMES = {"plains", "desert", "savanna", "snowy", "taiga"};

    private static void injectSupermarketsIntoVillages(MinecraftServer server) {
        Registry<StructureTemplatePool> pools =
                server.registryAccess().lookupOrThrow(Registries.TEMPLATE_POOL);

        // A biome whose house pool is absent is skipped silently through ifPresent.
        for (String biome : VILLAGE_BIOMES) {
            Identifier poolId = Identifier.fromNamespaceAndPath(
                    "minecraft", "village/" + biome + "/houses");
            ResourceKey<StructureTemplatePool> key =
                    ResourceKey.create(Registries.TEMPLATE_POOL, poolId);
            pools.getOptional(key).ifPresent(pool -> {
                // The template id follows the biome name, e.g.
                // alvodex:village/supermarket_plains; RIGID places the piece as built
                // rather than bending it to the terrain.
                StructurePoolElement element =
                    StructurePoolElement.single(
                            AlvoDex.MOD_ID + ":village/supermarket_" + biome)
                            .apply(StructureTemplatePool.Projection.RIGID);
                // Adds a single entry to the pool's list, which appends the piece to the house
                // choices for that biome.
                pool.templates.add(element);
                AlvoDex.LOGGER.info(
                        "Supermarket Life: registered {} shop in {}", biome, poolId);
            });
        }
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // Dependency order: blocks -> data components -> attachments -> items -> ... -> professions.
        replay(event, Registries.BLOCK, BlocksSL::registerBlocks);
        // Each event.register lambda runs only when the event's registry matches the given key, so
        // one handler serves every registry.
        replay(event, Registries.DATA_COMPONENT_TYPE, DataComponentsSL::registerComponents);
        replay(event, NeoForgeRegistries.Keys.ATTACHMENT_TYPES, AttachmentsSL::registerAttachments);
        replay(event, Registries.ITEM, ItemsSL::registerItems);
        replay(event, Registries.BLOCK_ENTITY_TYPE, BlockEntityTypesSL::registerBlockEntityTypes);
        replay(event, Registries.MENU, MenusSL::registerMenuTypes);
        replay(event, Registries.POINT_OF_INTEREST_TYPE, PoiTypesSL::registerPoiTypes);
        replay(event, Registries.VILLAGER_PROFESSION, ProfessionsSL::registerProfessions);
        // Registered directly rather than through replay, since the tab is a ready-built object,
        // not a per-registry callback.
        event.register(Registries.CREATIVE_MODE_TAB,
                helper -> helper.register(AlvoDex.locate("general"), TAB));
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Remember the server, build the recipe-derived price table and drop the cached catalogs.
        MinecraftServer server = event.getServer();
        // Stored first, so code run during the table build can already reach the server through
        // getServer.
        AlvoDex.setServer(server);
        RecipePriceTable.build(server);
        // Cleared after the table is rebuilt, so neither catalog keeps entries from before this
        // server start.
        WholesaleCatalog.invalidate();
        PlayerShopCatalog.invalidate();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Cleared so getServer returns null between sessions, for example after leaving a
        // singleplayer world.
        AlvoDex.setServer(null);
    }

    /**
     * Bridge a per-registry callback onto the generic {@link RegisterEvent}, handing out the
     * loader-agnostic {@link AlvoDex.RegisterHelper} adapted via a method reference.
     */
    private static <T> void replay(RegisterEvent event, ResourceKey<Registry<T>> registry,
                                   Consumer<AlvoDex.RegisterHelper<T>> content) {
        // Each call forwards the id and value straight to the event's helper.
        event.register(registry, helper -> content.accept(helper::register));
    }
}
