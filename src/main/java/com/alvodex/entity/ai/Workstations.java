/*
 * Finds the block where a hired villager should work, and tells whether the world clock is in
 * working hours. station picks a strategy from the shop role. Checkout-side roles ask the
 * supermarket registry for the villager's employer and use that shop's checkout. Stock and bank
 * roles search nearby points of interest of a matching type.
 */
package com.alvodex.entity.ai;

import com.alvodex.registry.PoiTypesSL;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import java.util.Optional;
import java.util.function.Predicate;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.Level;

/**
 * Resolves where employed villagers stand.
 */
public final class Workstations {
    private Workstations() {}

    /** True between day ticks 2000 and 12000. */
    public static boolean isWorkHours(Level level) {
        // Java's remainder keeps the sign of the dividend, so a negative game time gives a
        // negative t. Adding 24000 moves it into 0..23999; for example, -1000 becomes 23000, which
        // falls outside work hours.
        long t = level.getGameTime() % 24000L;
        if (t < 0L) t += 24000L;
        return t >= 2000L && t <= 12000L;
    }

    /** The role's post, or empty if none is found. */
    public static Optional<BlockPos> station(ServerLevel level, VillagerEntityMCA villager, ShopRole role) {
        return switch (role) {
            // Empty when the villager has no employer in the supermarket registry.
            case CASHIER, MANAGER, SECURITY -> SupermarketManager.get(level)
                    .employerOf(level, villager.getUUID())
                    .map(Supermarket::checkout);
            case STOCKER, PURCHASER -> nearestPoi(level, villager, PoiTypesSL.IS_STOCKROOM, 96);
            case BANKER -> nearestPoi(level, villager, PoiTypesSL.IS_BANK, 96);
        };
    }

    private static Optional<BlockPos> nearestPoi(ServerLevel level, VillagerEntityMCA villager,
                                                 Predicate<Holder<PoiType>> type, int radius) {
        // Searches within radius blocks of the villager's current position and counts occupied and
        // free POIs alike. Both callers pass 96.
        return level.getPoiManager().findClosest(type, villager.blockPosition(), radius,
                PoiManager.Occupancy.ANY);
    }
}
