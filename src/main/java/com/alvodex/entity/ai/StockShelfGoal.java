package com.alvodex.entity.ai;

import com.alvodex.block.entity.ShelfBlockEntity;
import com.alvodex.block.entity.StockroomCrateBlockEntity;
import com.alvodex.registry.PoiTypesSL;
import com.alvodex.registry.ProfessionsSL;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/** Stock-room trip: a villager with the Stocker profession pulls a crate's merchandise,
 *  carries it to one of its shop's shelves and stocks it. Needs stock stored in a crate. */
public class StockShelfGoal extends Goal {
    private static final int SEARCH_RADIUS = 24;
    private static final int INTERVAL = 120;
    private static final int BATCH = 8;
    private static final double SPEED = 0.55;
    /**
     * ARRIVE is in blocks and compared squared (9). GIVE_UP counts tick() calls per leg. RETRY
     * counts canUse() calls.
     */
    private static final int ARRIVE = 3, GIVE_UP = 240, RETRY = 20;
    /** Wage interval, counted down in canUse() evaluations — owed wages accrue against the shop. */
    private static final int WAGE_PERIOD = 24_000;

    private final VillagerEntityMCA villager;
    private int cooldown = reducedTickDelay(INTERVAL);
    /**
     * Starting at zero means the first completed trip owes wages immediately.
     */
    private int wageCd = 0;
    private BlockPos cratePos, shelfPos;
    private ItemStack carried = ItemStack.EMPTY;
    private int stage = 0, pathTicks = 0; // 0 → crate, 1 → shelf, 2 → done

    public StockShelfGoal(VillagerEntityMCA villager) {
        this.villager = villager;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // This is decremented before the cooldown gate, so the trip cooldown does not pause the
        // wage clock.
        if (wageCd > 0) wageCd--; // wage clock ticks once per AI evaluation
        if (cooldown > 0) { cooldown--; return false; }
        if (!villager.isAlive() || villager.level().isClientSide()) return false;
        if (villager.getProfession() != ProfessionsSL.STOCKER) return false;
        ServerLevel level = (ServerLevel) villager.level();

        if (!Workstations.isWorkHours(level)) return false; // duty hours
        Optional<BlockPos> crate = findCrateWithStock();
        // No stocked crate nearby — look further via the stockroom POI.
        if (crate.isEmpty()) crate = findCrateRemote();
        // RETRY is used raw, not through reducedTickDelay like INTERVAL.
        if (crate.isEmpty()) { cooldown = RETRY; return false; }
        var be = villager.level().getBlockEntity(crate.get());
        if (!(be instanceof StockroomCrateBlockEntity c) || c.countStock() <= 0) {
            cooldown = RETRY; return false; // nothing to stock yet
        }

        ItemStack carry = c.sampleMerchandise();
        if (carry.isEmpty()) { cooldown = RETRY; return false; }
        // Only run the trip if somewhere in the shop can actually take this item.
        Optional<BlockPos> shelf = findShelfFor(carry);
        if (shelf.isEmpty()) { cooldown = RETRY; return false; }
        // Positions are set only when both a crate and a shelf have been found.
        cratePos = crate.get();
        shelfPos = shelf.get();
        return true;
    }

    @Override
    public void start() {
        carried = ItemStack.EMPTY;
        stage = 0;
        pathTicks = 0;
    }

    @Override
    public boolean canContinueToUse() {
        return stage < 2 && cratePos != null && shelfPos != null
                && villager.isAlive() && !villager.level().isClientSide();
    }

    @Override
    public void tick() {
        ServerLevel level = (ServerLevel) villager.level();
        // There is no return after the batch is taken, so stage 1 starts walking in the same tick.
        if (stage == 0) { // walk to crate, take a batch
            if (!arrived(cratePos)) {
                moveTo(cratePos);
                if (++pathTicks > GIVE_UP) stage = 2;
                return;
            }
            // The reset gives the shelf leg its own GIVE_UP budget of 240 tick calls.
            pathTicks = 0;
            var be = level.getBlockEntity(cratePos);
            if (!(be instanceof StockroomCrateBlockEntity c) || c.countStock() <= 0) { stage = 2; return; }
            carried = c.takeMerchandise(BATCH);
            if (carried.isEmpty()) { stage = 2; return; }
            stage = 1;
        }
        if (stage == 1) { // walk to shelf, stock what fits
            if (!arrived(shelfPos)) {
                moveTo(shelfPos);
                if (++pathTicks > GIVE_UP) { // unreachable → put it back, or drop what the crate can't take
                    ItemStack back = returnToCrate(carried);
                    if (!back.isEmpty())
                        level.addFreshEntity(new ItemEntity(level, villager.getX(),
                                villager.getY(), villager.getZ(), back));
                    stage = 2;
                }
                return;
            }
            pathTicks = 0;
            var be = level.getBlockEntity(shelfPos);
            // Leftover starts as the whole load, so if the shelf block entity is gone, everything
            // goes to rebalancing.
            ItemStack leftover = carried.copy();
            if (be instanceof ShelfBlockEntity shelf && !(shelf instanceof StockroomCrateBlockEntity)) {
                leftover = shelf.stock(carried); // home shelf preferred (findShelfFor verified it accepts)
            }
            // Full home shelf is fine — rebalance: place on any shelf that still takes the item.
            if (!leftover.isEmpty()) {
                Optional<BlockPos> alt = findShelfFor(leftover);
                if (alt.isPresent()) {
                    var altBe = level.getBlockEntity(alt.get());
                    if (altBe instanceof ShelfBlockEntity altShelf
                            && !(altShelf instanceof StockroomCrateBlockEntity)) {
                        ItemStack rem = altShelf.stock(leftover);
                        if (!rem.isEmpty()) {
                            ItemStack back = returnToCrate(rem);
                            if (!back.isEmpty())
                                level.addFreshEntity(new ItemEntity(level, villager.getX(),
                                        villager.getY(), villager.getZ(), back));
                        }
                        leftover = rem;
                    }
                }
                // With no other shelf for it: back to the crate, or onto the floor if the crate is
                // full too (what the other shelf could not take went back above).
                if (alt.isEmpty()) {
                    ItemStack back = returnToCrate(leftover);
                    if (!back.isEmpty())
                        level.addFreshEntity(new ItemEntity(level, villager.getX(),
                                villager.getY(), villager.getZ(), back));
                }
            }
            // Payroll: wages are owed against the employer at most once per WAGE_PERIOD, and
            // the placed items are recorded into the shop's stock ledger.
            int placed = carried.getCount() - leftover.getCount();
            // Wages and the stock record apply only to trips that reach the shelf and only for a
            // villager with an employer.
            SupermarketManager.get(level)
                    .employerOf(level, villager.getUUID())
                    .ifPresent(shop -> {
                        if (wageCd <= 0) {
                            // The wage owed is at least 1, even when dailyWage is zero or
                            // negative.
                            shop.oweWages(Math.max(1, shop.dailyWage()));
                            wageCd = WAGE_PERIOD;
                        }
                        if (placed > 0) {
                            // The item's registry key string is the ledger key.
                            String key = BuiltInRegistries.ITEM.getKey(carried.getItem()).toString();
                            shop.addStockRecord(level.getGameTime(), key, placed,
                                    villager.getName().getString());
                        }
                    });
            // Stage 2 ends the goal through canContinueToUse().
            stage = 2;
        }
    }

    @Override
    public void stop() {
        // Every trip, finished or abandoned, is followed by a full INTERVAL cooldown.
        cooldown = reducedTickDelay(INTERVAL);
        // Stopped on the shelf leg: the load goes back to the crate, or onto the floor.
        if (stage == 1) {
            ItemStack back = returnToCrate(carried);
            if (!back.isEmpty())
                villager.level().addFreshEntity(new ItemEntity(villager.level(), villager.getX(),
                        villager.getY(), villager.getZ(), back));
        }
        carried = ItemStack.EMPTY;
        cratePos = shelfPos = null;
        stage = 0;
        pathTicks = 0;
    }

    private boolean arrived(BlockPos pos) {
        return villager.blockPosition().distSqr(pos) <= ARRIVE * ARRIVE;
    }

    private void moveTo(BlockPos pos) {
        villager.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, SPEED);
    }

    private ItemStack returnToCrate(ItemStack stack) {
        // With no crate, the whole stack is returned for the caller to place elsewhere.
        if (cratePos == null) return stack;
        var be = villager.level().getBlockEntity(cratePos);
        if (be instanceof StockroomCrateBlockEntity c) return c.stock(stack);
        return stack;
    }

    private Optional<BlockPos> findCrateWithStock() {
        return nearest(pos -> {
            var be = villager.level().getBlockEntity(pos);
            return be instanceof StockroomCrateBlockEntity c && c.countStock() > 0;
        });
    }

    /** Closest stocked crate found through the stockroom POI within 96 blocks. */
    private Optional<BlockPos> findCrateRemote() {
        ServerLevel level = (ServerLevel) villager.level();
        // Only the single closest stockroom POI within 96 blocks is checked, with any occupancy.
        // If that crate is empty, the result is empty.
        return level.getPoiManager()
                .findClosest(PoiTypesSL.IS_STOCKROOM, villager.blockPosition(),
                        96, PoiManager.Occupancy.ANY)
                .filter(pos -> {
                    var be = level.getBlockEntity(pos);
                    return be instanceof StockroomCrateBlockEntity c && c.countStock() > 0;
                });
    }

    /** Shelf that can actually accept {@code carry} — verified before the trip so we never haul
     *  dead weight. Prefers the employer's registered shelves; falls back to a local scan. */
    private Optional<BlockPos> findShelfFor(ItemStack carry) {
        Set<BlockPos> known = shelfPositions();
        if (known != null) {
            BlockPos center = villager.blockPosition();
            // Rank: same-item-with-room (keep shelves homogeneous) → empty shelf → any other
            // shelf that still accepts the item.
            BlockPos bestSame = null, bestEmpty = null, bestSpare = null;
            double sameDist = Double.MAX_VALUE, emptyDist = Double.MAX_VALUE, spareDist = Double.MAX_VALUE;
            for (BlockPos pos : known) {
                if (!villager.level().isLoaded(pos)) continue; // never force chunk loads from goals
                var be = villager.level().getBlockEntity(pos);
                if (!(be instanceof ShelfBlockEntity shelf) || be instanceof StockroomCrateBlockEntity) continue;
                if (!shelf.canAccept(carry)) continue;
                double d = pos.distSqr(center);
                // Ranking: a shelf already holding the same item beats an empty shelf, which beats
                // any other shelf that accepts the item. Within each rank, the nearest wins.
                if (shelf.hasSameItem(carry)) { if (d < sameDist) { sameDist = d; bestSame = pos.immutable(); } }
                else if (shelf.isEmptyShelf()) { if (d < emptyDist) { emptyDist = d; bestEmpty = pos.immutable(); } }
                else if (d < spareDist) { spareDist = d; bestSpare = pos.immutable(); }
            }
            if (bestSame != null) return Optional.of(bestSame);
            if (bestEmpty != null) return Optional.of(bestEmpty);
            // No same-item room and no empty shelf anywhere in this shop — a spare shelf takes it.
            return Optional.ofNullable(bestSpare);
        }
        return nearest(pos -> {
            var be = villager.level().getBlockEntity(pos);
            return be instanceof ShelfBlockEntity s && !(be instanceof StockroomCrateBlockEntity)
                    && s.canAccept(carry);
        });
    }

    /** The employing shop's designated shelf inventory if non-empty, else null (caller falls back to
     *  a scan). */
    private @Nullable Set<BlockPos> shelfPositions() {
        ServerLevel level = (ServerLevel) villager.level();
        Optional<Supermarket> employer = SupermarketManager.get(level).employerOf(level, villager.getUUID());
        // A shop with no registered shelves is treated like having no employer, and the caller
        // falls back to a scan.
        if (employer.isPresent() && !employer.get().shelves().isEmpty())
            return employer.get().shelves();
        return null;
    }

    private Optional<BlockPos> nearest(Predicate<BlockPos> match) {
        BlockPos center = villager.blockPosition();
        // Scans a 49 x 9 x 49 box of 21609 positions without the isLoaded check that the
        // registered-shelf path uses.
        BlockPos min = center.offset(-SEARCH_RADIUS, -4, -SEARCH_RADIUS);
        BlockPos max = center.offset(SEARCH_RADIUS, 4, SEARCH_RADIUS);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!match.test(pos)) continue;
            double d = pos.distSqr(center);
            if (d < bestDist) { bestDist = d; best = pos.immutable(); }
        }
        return Optional.ofNullable(best);
    }
}
