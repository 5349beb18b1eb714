package com.alvodex.world.data;

import com.alvodex.Config;
import com.alvodex.AlvoDex;
import com.alvodex.block.CheckoutStatus;
import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.block.entity.ShelfBlockEntity;
import com.alvodex.menu.ShopMenu;
import com.alvodex.network.ShopNetworking;
import com.alvodex.network.ShopNotifyPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Periodic world management for the supermarket layer: the game-day economic
 * cycle, status/notification sweeps, and the theft threat. One server tick
 * subscriber drives them all — the daily settlement, a 2-second status pass
 * (owner pings), a 6-second theft pass, and a once-per-second menu broadcast.
 */
@EventBusSubscriber(modid = AlvoDex.MOD_ID)
public final class SettlementHandler {

    private static final long DAY_TICKS = 24000L;
    /** Status lane: every 2 seconds. */
    private static final int STATUS_PERIOD = 40;
    /** Theft lane: every 6 seconds. */
    private static final int THEFT_PERIOD = 120;

    /** Last game-day settled per dimension. */
    private static final Map<ResourceKey<Level>, Long> lastDay = new HashMap<>();
    /** Last observed status per shop, to ping only on transitions. */
    private static final Map<UUID, CheckoutStatus> lastStatus = new HashMap<>();
    /** Last stocked-shelf count per shop, to ping the EMPTYING moment once. */
    private static final Map<UUID, Integer> lastStocked = new HashMap<>();

    /**
     * One counter shared by all levels, advanced once per server tick. It is not saved, so lane
     * timing restarts with the server.
     */
    private static long tick;

    private SettlementHandler() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = AlvoDex.getServer();
        // No ticks are counted until the server reference exists.
        if (server == null) return;
        tick++;
        for (ServerLevel level : server.getAllLevels()) {
            settleDayIfNeeded(level);
            if (tick % STATUS_PERIOD == 0) sweepStatus(level);
            if (tick % THEFT_PERIOD == 0) sweepTheft(level);
        }
        // 20 ticks is one second. This runs once per server tick, not once per level.
        if (tick % 20 == 0) ShopMenu.broadcastRefresh();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Per-server state: the next server's first observations seed it afresh.
        lastDay.clear();
        lastStatus.clear();
        lastStocked.clear();
        tick = 0;
    }

    private static void settleDayIfNeeded(ServerLevel level) {
        long now = level.getGameTime();
        // Offset by 6000 ticks so the day counter rolls over at midnight.
        long day = (now + 6000L) / DAY_TICKS;
        ResourceKey<Level> key = level.dimension();
        Long seen = lastDay.get(key);
        // Only a later day settles; the same or an earlier one (unboxed, compared by value) does not.
        if (seen != null && day <= seen) return;
        lastDay.put(key, day);
        // lastDay is not saved, so a day boundary crossed before the first observation after a
        // restart is not settled.
        if (seen == null) return; // first observation seeds the counter, no settlement
        SupermarketManager manager = SupermarketManager.get(level);
        for (long packed : manager.indexedCheckouts()) {
            manager.at(level, BlockPos.of(packed)).ifPresent(s -> s.settleDay(now));
        }
        // Bank interest accrues once per overworld game day.
        if (level.dimension() == Level.OVERWORLD) AccountRegistry.get(level).settleDaily(now);
    }

    private static void sweepStatus(ServerLevel level) {
        SupermarketManager manager = SupermarketManager.get(level);
        for (long packed : manager.indexedCheckouts()) {
            BlockPos pos = BlockPos.of(packed);
            manager.at(level, pos).ifPresent(shop -> {
                CheckoutStatus status = CheckoutStatus.compute(shop);
                CheckoutStatus prev = lastStatus.get(shop.id());
                // The first sweep only records the status, so a shop that is already broke at
                // startup triggers no ping.
                if (prev == null) {
                    lastStatus.put(shop.id(), status);
                } else if (prev != status) {
                    lastStatus.put(shop.id(), status);
                    if (status == CheckoutStatus.BROKE && prev != CheckoutStatus.BROKE) {
                        ShopNetworking.notifyOwner(level, shop, ShopNotifyPayload.WARN,
                                "message.alvodex.notify.broke", "", "");
                    }
                }
                // Ping once when the last stocked shelf empties.
                int stocked = countStocked(level, shop);
                Integer prevStocked = lastStocked.get(shop.id());
                // The ping fires only on a drop from some stock to none, never on the first
                // observation.
                if (prevStocked != null && prevStocked > 0 && stocked == 0) {
                    ShopNetworking.notifyOwner(level, shop, ShopNotifyPayload.EVENT,
                            "message.alvodex.notify.shelves_empty", "", "");
                }
                lastStocked.put(shop.id(), stocked);
            });
        }
    }

    private static int countStocked(ServerLevel level, Supermarket shop) {
        int n = 0;
        for (BlockPos sp : shop.shelves()) {
            if (level.getBlockEntity(sp) instanceof ShelfBlockEntity shelf && shelf.countStock() > 0) n++;
        }
        return n;
    }

    private static void sweepTheft(ServerLevel level) {
        if (!Config.THEFT_ENABLED.get()) return;
        double chance = Config.THEFT_CHANCE.get();
        int repThreshold = Config.THEFT_REP_THRESHOLD.get();
        int minSteal = Config.THEFT_MIN_STEAL.get();
        int maxSteal = Config.THEFT_MAX_STEAL.get();
        int repDrop = Config.THEFT_REP_DROP.get();
        SupermarketManager manager = SupermarketManager.get(level);
        long now = level.getGameTime();
        // Night is 13000 through 23999 plus 0 through 999 of each day.
        long t = now % DAY_TICKS;
        boolean night = t >= 13000 || t < 1000;
        for (long packed : manager.indexedCheckouts()) {
            BlockPos pos = BlockPos.of(packed);
            // Indexed positions that no longer hold a checkout are skipped.
            if (!(level.getBlockEntity(pos) instanceof CheckoutBlockEntity be)) continue;
            Supermarket shop = be.getSupermarket();
            // A shop without a cashier is at risk any time; a staffed one only at night.
            boolean noCashier = shop.headcount(ShopRole.CASHIER) < 1;
            if (!noCashier && !night) continue;
            // E.g. chance 0.1 lets about one eligible shop check in ten continue every six
            // seconds.
            if (level.getRandom().nextDouble() > chance) continue;
            if (shop.isGuarded(level)) {
                // A guarded shop foils the theft; the owner sometimes hears about it.
                if (level.getRandom().nextInt(4) == 0) {
                    ShopNetworking.notifyOwner(level, shop, ShopNotifyPayload.EVENT,
                    "message.alvodex.notify.theft_foiled", "", "");
                }
                continue;
            }
            // Pick a thief: a grumpy villager nearby.
            AABB area = new AABB(pos.getX(), pos.getY(), pos.getZ(),
                    pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1).inflate(24);
            VillagerEntityMCA thief = null;
            for (VillagerEntityMCA v : level.getEntitiesOfClass(VillagerEntityMCA.class, area)) {
                // Children and anyone employed are never chosen.
                if (v.isBaby() || manager.isEmployed(v.getUUID())) continue;
                // Cheap personality proxy: low-reputation shops and a hash band
                // of "troublemaker" villagers are thieves.
                boolean grumpy = shop.reputation() < repThreshold
                        || Math.floorMod(v.getUUID().hashCode(), 100) < 20;
                if (grumpy) { thief = v; break; }
            }
            if (thief == null) continue;
            // Steal a random stocked item from one of the shop's shelves.
            List<BlockPos> stocked = new ArrayList<>();
            for (BlockPos sp : shop.shelves()) {
                if (level.getBlockEntity(sp) instanceof ShelfBlockEntity shelf && shelf.countStock() > 0) {
                    stocked.add(sp);
                }
            }
            if (stocked.isEmpty()) continue;
            BlockPos target = stocked.get(level.getRandom().nextInt(stocked.size()));
            // Re-checked because the shelf lookup above is not carried over.
            if (!(level.getBlockEntity(target) instanceof ShelfBlockEntity shelf)) continue;
            // E.g. min 1 and max 3 give 1 + nextInt(3), so 1 to 3. If max is below min the bound
            // becomes 1 and exactly min is taken.
            int amount = minSteal + level.getRandom().nextInt(Math.max(1, maxSteal - minSteal + 1));
            ItemStack taken = shelf.takeMerchandise(amount);
            // If nothing was taken, there is no reputation loss and no ping.
            if (taken.isEmpty()) continue;
            shop.addReputation(-repDrop);
            String name = thief.getRelationships().getFamilyEntry().getName();
            // Falls back to the scoreboard name when there is no usable family name.
            if (name == null || name.isBlank()) name = thief.getScoreboardName();
            ShopNetworking.notifyOwner(level, shop, ShopNotifyPayload.EVENT,
                    "message.alvodex.notify.theft", name,
                    taken.getHoverName().getString() + "\u00d7" + taken.getCount());
        }
    }
}
