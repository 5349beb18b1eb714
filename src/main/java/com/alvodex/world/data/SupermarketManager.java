package com.alvodex.world.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.alvodex.AlvoDex;
import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.economy.Wallet;
import com.alvodex.entity.ai.ShopVillagerGoals;
import com.alvodex.registry.PoiTypesSL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-world index of supermarket checkout counters.
 *
 * <p>Shops themselves live in their {@link CheckoutBlockEntity}; a shop is found
 * by querying the world's {@link PoiManager} for a till within
 * {@value #TILL_SEARCH_RADIUS} blocks of a position and asking that till's block
 * entity for its Supermarket.
 *
 * <p>What is persisted is the set of known checkout positions and the
 * employment ledger (which MCA villager works at which checkout).
 */
public class SupermarketManager extends SavedData {

    /** How far around a position the nearest till is searched for. */
    public static final int TILL_SEARCH_RADIUS = 64;

    /**
     * Both fields are optional so a save written without them still loads with an empty index and
     * ledger. Checkouts are stored as packed longs in the set's insertion order.
     */
    public static final Codec<SupermarketManager> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.LONG.listOf()
                            .optionalFieldOf("checkouts", List.of())
                            .forGetter(manager -> List.copyOf(manager.checkouts)),
                    Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.LONG)
                            .optionalFieldOf("employers", Map.of())
                            .forGetter(manager -> manager.employers)
            ).apply(instance, SupermarketManager::new)
    );

    /**
     * Worlds without saved data get a fresh, empty manager from this factory.
     */
    private static final SavedDataType<SupermarketManager> TYPE = new SavedDataType<>(
            AlvoDex.locate("supermarkets"),
            () -> new SupermarketManager(List.of(), Map.of()),
            CODEC
    );

    /** Packed positions of the known checkouts, in insertion order. */
    private final Set<Long> checkouts = new LinkedHashSet<>();
    /** Villager UUID -> packed pos of the checkout they work at. */
    private final Map<UUID, Long> employers = new HashMap<>();

    /**
     * Entries are copied into the mutable fields so later add and remove calls never touch the
     * decoded or List.of/Map.of inputs. Duplicate positions collapse into one.
     */
    private SupermarketManager(List<Long> checkouts, Map<UUID, Long> employers) {
        this.checkouts.addAll(checkouts);
        this.employers.putAll(employers);
    }

    /**
     * One instance per level, created empty on first access.
     */
    public static SupermarketManager get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    // ---------------------- Checkout index --------------------------------

    /** Indexes a checkout the first time it is seen. */
    public void register(BlockPos checkout) {
        // add is false for a known position, so repeated lookups neither mark the data dirty nor
        // log again.
        if (checkouts.add(checkout.asLong())) {
            setDirty();
            AlvoDex.LOGGER.debug("Indexed supermarket counter at {}", checkout);
        }
    }

    /** Drops a checkout and releases every villager employed there. */
    public void forget(ServerLevel level, BlockPos checkout) {
        long packed = checkout.asLong();
        List<UUID> laidOff = new ArrayList<>();
        // Removing through the iterator avoids a ConcurrentModificationException while scanning
        // the ledger.
        Iterator<Map.Entry<UUID, Long>> it = employers.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (e.getValue() != null && e.getValue() == packed) {
                laidOff.add(e.getKey());
                it.remove();
            }
        }

        // Saving is needed if either the index or the ledger changed.
        boolean changed = checkouts.remove(packed);
        changed |= !laidOff.isEmpty();
        // Entries are already gone from the ledger, so a villager that is not loaded is only
        // skipped here, not kept employed.
        for (UUID uid : laidOff) {
            var ent = level.getEntityInAnyDimension(uid);
            if (ent instanceof VillagerEntityMCA v) {
                // A failure on one villager is logged and the loop carries on releasing the rest.
                try {
                    ShopVillagerGoals.detachGoals(v);
                    v.setProfession(BuiltInRegistries.VILLAGER_PROFESSION
                            .getOrThrow(VillagerProfession.NONE).value());
                } catch (RuntimeException ex) {
                    AlvoDex.LOGGER.warn(
                            "Failed to release villager on shop closure", ex);
                }
            }
        }

        if (changed) setDirty();
    }

    /** The checkouts this manager has indexed within a radius. */
    public List<BlockPos> checkoutsWithin(BlockPos around, int radius) {
        List<BlockPos> found = new ArrayList<>();
        // Linear scan of every indexed checkout. closerThan is strict, so a counter exactly at the
        // radius is left out.
        for (long packed : checkouts) {
            BlockPos pos = BlockPos.of(packed);
            if (pos.closerThan(around, radius)) found.add(pos);
        }
        return found;
    }

    /**
     * Read-only live view that reflects later register and forget calls.
     */
    public Set<Long> indexedCheckouts() {
        return Collections.unmodifiableSet(checkouts);
    }

    // ---------------------- Discovery --------------------------------------

    /** The shop at this exact checkout position, if there is one there. */
    public Optional<Supermarket> at(ServerLevel level, BlockPos checkout) {
        // Every successful lookup also indexes the counter. A position without a checkout block
        // entity yields empty but stays indexed.
        if (level.getBlockEntity(checkout) instanceof CheckoutBlockEntity counter) {
            register(checkout);
            return Optional.of(counter.getSupermarket());
        }
        return Optional.empty();
    }

    /**
     * The position of the till nearest to {@code around} within
     * {@value #TILL_SEARCH_RADIUS} blocks, looked up in the POI manager.
     */
    public static Optional<BlockPos> findTill(ServerLevel level, BlockPos around) {
        // ANY occupancy, so a till counts whether or not a villager has claimed it.
        return level.getPoiManager()
                .findClosest(PoiTypesSL.IS_CHECKOUT, around, TILL_SEARCH_RADIUS,
                        PoiManager.Occupancy.ANY);
    }

    /** The shop whose till is nearest to {@code around}. */
    public Optional<Supermarket> nearest(ServerLevel level, BlockPos around) {
        // If the closest till has no checkout block entity the result is empty. The next-closest
        // till is not tried.
        return findTill(level, around).flatMap(till -> at(level, till));
    }

    /** Adds a shelf to the nearest shop, if any. */
    public void registerShelf(ServerLevel level, BlockPos shelf) {
        nearest(level, shelf).ifPresent(shop -> shop.addShelf(shelf));
    }

    /** Removes a shelf from the nearest shop, if any. */
    public void unregisterShelf(ServerLevel level, BlockPos shelf) {
        nearest(level, shelf).ifPresent(shop -> shop.removeShelf(shelf));
    }

    // ---------------------- Employment -------------------------------------

    public Optional<Supermarket> employerOf(ServerLevel level, UUID worker) {
        Long where = employers.get(worker);
        return where == null ? Optional.empty() : at(level, BlockPos.of(where));
    }

    public Optional<ShopRole> roleOf(ServerLevel level, UUID worker) {
        return employerOf(level, worker).flatMap(shop -> shop.roleOf(worker));
    }

    public boolean isEmployed(UUID worker) {
        return employers.containsKey(worker);
    }

    /** Hires a villager into a role at a shop, replacing their old post. */
    public void hire(ServerLevel level, UUID worker, ShopRole role, Supermarket shop,
                     long gameTime) {
        // Firing first clears the record at any previous shop. Re-hiring at the same shop replaces
        // the record with a new hire time.
        fire(level, worker);
        shop.put(worker, new EmployeeRecord(role, gameTime, 0L));
        employers.put(worker, shop.checkout().asLong());
        register(shop.checkout());
        setDirty();
    }

    public void fire(ServerLevel level, UUID worker) {
        // The ledger entry is dropped even if the shop can no longer be found.
        Long where = employers.remove(worker);
        if (where == null) return;
        at(level, BlockPos.of(where)).ifPresent(shop -> shop.remove(worker));
        setDirty();
    }

    /** Drops a worker's employment entry without touching the shop's records. */
    public void forgetEmployment(UUID worker) {
        // Unlike fire, the shop keeps its EmployeeRecord for this worker.
        if (employers.remove(worker) != null) setDirty();
    }

    // ---------------------- Money ----------------------------------------

    /** Takes {@code emeralds} from the player's wallet; returns the wallet's result. */
    public static boolean takeEmeralds(Player player, int emeralds) {
        return Wallet.take(player, emeralds);
    }

    public static void giveEmeralds(Player player, int emeralds) {
        Wallet.give(player, emeralds);
    }

    /**
     * Credits a sale to the shop whose till is nearest the sale position, and
     * to any cashier working near that till.
     */
    public static void payIntoNearestTill(ServerLevel level, BlockPos soldAt, ItemStack sold,
                                          int emeralds, UUID buyer) {
        // Zero or negative sales are ignored entirely.
        if (emeralds <= 0) return;
        Optional<BlockPos> till = findTill(level, soldAt);
        if (till.isEmpty()) return; // no till in range
        BlockPos tillPos = till.get();
        if (!(level.getBlockEntity(tillPos) instanceof CheckoutBlockEntity counter)) return;

        get(level).register(tillPos);
        Supermarket shop = counter.getSupermarket();
        // recordSale reports whether this buyer is new to the shop.
        boolean newCustomer = shop.recordSale(emeralds, sold, buyer);
        shop.addBalance(emeralds);
        counter.recordSale(emeralds, newCustomer);

        // Credit the sale to every living cashier within 6 blocks of this till.
        for (UUID uid : shop.staff().keySet()) {
            // Workers with no role are skipped as well as non-cashiers.
            if (shop.roleOf(uid).orElse(null) != ShopRole.CASHIER) continue;
            var e = level.getEntityInAnyDimension(uid);
            // Each qualifying cashier is credited the full amount, not a share. For a 10-emerald
            // sale with two cashiers nearby, each gets 10 added.
            if (e instanceof VillagerEntityMCA c && c.isAlive() && c.level() == level
                    && c.blockPosition().closerThan(tillPos, 6.0)) {
                shop.addSalesServed(uid, emeralds);
            }
        }
    }

    /**
     * Pays wages out of the shop's balance. Returns the amount actually
     * withdrawn.
     */
    public static int payWages(ServerLevel level, Supermarket shop, int emeralds) {
        if (emeralds <= 0) return 0;
        // The wage counters get the amount actually withdrawn, which can be less than requested.
        int paid = (int) shop.withdrawBalance(emeralds);
        shop.settleWages(paid);
        shop.addWagesPaid(paid);
        return paid;
    }
}
