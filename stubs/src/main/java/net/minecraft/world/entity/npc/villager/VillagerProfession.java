// Stand-in for Minecraft: a villager job with its job-site POI predicates.
package net.minecraft.world.entity.npc.villager;

import com.google.common.collect.ImmutableSet;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.block.Block;

public final class VillagerProfession {
    public static final ResourceKey<VillagerProfession> NONE =
            ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace("none"));

    /**
     * Every argument is dropped here, unlike Minecraft, whose profession is a record that keeps
     * and exposes each one.
     */
    public VillagerProfession(Component name, Predicate<Holder<PoiType>> heldJobSite,
                              Predicate<Holder<PoiType>> acquirableJobSite, ImmutableSet<Item> requestedItems,
                              ImmutableSet<Block> secondaryPoi, SoundEvent workSound,
                              Int2ObjectMap<ResourceKey<TradeSet>> tradeSets) {
    }
}
