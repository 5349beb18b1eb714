package com.alvodex.entity.ai;

import com.alvodex.Config;
import com.alvodex.block.entity.ShelfBlockEntity;
import com.alvodex.block.entity.StockroomCrateBlockEntity;
import com.alvodex.economy.PriceBook;
import com.alvodex.economy.VillagerPurse;
import com.alvodex.registry.ProfessionsSL;
import com.alvodex.wholesale.WholesaleCategory;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import java.util.EnumSet;
import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Villager customers walking past. Idle townsfolk occasionally walk to a near shelf
 *  and buy from it, paying the shop. */
public class ShoppingGoal extends Goal {
    /**
     * WALK serves both as a radius in blocks and as the retry delay after no shelf is found.
     * ARRIVE is in blocks and is compared squared (9). GIVE_UP counts tick() calls, and INTERVAL
     * is in ticks before reducedTickDelay.
     */
    private static final int WALK = 40, ARRIVE = 3, GIVE_UP = 600, INTERVAL = 200;
    /** A shopper buys up to this many things per trip. */
    private static final int BUYS_PER_TRIP = 2;
    private static final double SPEED = 0.7;

    /** The needs customers rotate through — with many shoppers, every category has takers.
     *  A shelf matching no shopper's need still gets picked as a fallback. */
    private static final WholesaleCategory[] DEMAND_POOL = {
        WholesaleCategory.FOOD, WholesaleCategory.TOOLS, WholesaleCategory.BUILDING,
        WholesaleCategory.DECORATION, WholesaleCategory.COMBAT, WholesaleCategory.REDSTONE,
        WholesaleCategory.TRANSPORT, WholesaleCategory.NATURE,
    };

    private final VillagerEntityMCA villager;
    /**
     * The cooldown starts nonzero, so a new shopper waits a full interval before its first roll.
     * It counts down once per canUse() call.
     */
    private int cooldown = reducedTickDelay(INTERVAL);
    /** This shopper's footfall value from the last pass-by roll. Above 1.0 it shortens the
     *  interval until the next pass-by; otherwise the base INTERVAL is used. Set by canUse(). */
    private float lastPassTraffic = 1f;
    private BlockPos targetShelf;
    private int pathTicks;
    private boolean done;
    /** This shopper's standing need — derived from the villager's UUID once and held. */
    private WholesaleCategory demand;

    public ShoppingGoal(VillagerEntityMCA villager) {
        this.villager = villager;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (cooldown > 0) { cooldown--; return false; }
        if (!villager.isAlive() || villager.level().isClientSide()) return false;
        if (villager.isBaby()) return false;

        VillagerProfession prof = villager.getProfession();
        // Shop staff never shop.
        if (prof == ProfessionsSL.CASHIER || prof == ProfessionsSL.STOCKER
                || prof == ProfessionsSL.MANAGER) return false;

        ServerLevel level = (ServerLevel) villager.level();
        // A shopper only drifts into a shop that has a working till.
        if (SupermarketManager.findTill(level, villager.blockPosition()).isEmpty()) return false;

        // Does this shopper walk in? The nearest shop's reputation earns extra footfall
        // plus an ad lift; otherwise the door rolls the dice.
        // Read here so start() can pace the next pass-by off the same number.
        var shop = SupermarketManager.get(level).nearest(level, villager.blockPosition());
        float passTraffic = 1f;
        if (shop.isPresent()) {
            var s = shop.get();
            long now = level.getGameTime();
            float base = Config.TRAFFIC_BASE_FOOTFALL.get().floatValue();
            // Worked example: base 0.4 at reputation 50 gives repShare 0.6 * 0.5 = 0.3, and an
            // active ad of 0.2 brings passTraffic to 0.9. At reputation 100, base plus repShare is
            // exactly 1.0 before any ad.
            float repShare = (1f - base) * (s.reputation() / 100f);
            float ad = s.isAdActive(now) ? Config.TRAFFIC_AD_BOOST.get().floatValue() : 0f;
            passTraffic = base + repShare + ad;
            // The roll is capped at 1.0, so traffic of 1.0 or more always walks in, while the full
            // value still paces start(). A failed roll waits a full interval before the next roll.
            // With no nearest shop there is no roll and traffic stays 1.0.
            if (level.getRandom().nextFloat() > Math.min(1f, passTraffic)) {
                cooldown = reducedTickDelay(INTERVAL); return false;
            }
        }
        // The traffic value is stored only after the roll has passed.
        this.lastPassTraffic = passTraffic;

        // Keep the target chosen across canUse() calls; drop it once it is no longer valid.
        if (targetShelf == null) {
            Optional<BlockPos> found = findStockedShelf(level);
            // No shelf found: wait WALK ticks before searching again.
            if (found.isEmpty()) { cooldown = reducedTickDelay(WALK); return false; }
            targetShelf = found.get();
        }
        // A kept target is re-checked on every call. If it is no longer valid it is cleared, and
        // the next call searches again.
        if (!validTarget(level, targetShelf)) { targetShelf = null; return false; }
        return true;
    }

    @Override
    public void start() {
        // Busy shops have shoppers arrive more often (the interval shrinks with traffic
        // above 1.0). The random extra delay keeps same-traffic shops from phase-locking.
        float t = this.lastPassTraffic;
        // Worked example: traffic 2.0 gives 200 / 2 = 100, plus a random 0..199, for 100..299
        // before reducedTickDelay. At traffic 1.0 or below the range is 200..399.
        int baseDelay = t > 1f ? (int) (INTERVAL / t) : INTERVAL;
        // The cooldown is set when the trip starts, so it runs the same whether the trip later
        // succeeds or gives up.
        cooldown = reducedTickDelay(baseDelay + villager.level().getRandom().nextInt(INTERVAL));
        pathTicks = 0;
        done = false;
    }

    @Override
    public boolean canContinueToUse() {
        return !done && targetShelf != null;
    }

    @Override
    public void tick() {
        ServerLevel level = (ServerLevel) villager.level();
        var be = level.getBlockEntity(targetShelf);
        // The trip ends if the shelf is gone, is a crate, or has been emptied on the way.
        if (!(be instanceof ShelfBlockEntity shelf) || be instanceof StockroomCrateBlockEntity
                || shelf.countStock() <= 0) { done = true; return; }

        if (arrived(targetShelf)) {
            // A shopper fills their basket — buys up to BUYS_PER_TRIP items from the shelf
            // in one trip, stopping as soon as a purchase fails.
            for (int b = 0; b < BUYS_PER_TRIP; b++) {
                // The block entity is looked up again on every buy because a purchase can empty
                // the shelf or change its slots. The loop stops at the first failure or once stock
                // runs out.
                var cur = level.getBlockEntity(targetShelf);
                if (!(cur instanceof ShelfBlockEntity curShelf) || cur instanceof StockroomCrateBlockEntity
                        || curShelf.countStock() <= 0 || !purchase(level, curShelf, targetShelf)) break;
            }
            done = true;
            return;
        }
        moveTo(targetShelf);
        if (++pathTicks > GIVE_UP) done = true;
    }

    @Override
    public void stop() {
        // Clearing the target makes the next canUse() search from scratch instead of reusing a
        // finished shelf.
        targetShelf = null;
        pathTicks = 0;
        done = false;
    }

    private boolean arrived(BlockPos pos) {
        return villager.blockPosition().distSqr(pos) <= ARRIVE * ARRIVE;
    }

    private void moveTo(BlockPos pos) {
        // Adding 0.5 to X and Z aims at the centre of the block.
        villager.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, SPEED);
    }

    private boolean validTarget(ServerLevel level, BlockPos pos) {
        // WALK is 40 blocks; closerThan is strict, so exactly 40 is out of range.
        if (!pos.closerThan(villager.blockPosition(), WALK)) return false;
        var be = level.getBlockEntity(pos);
        // Crates are excluded so shoppers never buy from stock-room storage.
        return be instanceof ShelfBlockEntity shelf
                && !(be instanceof StockroomCrateBlockEntity) && shelf.countStock() > 0;
    }

    /** Find a stocked shelf for THIS shopper's demand category; fall back to any stocked shelf
     *  if their need isn't represented (so the customer still walks, just less purposefully). */
    private Optional<BlockPos> findStockedShelf(ServerLevel level) {
        BlockPos here = villager.blockPosition();
        // Prefer a shelf of the shopper's demand category.
        Optional<BlockPos> preferred = nearestShelf(level, here, true);
        if (preferred.isPresent()) return preferred;
        // Fall back: any stocked shelf in the shop.
        Optional<BlockPos> any = nearestShelf(level, here, false);
        if (any.isPresent()) return any;
        // Last, a local scan around the shopper (covers shelves not registered with the shop).
        return localScan(level);
    }

    private Optional<BlockPos> nearestShelf(ServerLevel level, BlockPos here, boolean demandOnly) {
        Optional<Supermarket> shop = SupermarketManager.get(level).nearest(level, here);
        if (shop.isEmpty()) return Optional.empty();
        BlockPos best = null; double bestDist = Double.MAX_VALUE;
        for (BlockPos p : shop.get().shelves()) {
            if (!p.closerThan(here, WALK)) continue;
            var be = level.getBlockEntity(p);
            if (!(be instanceof ShelfBlockEntity shelf)
                    || be instanceof StockroomCrateBlockEntity) continue;
            if (shelf.countStock() <= 0) continue;
            if (demandOnly && !shelfMatchesDemand(shelf, demand())) continue;
            double d = p.distSqr(here);
            if (d < bestDist) { bestDist = d; best = p; }
        }
        return best == null ? Optional.empty() : Optional.of(best.immutable());
    }

    private Optional<BlockPos> localScan(ServerLevel level) {
        BlockPos center = villager.blockPosition();
        // Scans a 33 x 9 x 33 box of 9801 positions. Its farthest corner is about 23 blocks away,
        // which stays inside the WALK radius that validTarget checks later.
        BlockPos min = center.offset(-16, -4, -16);
        BlockPos max = center.offset(16, 4, 16);
        BlockPos preferred = null, fallback = null;
        double prefDist = Double.MAX_VALUE, fallDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            var be = level.getBlockEntity(pos);
            if (!(be instanceof ShelfBlockEntity shelf)
                    || be instanceof StockroomCrateBlockEntity) continue;
            if (shelf.countStock() <= 0) continue;
            double d = pos.distSqr(center);
            // A single pass tracks both the nearest stocked shelf and the nearest shelf matching
            // the demand. A match always wins, even when it is farther away.
            if (d < fallDist) { fallDist = d; fallback = pos.immutable(); }
            if (shelfMatchesDemand(shelf, demand()) && d < prefDist) {
                prefDist = d; preferred = pos.immutable();
            }
        }
        return preferred != null ? Optional.of(preferred) : Optional.ofNullable(fallback);
    }

    /** Buy one item from the shelf (slot chosen by this shopper's demand): shopper pays, the
     *  nearest till is credited and the shelf loses the item.
     *  True only when the purchase completed — the trip loop uses this to decide whether to
     *  buy again. */
    private boolean purchase(ServerLevel level, ShelfBlockEntity shelf, BlockPos shelfPos) {
        // The slot falls back to the first occupied slot when nothing matches the demand. A
        // negative value means the shelf has no occupied slot.
        int slot = slotOfDemand(shelf, demand());
        if (slot < 0) return false;
        ItemStack sample = shelf.getItem(slot).copy();
        if (sample.isEmpty()) return false;
        int price = PriceBook.priceOf(sample);
        if (price <= 0) return false;

        // Make sure the shopper can pay (villagers often have no purse → top them up so they
        // participate; the goods still transfer, so the economy never stalls).
        if (VillagerPurse.balance(villager) < price)
            VillagerPurse.deposit(villager, price - VillagerPurse.balance(villager) + 2);
        VillagerPurse.withdraw(villager, price);

        ItemStack bought = shelf.removeItem(slot, 1);
        // If the shelf gives nothing back, the price is refunded and the buy counts as failed,
        // which ends the basket loop.
        if (bought.isEmpty()) { VillagerPurse.deposit(villager, price); return false; }
        villager.getInventory().addItem(bought);
        // The till nearest the shelf is credited, not the till nearest the shopper.
        SupermarketManager.payIntoNearestTill(level, shelfPos, bought, price, villager.getUUID());
        return true;
    }

    /** The category this shopper is in the market for, drawn once and held. */
    private WholesaleCategory demand() {
        if (demand == null)
            demand = DEMAND_POOL[Math.floorMod(villager.getUUID().hashCode(), DEMAND_POOL.length)];
        return demand;
    }

    /** True if the shelf currently stocks at least one item of {@code want}. */
    private static boolean shelfMatchesDemand(ShelfBlockEntity shelf, WholesaleCategory want) {
        for (ItemStack s : shelf.getRenderItems())
            if (!s.isEmpty() && WholesaleCategory.classify(s.getItem()) == want) return true;
        return false;
    }

    /** A slot whose item is in {@code want}; falls back to any occupied slot. */
    private static int slotOfDemand(ShelfBlockEntity shelf, WholesaleCategory want) {
        for (int i = 0; i < shelf.getContainerSize(); i++) {
            ItemStack s = shelf.getItem(i);
            if (!s.isEmpty() && WholesaleCategory.classify(s.getItem()) == want) return i;
        }
        return shelf.firstOccupiedSlot();
    }
}
