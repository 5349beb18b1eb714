/*
 * Defines six villager professions, each tied to a workplace predicate from PoiTypesSL, a work
 * sound, and a map from villager level to trade set key, and stores them by path.
 * registerProfessions registers every profession, then marks all six as important in MCA and
 * adjusts which of them are listed as unable to trade. isSupermarketJob compares by identity, so
 * it is true only for the objects created here.
 */
package com.alvodex.registry;

import com.google.common.collect.ImmutableSet;
import com.alvodex.AlvoDex;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.conczin.mca.registry.ProfessionsMCA;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/**
 * Registry of all Supermarket Life villager professions.
 */
public interface ProfessionsSL {

    /**
     * Declared before the profession fields, which initialize top to bottom and write here through
     * register.
     */
    Map<String, VillagerProfession> PROFESSIONS = new LinkedHashMap<>();

    // Profession ResourceKeys (used by ProfessionsMCA sets)
    ResourceKey<VillagerProfession> CASHIER_KEY   = key("cashier");
    ResourceKey<VillagerProfession> STOCKER_KEY   = key("stocker");
    ResourceKey<VillagerProfession> PURCHASER_KEY = key("purchaser");
    ResourceKey<VillagerProfession> MANAGER_KEY   = key("manager");
    ResourceKey<VillagerProfession> SECURITY_KEY  = key("security");
    ResourceKey<VillagerProfession> BANKER_KEY    = key("banker");

    // Trade set keys
    ResourceKey<TradeSet> CASHIER_TRADES   = ResourceKey.create(Registries.TRADE_SET, AlvoDex.locate("cashier/level_1"));
    /**
     * Each profession that trades has keys for levels 1 to 3 only, named <profession>/level_N
     * under the mod namespace.
     */
    ResourceKey<TradeSet> CASHIER_TRADES_2 = ResourceKey.create(Registries.TRADE_SET, AlvoDex.locate("cashier/level_2"));
    ResourceKey<TradeSet> CASHIER_TRADES_3 = ResourceKey.create(Registries.TRADE_SET, AlvoDex.locate("cashier/level_3"));

    ResourceKey<TradeSet> MANAGER_TRADES   = ResourceKey.create(Registries.TRADE_SET, AlvoDex.locate("manager/level_1"));
    ResourceKey<TradeSet> MANAGER_TRADES_2 = ResourceKey.create(Registries.TRADE_SET, AlvoDex.locate("manager/level_2"));
    ResourceKey<TradeSet> MANAGER_TRADES_3 = ResourceKey.create(Registries.TRADE_SET, AlvoDex.locate("manager/level_3"));

    ResourceKey<TradeSet> PURCHASER_TRADES   = ResourceKey.create(Registries.TRADE_SET, AlvoDex.locate("purchaser/level_1"));
    ResourceKey<TradeSet> PURCHASER_TRADES_2 = ResourceKey.create(Registries.TRADE_SET, AlvoDex.locate("purchaser/level_2"));
    ResourceKey<TradeSet> PURCHASER_TRADES_3 = ResourceKey.create(Registries.TRADE_SET, AlvoDex.locate("purchaser/level_3"));

    /**
     * Maps villager level to trade set key; a level with no entry, such as 4 or 5, has no key in
     * the map.
     */
    Int2ObjectMap<ResourceKey<TradeSet>> CASHIER_TRADE_SETS = Int2ObjectMap.ofEntries(
            Int2ObjectMap.entry(1, CASHIER_TRADES),
            Int2ObjectMap.entry(2, CASHIER_TRADES_2),
            Int2ObjectMap.entry(3, CASHIER_TRADES_3)
    );
    Int2ObjectMap<ResourceKey<TradeSet>> MANAGER_TRADE_SETS = Int2ObjectMap.ofEntries(
            Int2ObjectMap.entry(1, MANAGER_TRADES),
            Int2ObjectMap.entry(2, MANAGER_TRADES_2),
            Int2ObjectMap.entry(3, MANAGER_TRADES_3)
    );
    Int2ObjectMap<ResourceKey<TradeSet>> PURCHASER_TRADE_SETS = Int2ObjectMap.ofEntries(
            Int2ObjectMap.entry(1, PURCHASER_TRADES),
            Int2ObjectMap.entry(2, PURCHASER_TRADES_2),
            Int2ObjectMap.entry(3, PURCHASER_TRADES_3)
    );
    /**
     * Shared empty map for the professions with no trade sets at any level: stocker, security and
     * banker.
     */
    Int2ObjectMap<ResourceKey<TradeSet>> NO_TRADES = Int2ObjectMap.ofEntries();

    /**
     * Cashier and security share the checkout predicate, and stocker and purchaser share the
     * stockroom one, each used for both the held and the acquirable job site. A checkout counter
     * allows two claims, a stockroom crate one.
     */
    VillagerProfession CASHIER = register("cashier", PoiTypesSL.IS_CHECKOUT, PoiTypesSL.IS_CHECKOUT, SoundEvents.VILLAGER_WORK_LIBRARIAN, CASHIER_TRADE_SETS);
    VillagerProfession STOCKER = register("stocker", PoiTypesSL.IS_STOCKROOM, PoiTypesSL.IS_STOCKROOM, SoundEvents.VILLAGER_WORK_MASON, NO_TRADES);
    VillagerProfession PURCHASER = register("purchaser", PoiTypesSL.IS_STOCKROOM, PoiTypesSL.IS_STOCKROOM, SoundEvents.VILLAGER_WORK_FLETCHER, PURCHASER_TRADE_SETS);
    VillagerProfession MANAGER = register("manager", PoiTypesSL.IS_PROCUREMENT, PoiTypesSL.IS_PROCUREMENT, SoundEvents.VILLAGER_WORK_CARTOGRAPHER, MANAGER_TRADE_SETS);
    VillagerProfession SECURITY = register("security", PoiTypesSL.IS_CHECKOUT, PoiTypesSL.IS_CHECKOUT, SoundEvents.VILLAGER_WORK_ARMORER, NO_TRADES);
    VillagerProfession BANKER = register("banker", PoiTypesSL.IS_BANK, PoiTypesSL.IS_BANK, SoundEvents.VILLAGER_WORK_LIBRARIAN, NO_TRADES);

    /**
     * Creates a VillagerProfession ResourceKey from a path.
     */
    static ResourceKey<VillagerProfession> key(String path) {
        // Built from the same locate(path) as the registered identifier, so these keys name the
        // registered professions inside the MCA sets.
        return ResourceKey.create(Registries.VILLAGER_PROFESSION, AlvoDex.locate(path));
    }

    static VillagerProfession register(String path,
                                        Predicate<Holder<PoiType>> heldJobSite,
                                        Predicate<Holder<PoiType>> acquirableJobSite,
                                        @Nullable SoundEvent workSound) {
        return register(path, heldJobSite, acquirableJobSite,
                ImmutableSet.of(), ImmutableSet.of(), workSound, NO_TRADES);
    }

    static VillagerProfession register(String path,
                                        Predicate<Holder<PoiType>> heldJobSite,
                                        Predicate<Holder<PoiType>> acquirableJobSite,
                                        @Nullable SoundEvent workSound,
                                        Int2ObjectMap<ResourceKey<TradeSet>> tradeSets) {
        // Fills in empty requested-item and secondary-workplace sets.
        return register(path, heldJobSite, acquirableJobSite,
                ImmutableSet.of(), ImmutableSet.of(), workSound, tradeSets);
    }

    static VillagerProfession register(String path,
                                        Predicate<Holder<PoiType>> heldJobSite,
                                        Predicate<Holder<PoiType>> acquirableJobSite,
                                        ImmutableSet<Item> requestedItems,
                                        ImmutableSet<Block> secondaryPoi,
                                        @Nullable SoundEvent workSound,
                                        Int2ObjectMap<ResourceKey<TradeSet>> tradeSets) {
        // The display name is a translation key of the form entity.<namespace>.villager.<path>, so
        // "cashier" yields entity.<namespace>.villager.cashier, with the namespace taken from the
        // identifier.
        Identifier id = AlvoDex.locate(path);
        VillagerProfession prof = new VillagerProfession(
                Component.translatable("entity." + id.getNamespace() + ".villager." + id.getPath()),
                heldJobSite, acquirableJobSite,
                requestedItems, secondaryPoi,
                workSound, tradeSets
        );
        // Put replaces any earlier profession under the same path, so only the last one with a
        // given path reaches registration.
        PROFESSIONS.put(path, prof);
        return prof;
    }

    /**
     * Check if a profession belongs to AlvoDex.
     */
    static boolean isSupermarketJob(@Nullable VillagerProfession prof) {
        // Compares references against the six fields; null, or any other profession object, gives
        // false.
        return prof == CASHIER || prof == STOCKER || prof == PURCHASER
                || prof == MANAGER || prof == SECURITY || prof == BANKER;
    }

    static void registerProfessions(AlvoDex.RegisterHelper<VillagerProfession> helper) {
        // Every profession is registered first, then the MCA sets are updated with keys built from
        // the same paths.
        PROFESSIONS.forEach((path, t) -> helper.register(AlvoDex.locate(path), t));

        // Register all supermarket professions as "important" in MCA
        ProfessionsMCA.IS_IMPORTANT.add(CASHIER_KEY);
        ProfessionsMCA.IS_IMPORTANT.add(STOCKER_KEY);
        ProfessionsMCA.IS_IMPORTANT.add(PURCHASER_KEY);
        ProfessionsMCA.IS_IMPORTANT.add(MANAGER_KEY);
        ProfessionsMCA.IS_IMPORTANT.add(SECURITY_KEY);
        ProfessionsMCA.IS_IMPORTANT.add(BANKER_KEY);

        // Security/Banker cannot trade
        ProfessionsMCA.CAN_NOT_TRADE.add(SECURITY_KEY);
        // Their empty trade maps agree with being listed in CAN_NOT_TRADE.
        ProfessionsMCA.CAN_NOT_TRADE.add(BANKER_KEY);
        // Cashier/Purchaser/Manager can trade
        ProfessionsMCA.CAN_NOT_TRADE.remove(CASHIER_KEY);
        ProfessionsMCA.CAN_NOT_TRADE.remove(PURCHASER_KEY);
        // Stocker also has no trade sets, yet it is neither added to nor removed from
        // CAN_NOT_TRADE here.
        ProfessionsMCA.CAN_NOT_TRADE.remove(MANAGER_KEY);
    }
}
