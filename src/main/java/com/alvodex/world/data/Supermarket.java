package com.alvodex.world.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.alvodex.Config;
import com.alvodex.block.entity.CheckoutBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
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
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * A single shop's persisted state: its checkout position, name, owner, staff, known customers,
 * finances, shelves, reputation and analytics. Every mutation marks the attached checkout block
 * entity as changed so it gets saved.
 */
public class Supermarket {

    /** Service radius around the checkout, in blocks; a guard must also be within it to count. */
    public static final int RADIUS = 24;

    /** The daily wage a newly founded shop starts with. */
    public static final int DEFAULT_DAILY_WAGE = 2;

    /**
     * Upper bound setDailyWage clamps to.
     */
    public static final int MAX_DAILY_WAGE = 64;

    /** The reputation floor and ceiling — the meter runs this whole range, clamped. */
    public static final int MIN_REPUTATION = 0;

    public static final int MAX_REPUTATION = 100;

    /** The reputation a shop starts with. */
    public static final int DEFAULT_REPUTATION = 50;

    /**
     * dailyWage decodes to 0 when the field is absent, unlike the DEFAULT_DAILY_WAGE a freshly
     * founded shop gets; reputation falls back to DEFAULT_REPUTATION. None of the daily counters
     * are encoded, so a reload restarts today's figures at zero.
     */
    public static final Codec<Supermarket> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(m -> m.id),
            BlockPos.CODEC.fieldOf("checkout").forGetter(m -> m.checkout),
            Codec.STRING.optionalFieldOf("name", "").forGetter(m -> m.customName),
            UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(m -> Optional.ofNullable(m.owner)),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, EmployeeRecord.CODEC).optionalFieldOf("staff", Map.of()).forGetter(m -> m.staff),
            UUIDUtil.CODEC_SET.optionalFieldOf("customers", Set.of()).forGetter(m -> m.knownCustomers),
            Codec.LONG.optionalFieldOf("revenue", 0L).forGetter(m -> m.revenue),
            Codec.LONG.optionalFieldOf("sales", 0L).forGetter(m -> m.sales),
            Codec.LONG.optionalFieldOf("wagesOwed", 0L).forGetter(m -> m.wagesOwed),
            Codec.LONG.optionalFieldOf("balance", 0L).forGetter(m -> m.balance),
            BlockPos.CODEC.listOf().optionalFieldOf("shelves", List.of()).forGetter(m -> List.copyOf(m.shelves)),
            Codec.INT.optionalFieldOf("dailyWage", 0).forGetter(m -> m.dailyWage),
            Codec.INT.optionalFieldOf("reputation", DEFAULT_REPUTATION).forGetter(m -> m.reputation),
            Codec.LONG.optionalFieldOf("adBoostUntil", 0L).forGetter(m -> m.adBoostUntil),
            UUIDUtil.CODEC.optionalFieldOf("cashier").forGetter(m -> Optional.ofNullable(m.cashierUuid)),
            AnalyticsData.CODEC.optionalFieldOf("analytics", new AnalyticsData(List.of(), Map.of(), 0L, 0L, 0L, List.of()))
                    .forGetter(m -> new AnalyticsData(m.history, m.itemSales, m.procurementCost, m.wagesPaid, m.adSpend, m.ledger))
    ).apply(inst, Supermarket::new));

    private final UUID id;
    private BlockPos checkout;
    /** Empty when unnamed — the shop answers to its position then. */
    private String customName;
    /** The owning player; null when the shop has no owner. */
    private UUID owner;
    /**
     * Insertion order is hire order, which is also the order isGuarded checks. Keys are written as
     * UUID strings in CODEC.
     */
    private final Map<UUID, EmployeeRecord> staff = new LinkedHashMap<>();
    /** Everyone who has ever paid a till here — "first visit" is {@code add(...)}'s return value. */
    private final Set<UUID> knownCustomers = new LinkedHashSet<>();

    private long revenue;
    private long sales;
    /** Wages the business owes its staff but has not paid yet. */
    private long wagesOwed;
    private long balance;
    private long procurementCost;
    private long wagesPaid;

    /** Shelf positions registered to this shop. */
    private final Set<BlockPos> shelves = new LinkedHashSet<>();

    /** The daily wage paid to this shop's hires. */
    private int dailyWage;

    /** The employee working the till, if any. */
    private UUID cashierUuid;

    /** The shop's standing on a 0–{@value #MAX_REPUTATION} meter. */
    private int reputation = DEFAULT_REPUTATION;

    /** Emeralds and sales taken since the last day roll-over. */
    private long dailyRevenue;
    /**
     * Like every daily* counter, this is not persisted and is zeroed by settleDay.
     */
    private long dailySales;

    /** Game-time tick until which the current ad campaign runs; 0 = no campaign. */
    private long adBoostUntil;
    /** Lifetime emeralds spent on advertising campaigns. */
    private long adSpend;

    /** Procurement, wage and ad costs since the last day roll-over — folded into the day's net figure. */
    private long dailyProcCost;
    private long dailyWagesPaid;
    private long dailyAdSpend;

    /** One entry per business day, oldest first, capped at 30. */
    private final List<DailyStat> history = new ArrayList<>();
    /** Lifetime units sold per registered item id. */
    private final Map<String, Long> itemSales = new LinkedHashMap<>();
    /** Recent wholesale purchases and restocker pulls, newest last, capped at 64. */
    private final List<LogEntry> ledger = new ArrayList<>();

    /** First-time visitors since the last day roll-over — written into the day's history entry. */
    private long dailyNewCustomers;

    /**
     * One business day's figures, stored in the shop's history.
     *
     * @param revenue emeralds the tills took that day
     * @param sales   completed transactions that day
     */
    public record DailyStat(long day, long revenue, long sales, int newCustomers, long balance, int reputation, long netIncome) {
        /**
         * Short keys keep each history entry compact. "net" is optional, so entries without it
         * decode with 0.
         */
        public static final Codec<DailyStat> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("day").forGetter(DailyStat::day),
                Codec.LONG.fieldOf("rev").forGetter(DailyStat::revenue),
                Codec.LONG.fieldOf("sal").forGetter(DailyStat::sales),
                Codec.INT.fieldOf("cust").forGetter(DailyStat::newCustomers),
                Codec.LONG.fieldOf("bal").forGetter(DailyStat::balance),
                Codec.INT.fieldOf("rep").forGetter(DailyStat::reputation),
                Codec.LONG.optionalFieldOf("net", 0L).forGetter(DailyStat::netIncome)
        ).apply(i, DailyStat::new));
    }

    /**
     * One ledger row: a wholesale purchase ({@link #PROCURE}) or a restocker pull ({@link #STOCK}).
     *
     * @param time   game-time tick stamp
     * @param type   one of {@link #PROCURE} / {@link #STOCK}
     * @param item   registry id string of the item involved
     * @param qty    units moved
     * @param value  emeralds spent — 0 for STOCK rows
     * @param actor  who performed the action
     */
    public record LogEntry(long time, byte type, String item, int qty, long value, String actor) {
        /**
         * Stored under "ty" in the ledger codec; a decoded row may carry any byte value.
         */
        public static final byte PROCURE = 0;
        public static final byte STOCK = 1;

        public static final Codec<LogEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("t").forGetter(LogEntry::time),
                Codec.BYTE.fieldOf("ty").forGetter(LogEntry::type),
                Codec.STRING.fieldOf("it").forGetter(LogEntry::item),
                Codec.INT.fieldOf("q").forGetter(LogEntry::qty),
                Codec.LONG.fieldOf("v").forGetter(LogEntry::value),
                Codec.STRING.fieldOf("a").forGetter(LogEntry::actor)
        ).apply(i, LogEntry::new));
    }

    /** Codec-internal bundle: grouped in {@link #CODEC} to stay within DFU's 16-field ceiling. */
    public record AnalyticsData(
            List<DailyStat> history, Map<String, Long> itemSales,
            long procurementCost, long wagesPaid, long adSpend, List<LogEntry> ledger) {
        public static final Codec<AnalyticsData> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.list(DailyStat.CODEC).optionalFieldOf("history", List.of()).forGetter(AnalyticsData::history),
                Codec.unboundedMap(Codec.STRING, Codec.LONG).optionalFieldOf("itemSales", Map.of()).forGetter(AnalyticsData::itemSales),
                Codec.LONG.optionalFieldOf("procCost", 0L).forGetter(AnalyticsData::procurementCost),
                Codec.LONG.optionalFieldOf("wagesPaid", 0L).forGetter(AnalyticsData::wagesPaid),
                Codec.LONG.optionalFieldOf("adSpend", 0L).forGetter(AnalyticsData::adSpend),
                Codec.list(LogEntry.CODEC).optionalFieldOf("ledger", List.of()).forGetter(AnalyticsData::ledger)
        ).apply(i, AnalyticsData::new));
    }

    /**
     * The codec supplies the collections, and its defaults are immutable (Map.of, List.of), so
     * they are copied into this object's own mutable ones. host is still null here, so nothing is
     * marked dirty while decoding.
     */
    private Supermarket(UUID id, BlockPos checkout, String customName, Optional<UUID> owner,
                        Map<UUID, EmployeeRecord> staff, Set<UUID> knownCustomers,
                        long revenue, long sales, long wagesOwed, long balance,
                        List<BlockPos> shelves, int dailyWage, int reputation, long adBoostUntil,
                        Optional<UUID> cashier, AnalyticsData analytics) {
        this.id = id;
        // BlockPos can be mutable. Storing an immutable copy keeps a caller's later changes from
        // moving the shop.
        this.checkout = checkout.immutable();
        this.customName = customName;
        this.owner = owner.orElse(null);
        this.staff.putAll(staff);
        this.knownCustomers.addAll(knownCustomers);
        this.revenue = revenue;
        this.sales = sales;
        this.wagesOwed = wagesOwed;
        this.balance = balance;
        this.shelves.addAll(shelves);
        this.dailyWage = dailyWage;
        this.reputation = reputation;
        this.adBoostUntil = adBoostUntil;
        this.cashierUuid = cashier.orElse(null);
        this.history.addAll(analytics.history());
        this.itemSales.putAll(analytics.itemSales());
        this.procurementCost = analytics.procurementCost();
        this.wagesPaid = analytics.wagesPaid();
        this.adSpend = analytics.adSpend();
        this.ledger.addAll(analytics.ledger());
    }

    /** A freshly founded shop at the given checkout. */
    public Supermarket(BlockPos checkout) {
        this.id = UUID.randomUUID();
        this.checkout = checkout.immutable();
        this.customName = "";
        this.dailyWage = DEFAULT_DAILY_WAGE;
    }

    /** The live block entity mutations are written back through; null when unattached. */
    private CheckoutBlockEntity host;

    /** Binds this shop to the block entity its checkout belongs to. */
    public void attach(CheckoutBlockEntity host) {
        this.host = host;
    }

    /** Marks the host block entity changed so the shop gets saved. */
    private void markDirty() {
        // Mutations made before attach still apply but trigger no save by themselves.
        if (host != null) host.setChanged();
    }

    public UUID id() {
        return id;
    }

    public BlockPos checkout() {
        return checkout;
    }

    /** Moves the shop to a new checkout position. */
    public void moveTo(BlockPos checkout) {
        // An unchanged position skips the save mark.
        if (!this.checkout.equals(checkout)) {
            this.checkout = checkout.immutable();
            markDirty();
        }
    }

    /** The name to show: the custom one, or the checkout's coordinates when unnamed. */
    public Component displayName() {
        // isBlank means a whitespace-only name also falls back to the X/Z label.
        return customName.isBlank()
                ? Component.translatable("supermarket.alvodex.unnamed", checkout.getX(), checkout.getZ())
                : Component.literal(customName);
    }

    public String customName() {
        return customName;
    }

    /** Blank to reset to the position fallback. Trimming is the caller's business. */
    public void setCustomName(String name) {
        this.customName = name;
        markDirty();
    }

    // --- Owner -------------------------------------------------------------

    /** The owner, or empty when the shop has none. */
    public Optional<UUID> owner() {
        return Optional.ofNullable(owner);
    }

    /** Transfers or assigns ownership. Pass {@code null} to make the shop publicly accessible. */
    public void setOwner(UUID uuid) {
        this.owner = uuid;
        markDirty();
    }

    /** True when no owner is set or when {@code uuid} is the owner. */
    public boolean isOwnedBy(UUID uuid) {
        // An unowned shop accepts every caller, including a null UUID.
        return owner == null || owner.equals(uuid);
    }

    // --- Service area ---------------------------------------------------

    /** Whether a world position falls inside the area this shop serves. */
    public boolean covers(BlockPos pos) {
        // closerThan is a strict, three-dimensional distance test, so a position exactly RADIUS
        // blocks away is outside.
        return checkout.closerThan(pos, RADIUS);
    }

    // --- Staff ----------------------------------------------------------

    /** The membership as records. */
    public Map<UUID, EmployeeRecord> staff() {
        // This is a read-only live view; later hires and removals show through it.
        return Collections.unmodifiableMap(staff);
    }

    /** The role a worker serves here, if employed by this shop. */
    public Optional<ShopRole> roleOf(UUID worker) {
        return Optional.ofNullable(staff.get(worker)).map(EmployeeRecord::role);
    }

    /** The worker's record (role, hire time, sales served) — if employed here. */
    public Optional<EmployeeRecord> recordOf(UUID worker) {
        return Optional.ofNullable(staff.get(worker));
    }

    public boolean employs(UUID worker) {
        return staff.containsKey(worker);
    }

    /**
     * Whether a {@link ShopRole#SECURITY SECURITY} employee is currently on duty: a living MCA
     * villager within {@link #RADIUS} blocks of the checkout.
     */
    public boolean isGuarded(ServerLevel level) {
        for (UUID worker : staff.keySet()) {
            if (staff.get(worker).role() != ShopRole.SECURITY) continue;
            // Only an entity the server can find counts; an unloaded or dead guard leaves the shop
            // unguarded.
            Entity e = level.getEntityInAnyDimension(worker);
            if (e instanceof VillagerEntityMCA guard
                    && guard.isAlive()
                    && guard.level() == level
                    && guard.blockPosition().closerThan(checkout, RADIUS)) return true;
        }
        return false;
    }

    /** Employees of a given role. */
    public int headcount(ShopRole role) {
        int count = 0;
        for (var record : staff.values()) if (record.role() == role) count++;
        return count;
    }

    /** Who works the till, if anyone. */
    public Optional<UUID> cashierUuid() {
        return Optional.ofNullable(cashierUuid);
    }

    /** Pins the cashier explicitly. */
    public void setCashier(UUID cashier) {
        // The UUID is not checked against staff; null clears the till.
        this.cashierUuid = cashier;
        markDirty();
    }

    /**
     * The role to hire next: the first empty seat in the order CASHIER, STOCKER, PURCHASER,
     * MANAGER, SECURITY, BANKER; once all are filled, STOCKER while there are no more stockers
     * than cashiers, otherwise CASHIER.
     */
    public ShopRole nextVacancy() {
        if (headcount(ShopRole.CASHIER) < 1) return ShopRole.CASHIER;
        if (headcount(ShopRole.STOCKER) < 1) return ShopRole.STOCKER;
        if (headcount(ShopRole.PURCHASER) < 1) return ShopRole.PURCHASER;
        if (headcount(ShopRole.MANAGER) < 1) return ShopRole.MANAGER;
        if (headcount(ShopRole.SECURITY) < 1) return ShopRole.SECURITY;
        if (headcount(ShopRole.BANKER) < 1) return ShopRole.BANKER;
        // Once every seat is filled, hires alternate. With 1 cashier and 1 stocker the next is a
        // stocker (1 ≤ 1); with 2 stockers and 1 cashier it is a cashier.
        return headcount(ShopRole.STOCKER) <= headcount(ShopRole.CASHIER)
                ? ShopRole.STOCKER : ShopRole.CASHIER;
    }

    /** Attaches a freshly recorded employee. */
    void put(UUID worker, EmployeeRecord record) {
        staff.put(worker, record);
        // A new cashier takes over the till pointer. An earlier cashier keeps their record and
        // role but is no longer the pinned till worker.
        if (record.role() == ShopRole.CASHIER) cashierUuid = worker;
        markDirty();
    }

    /** Re-labels a member's role in place, keeping hire time and sales served. */
    public void retask(UUID worker, ShopRole role) {
        EmployeeRecord old = staff.get(worker);
        // An unknown worker or an unchanged role is a no-op with no save mark.
        if (old == null || old.role() == role) return;
        staff.put(worker, new EmployeeRecord(role, old.hiredAt(), old.salesServed()));
        // The till pointer follows the role: it moves to a worker becoming cashier and is cleared
        // when the current cashier role is given up.
        if (role == ShopRole.CASHIER) cashierUuid = worker;
        else if (old.role() == ShopRole.CASHIER) cashierUuid = null;
        markDirty();
    }

    /** Drops one worker. */
    public void remove(UUID worker) {
        EmployeeRecord removed = staff.remove(worker);
        if (removed != null) {
            if (removed.role() == ShopRole.CASHIER) cashierUuid = null;
            markDirty();
        }
    }

    /** Books fulfilled trade on a worker's tab. */
    void addSalesServed(UUID worker, long emeralds) {
        EmployeeRecord rec = staff.get(worker);
        if (rec != null) {
            // The record is updated in place, so the map entry need not be put again.
            rec.addSalesServed(emeralds);
            markDirty();
        }
    }

    /** Zeroes every worker's sales-served tab. */
    void resetSalesServed() {
        boolean any = false;
        // The shop is marked dirty only if some tab actually changed.
        for (EmployeeRecord rec : staff.values()) if (rec.salesServed() != 0L) {
            rec.resetSalesServed();
            any = true;
        }
        if (any) markDirty();
    }

    // --- Shelves ----------------------------------------------------------

    public Set<BlockPos> shelves() {
        return Collections.unmodifiableSet(shelves);
    }

    public void addShelf(BlockPos pos) {
        // The copy is made immutable before it goes into the hash set; a position mutated after
        // insertion could no longer be found or removed.
        if (shelves.add(pos.immutable())) markDirty();
    }

    public void removeShelf(BlockPos pos) {
        if (shelves.remove(pos)) markDirty();
    }

    public int dailyWage() {
        return dailyWage;
    }

    public void setDailyWage(int wage) {
        // 100 is stored as 64 and -5 as 0. An unchanged result skips the save mark.
        int clamped = Math.clamp(wage, 0, MAX_DAILY_WAGE);
        if (clamped != dailyWage) {
            dailyWage = clamped;
            markDirty();
        }
    }

    // --- Balance ----------------------------------------------------------

    public long balance() {
        return balance;
    }

    /** Adds to the shop's balance. Silently ignores zero or negative amounts. */
    public void addBalance(long amount) {
        if (amount <= 0) return;
        balance += amount;
        markDirty();
    }

    /**
     * Takes up to {@code amount} from the balance. Returns the emeralds actually taken
     * (capped at the balance and clamped at zero).
     */
    public long withdrawBalance(long amount) {
        // Balance 10 and amount 15 takes 10; a negative amount takes 0. Together with addBalance's
        // guard, the balance never goes below zero through these methods.
        long taken = Math.min(balance, Math.max(0, amount));
        balance -= taken;
        if (taken > 0) markDirty();
        return taken;
    }

    // --- Reputation -------------------------------------------------------

    public int reputation() {
        return reputation;
    }

    /** Adjusts reputation by {@code delta}, clamped to {@value #MIN_REPUTATION}–{@value #MAX_REPUTATION}. */
    public void addReputation(int delta) {
        // At 98, a delta of +5 gives 100; at 0, a delta of -1 stays 0 and marks nothing.
        int next = Math.clamp(reputation + delta, MIN_REPUTATION, MAX_REPUTATION);
        if (next != reputation) {
            reputation = next;
            markDirty();
        }
    }

    // --- Analytics ----------------------------------------------------------

    /** Emeralds taken since the last day roll-over (today so far). */
    public long dailyRevenue() {
        return dailyRevenue;
    }

    public long dailySales() {
        return dailySales;
    }

    /** Game-time tick the current ad campaign ends (0 = none). */
    public long adBoostUntil() {
        return adBoostUntil;
    }

    public long adSpend() {
        return adSpend;
    }

    /** Daily stat history, oldest first — read-only. */
    public List<DailyStat> history() {
        return Collections.unmodifiableList(history);
    }

    /** Lifetime units sold per registered item id. */
    public Map<String, Long> itemSales() {
        return Collections.unmodifiableMap(itemSales);
    }

    /** Whether a campaign is running at {@code gameTime}. */
    public boolean isAdActive(long gameTime) {
        // The comparison is strict, so at the tick equal to adBoostUntil the campaign is already
        // over.
        return gameTime < adBoostUntil;
    }

    /**
     * Runs an ad campaign: takes {@code cost} from the balance (all-or-nothing — a short
     * balance refuses the campaign) and extends the campaign window by {@code durationTicks}
     * from whichever is later, now or the running campaign's end.
     *
     * @return true if the campaign started, false if the arguments weren't positive or the
     *         balance couldn't cover it (nothing moved)
     */
    public boolean runAd(long gameTime, long cost, long durationTicks) {
        if (cost <= 0 || durationTicks <= 0) return false;
        long taken = withdrawBalance(cost);
        if (taken < cost) {
            // addBalance ignores 0, so a refund after nothing was taken moves nothing.
            addBalance(taken); // all-or-nothing: refund the partial pull, campaign refused
            return false;
        }
        // The campaign extends from whichever is later, its current end or now. End 1000, now 500,
        // duration 600 gives 1600; if it had ended and now is 2000, the result is 2600.
        adBoostUntil = Math.max(adBoostUntil, gameTime) + durationTicks;
        adSpend += cost;
        dailyAdSpend += cost;
        markDirty();
        return true;
    }

    /**
     * At every business-day boundary: fold "today" into one history entry (capped at 30),
     * move the reputation meter — a day with sales gains 1 plus one per configured number of
     * sales, up to the configured daily cap; a day without sales loses 1 — zero the day
     * counters and per-worker sales tabs, and clear an expired ad window.
     */
    public void settleDay(long gameTime) {
        // A business day is 24000 ticks, so tick 48000 settles day 2. The entry records balance
        // and reputation before today's reputation change. Net example: revenue 50, procurement
        // 20, wages 10, ads 5 gives 15.
        long day = gameTime / 24000L;
        long dayNet = dailyRevenue - dailyProcCost - dailyWagesPaid - dailyAdSpend;
        history.add(new DailyStat(day, dailyRevenue, dailySales, (int) dailyNewCustomers, balance, reputation, dayNet));
        // Only the newest 30 days are kept; older entries are trimmed from the front.
        if (history.size() > 30) {
            history.subList(0, history.size() - 30).clear();
        }
        // New-customer counting starts afresh for the next day.
        dailyNewCustomers = 0;
        if (dailySales > 0) {
            int step = Config.REPUTATION_SALES_PER_STEP.get();
            // The gain is one plus one per step sales, then capped. With step 10 and cap 5, 25
            // sales gain 3 and 100 sales gain 5.
            int gain = (int) Math.min(Config.REPUTATION_DAILY_GAIN_CAP.get(), 1L + dailySales / step);
            addReputation(gain);
        } else addReputation(-1);
        dailyRevenue = 0;
        dailySales = 0;
        dailyProcCost = 0;
        dailyWagesPaid = 0;
        dailyAdSpend = 0;
        // Sales-served tabs are zeroed at every roll-over, so they only cover the current day.
        resetSalesServed();
        // Only an expired window is cleared, so a campaign still running carries over into the
        // next day.
        if (adBoostUntil != 0 && gameTime >= adBoostUntil) adBoostUntil = 0;
        markDirty();
    }

    // --- Performance -------------------------------------------------------

    /** Emeralds the tills have taken, lifetime. */
    public long revenue() {
        return revenue;
    }

    /** Transactions completed at the tills, lifetime. */
    public long sales() {
        return sales;
    }

    /** Emeralds the business still owes its staff. */
    public long wagesOwed() {
        return wagesOwed;
    }

    /**
     * Books one completed sale and names this buyer's status.
     *
     * @return true when the buyer has never paid this till before — "first visit"
     */
    public boolean recordSale(int emeralds, ItemStack sold, UUID buyer) {
        revenue += emeralds;
        // The sale count rises even when emeralds is 0.
        sales++;
        dailyRevenue += emeralds;
        dailySales++;
        if (!sold.isEmpty()) {
            String key = BuiltInRegistries.ITEM.getKey(sold.getItem()).toString();
            // This counts units sold (the stack count), not transactions, keyed by the item's
            // registry id string.
            itemSales.merge(key, (long) sold.getCount(), Long::sum);
        }
        // Set.add is true only the first time a UUID is seen. The set is never pruned, so
        // first-visit status lasts for the shop's lifetime.
        boolean firstVisit = knownCustomers.add(buyer);
        if (firstVisit) dailyNewCustomers++;
        markDirty();
        return firstVisit;
    }

    /** Adds unpaid wages to the debt owed to staff. */
    public void oweWages(int emeralds) {
        wagesOwed += emeralds;
        markDirty();
    }

    /** Retires up to {@code paid} of the debt. */
    public void settleWages(int paid) {
        // The debt floors at zero: owing 5 and paying 8 leaves 0.
        wagesOwed = Math.max(0, wagesOwed - paid);
        markDirty();
    }

    /** Adds a wholesale-purchase cost to lifetime + daily accumulators. */
    public void addProcurementCost(long amount) {
        if (amount <= 0) return;
        procurementCost += amount;
        dailyProcCost += amount;
        markDirty();
    }

    /** Adds a wage payout to lifetime + daily accumulators. */
    public void addWagesPaid(long amount) {
        if (amount <= 0) return;
        wagesPaid += amount;
        dailyWagesPaid += amount;
        markDirty();
    }

    /** Lifetime procurement spend. */
    public long procurementCost() { return procurementCost; }

    /** Lifetime wage payouts. */
    public long wagesPaid() { return wagesPaid; }

    /** Revenue minus all recorded costs (procurement + wages + ad spend). */
    public long netIncome() {
        // This is lifetime profit. Unpaid wagesOwed is not deducted; only wages actually paid are.
        // Revenue 100, procurement 40, wages 20, ads 10 gives 30.
        return revenue - procurementCost - wagesPaid - adSpend;
    }

    /** The procurement ledger: recent wholesale purchases + restocker pulls, oldest first. */
    public List<LogEntry> ledger() {
        return Collections.unmodifiableList(ledger);
    }

    /** Adds a PROCURE ledger row for a wholesale purchase. */
    public void addProcureRecord(long time, String itemKey, int qty, long cost, String actor) {
        appendLedger(new LogEntry(time, LogEntry.PROCURE, itemKey, qty, cost, actor));
    }

    /** Adds a STOCK ledger row (restocker pull). Cost is 0 — restocking only moves inventory. */
    public void addStockRecord(long time, String itemKey, int qty, String actor) {
        appendLedger(new LogEntry(time, LogEntry.STOCK, itemKey, qty, 0L, actor));
    }

    private void appendLedger(LogEntry e) {
        ledger.add(e);
        // Only the newest 64 rows are kept, so adding the 65th drops the oldest.
        if (ledger.size() > 64) {
            ledger.subList(0, ledger.size() - 64).clear();
        }
        markDirty();
    }

}
