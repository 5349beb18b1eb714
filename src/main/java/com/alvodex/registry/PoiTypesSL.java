/*
 * Defines workplace point-of-interest types over shop blocks, plus the predicates professions use
 * to recognise them. Each type is stored by path and registered under AlvoDex.locate(path), while
 * its key is built separately from a path string. A predicate therefore matches only if the key
 * string equals the register string, as "checkout" does in both places.
 */
package com.alvodex.registry;

import com.alvodex.AlvoDex;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface PoiTypesSL {

    Map<String, PoiType> POI_TYPES = new LinkedHashMap<>();

    // POI type keys for use with Holder.is()
    ResourceKey<PoiType> CHECKOUT_KEY    = key("checkout");
    ResourceKey<PoiType> STOCKROOM_KEY   = key("stockroom");
    ResourceKey<PoiType> PROCUREMENT_KEY = key("procurement");
    ResourceKey<PoiType> BANK_KEY        = key("bank");

    /**
     * The third argument is the ticket count: a checkout counter can be claimed by two villagers,
     * every other type by one. The last argument sets a valid range of 1 for all four.
     */
    PoiType CHECKOUT    = register("checkout",
            allStatesOf(BlocksSL.CHECKOUT_COUNTER), 2, 1);
    PoiType STOCKROOM   = register("stockroom",
            allStatesOf(BlocksSL.STOCKROOM_CRATE), 1, 1);
    PoiType PROCUREMENT = register("procurement",
            union(allStatesOf(BlocksSL.WHOLESALE_DESK), allStatesOf(BlocksSL.PLAYER_SHOP)), 1, 1);
    PoiType BANK        = register("bank",
            allStatesOf(BlocksSL.BANK_COUNTER), 1, 1);

    static ResourceKey<PoiType> key(String path) {
        return ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, AlvoDex.locate(path));
    }

    /**
     * Takes every state of the block, so the block counts as the workplace whatever its facing or
     * other property values.
     */
    static Set<BlockState> allStatesOf(Block block) {
        return block.getStateDefinition().getPossibleStates().stream().collect(Collectors.toSet());
    }

    /**
     * Copies the first set before adding, leaving both inputs unchanged; procurement then matches
     * either a wholesale desk or a player shop.
     */
    static Set<BlockState> union(Set<BlockState> a, Set<BlockState> b) {
        Set<BlockState> result = new HashSet<>(a);
        result.addAll(b);
        return result;
    }

    static PoiType register(String path, Set<BlockState> states, int maxTickets, int validRange) {
        PoiType type = new PoiType(states, maxTickets, validRange);
        POI_TYPES.put(path, type);
        return type;
    }

    // Predicates for VillagerProfession factory methods
    Predicate<Holder<PoiType>> IS_CHECKOUT    = h -> h.is(CHECKOUT_KEY);
    Predicate<Holder<PoiType>> IS_STOCKROOM   = h -> h.is(STOCKROOM_KEY);
    Predicate<Holder<PoiType>> IS_PROCUREMENT = h -> h.is(PROCUREMENT_KEY);
    Predicate<Holder<PoiType>> IS_BANK        = h -> h.is(BANK_KEY);

    static void registerPoiTypes(AlvoDex.RegisterHelper<PoiType> helper) {
        POI_TYPES.forEach((path, t) -> helper.register(AlvoDex.locate(path), t));
    }
}
