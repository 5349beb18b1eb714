package com.alvodex.entity.ai;

import com.alvodex.Config;
import com.alvodex.block.entity.ShelfBlockEntity;
import com.alvodex.block.entity.StockroomCrateBlockEntity;
import com.alvodex.network.ShopNetworking;
import com.alvodex.network.ShopNotifyPayload;
import com.alvodex.wholesale.WholesaleCatalog;
import com.alvodex.wholesale.WholesaleEntry;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Autonomous wholesale restocker.
 *
 * <p>Each cycle, {@link #chooseOrder} counts the stock on the shop's shelves
 * and its crate and picks the wholesale-listed item with the lowest remaining
 * stock, skipping anything already at the configured shelf-full stock. The
 * order is bought out of the shop's own balance (keeping the configured
 * reserve) and stocked into the crate; units that don't fit are refunded and
 * dropped at the purchaser's feet. Only delivered units count as
 * procurement cost.
 */
public class ProcureGoal extends StationGoal {

    /** Initial poll before the configured procure interval takes over. */
    private static final int FALLBACK_INTERVAL = 400;
    private static final int WAGE_PERIOD = 24_000;

    /**
     * The first poll uses the raw fallback; every later cycle uses the configured interval through
     * resetCooldown.
     */
    private int cooldown = FALLBACK_INTERVAL;
    private int wageCd = 0;

    /** Latch so the "couldn't afford" notice fires once per shortfall, not every interval. */
    private boolean warnedBroke;

    public ProcureGoal(VillagerEntityMCA villager) {
        super(villager, ShopRole.PURCHASER, 3, 0.55D);
    }

    @Override
    protected boolean extraCanUse() {
        return Config.PROCURE_ENABLED.get();
    }

    @Override
    protected void onStation(ServerLevel level, Supermarket shop) {
        if (wageCd > 0) wageCd--;
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        // Reset before any early return, so a failed cycle still waits a full interval.
        resetCooldown();

        BlockPos cratePos = station;
        if (cratePos == null) return;
        if (!(level.getBlockEntity(cratePos) instanceof StockroomCrateBlockEntity crate)) return;

        // No candidate yields an empty stack, which listing() maps to null and ends the cycle.
        ItemStack order = chooseOrder(level, shop, crate).orElse(ItemStack.EMPTY);

        WholesaleEntry listing = listing(order);
        if (listing == null || listing.price() <= 0) return;

        // Budget the delivery up front: buy as many units as the balance above
        // the reserve allows, capped by the configured batch and the item's
        // stack size.
        long spendable = shop.balance() - Config.PROCURE_RESERVE.get();
        // spendable is negative when the balance is below the reserve.
        if (spendable < listing.price()) {
            // Tell the owner once per shortfall instead of every interval.
            if (!warnedBroke) {
                warnedBroke = true;
                ShopNetworking.notifyOwner(level, shop, ShopNotifyPayload.WARN,
                        "message.alvodex.notify.procure_broke",
                        order.getHoverName().getString(), String.valueOf(listing.price()));
            }
            return;
        }
        // Re-arm the latch only after an affordable cycle, so the next shortfall notifies again.
        warnedBroke = false;
        // E.g. spendable 1000 at price 30 gives 33 affordable; with batch 16 and stack size 64,
        // count is 16 and total 480.
        int affordable = (int) Math.min(spendable / listing.price(), Integer.MAX_VALUE);
        // The delivery is a single stack, so count must not exceed the stack size.
        int count = Math.min(Math.min(affordable, Config.PROCURE_BATCH.get()), order.getMaxStackSize());
        if (count <= 0) return;

        long total = (long) listing.price() * count;
        // withdrawBalance can return less than asked for.
        long paid = shop.withdrawBalance(total);
        if (paid < total) {
            // Not enough could be withdrawn — give back whatever was taken
            // and skip this cycle.
            shop.addBalance(paid);
            return;
        }

        ItemStack delivery = order.copy();
        delivery.setCount(count);

        ItemStack remainder = crate.stock(delivery);
        if (!remainder.isEmpty()) {
            // Crate couldn't absorb the entire delivery — refund those units,
            // then drop them at the purchaser's feet.
            shop.addBalance((long) listing.price() * remainder.getCount());
            level.addFreshEntity(new ItemEntity(level, villager.getX(), villager.getY(), villager.getZ(), remainder));
        }

        int delivered = count - remainder.getCount();
        if (delivered > 0) {
            ShopNetworking.notifyOwner(level, shop, ShopNotifyPayload.INFO,
                    "message.alvodex.notify.procured",
                    delivered + "x " + order.getHoverName().getString(),
                    String.valueOf((long) listing.price() * delivered));

            // Record the real spend for the units actually delivered.
            shop.addProcurementCost((long) listing.price() * delivered);
            // Same registry-key string as used by chooseOrder, so records line up with onHand and
            // itemSales keys.
            String key = BuiltInRegistries.ITEM.getKey(order.getItem()).toString();
            shop.addProcureRecord(level.getGameTime(), key, delivered,
                    (long) listing.price() * delivered, villager.getName().getString());
        }

        // Wages only accrue on cycles that get this far; any early return above leaves the accrual
        // pending.
        if (wageCd <= 0) {
            shop.oweWages(Math.max(1, shop.dailyWage()));
            wageCd = WAGE_PERIOD;
        }
    }

    /**
     * Pick what to restock next: the wholesale-listed item with the lowest
     * total count across this shop's containers. Candidates are the items
     * currently on hand plus the keys of {@link Supermarket#itemSales};
     * items not in {@link WholesaleCatalog} are skipped. Ties go to the
     * first candidate found.
     */
    private Optional<ItemStack> chooseOrder(ServerLevel level, Supermarket shop,
            StockroomCrateBlockEntity crate) {
        // Compared against the total across all containers, not per shelf.
        int fullMark = Config.SHELF_FULL_STOCK.get();

        Map<String, Integer> onHand = new HashMap<>();
        for (ShelfBlockEntity container : allContainers(level, shop, crate)) {
            for (ItemStack stack : container.getRenderItems()) {
                if (stack.isEmpty()) continue;
                String key = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                onHand.merge(key, stack.getCount(), Integer::sum);
            }
        }

        // The shop's known assortment: what is on hand plus what it has sold before.
        Set<String> assortment = new LinkedHashSet<>(onHand.keySet());
        assortment.addAll(shop.itemSales().keySet());

        String bestKey = null;
        int bestScore = Integer.MAX_VALUE;
        for (String key : assortment) {
            ItemStack stack = stackForKey(key);
            // Also skips keys no longer in the item registry, since stackForKey gives an empty
            // stack.
            if (listing(stack) == null) continue;

            // A previously sold item with nothing on hand scores 0 and wins over any stocked item.
            int have = onHand.getOrDefault(key, 0);
            if (have >= fullMark) continue; // already comfortably stocked — never over-buy
            if (have < bestScore) {
                bestScore = have;
                bestKey = key;
            }
        }

        return bestKey == null ? Optional.empty() : Optional.of(stackForKey(bestKey));
    }

    /**
     * The shop's loaded shelves plus the crate itself, each at most once.
     */
    private List<ShelfBlockEntity> allContainers(ServerLevel level, Supermarket shop,
            StockroomCrateBlockEntity crate) {
        List<ShelfBlockEntity> out = new ArrayList<>();
        Set<BlockPos> seen = new LinkedHashSet<>();
        for (BlockPos pos : shop.shelves()) {
            if (!level.isLoaded(pos)) continue;
            // Skip positions listed twice among the shop's shelves.
            if (!seen.add(pos)) continue;
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof ShelfBlockEntity shelf) out.add(shelf);
        }
        // The crate itself, unless it was already captured as one of the
        // shop's shelves — the seen-set dedupes.
        if (seen.add(crate.getBlockPos()) && level.isLoaded(crate.getBlockPos())) {
            out.add(crate);
        }
        return out;
    }

    /**
     * An identifier missing from the registry yields an empty stack.
     */
    private static ItemStack stackForKey(String key) {
        return BuiltInRegistries.ITEM.get(Identifier.parse(key))
                .map(ref -> new ItemStack(ref.value()))
                .orElse(ItemStack.EMPTY);
    }

    private static WholesaleEntry listing(ItemStack stack) {
        if (stack.isEmpty()) return null;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Catalog keys carry an "item:" prefix before the registry id.
        return id == null ? null : WholesaleCatalog.byKey(WholesaleEntry.ITEM_PREFIX + id);
    }

    private void resetCooldown() {
        cooldown = reducedTickDelay(Config.PROCURE_INTERVAL.get());
    }
}
