/*
 * Tests the once-a-day cycle that the server tick drives, with midnight falling at game time 18000
 * in these worlds. Crossing a day boundary records a daily statistic for the shop, adjusts
 * reputation, clears the daily counters and settles the owner's bank account. An open screen picks
 * up the new figures on its next refresh. The class also checks reputation caps, the 30-day
 * history limit, checkout status, owner notices and villager theft against config switches. Tests
 * that need a live world build it with openShop; the others use a bare Supermarket and call
 * settleDay directly.
 */
package com.alvodex.world.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvodex.Config;
import com.alvodex.TestWorld;
import com.alvodex.block.CheckoutStatus;
import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.block.entity.ShelfBlockEntity;
import com.alvodex.network.ShopHirePayload;
import com.alvodex.network.ShopWithdrawPayload;
import com.alvodex.registry.ItemsSL;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 14: the daily cycle driven by the server tick. */
class DailyCycleTest {
    /**
     * These are set in openShop rather than at declaration because one test replaces the world
     * partway through.
     */
    private TestWorld w;
    private ServerPlayer owner;
    private BlockPos till;
    private Supermarket shop;

    /** A fresh world whose first tick has been seen, with the owner (and client) beside a new checkout. */
    private void openShop() {
        w = new TestWorld();
        // The handler keeps the last day it saw in a static map: this tick seeds it for this world.
        w.tick(1);
        owner = w.join("Owner", true, new BlockPos(0, 1, 3));
        till = w.place(owner, ItemsSL.CHECKOUT_COUNTER, BlockPos.ZERO, 0);
        shop = ((CheckoutBlockEntity) w.level.getBlockEntity(till)).getSupermarket();
    }

    /**
     * Puts bread of the given count on a shelf two blocks from the till.
     */
    private ShelfBlockEntity stockedShelf(int bread) {
        BlockPos pos = w.place(owner, ItemsSL.SHELF, new BlockPos(2, 0, 0), 0);
        ShelfBlockEntity shelf = (ShelfBlockEntity) w.level.getBlockEntity(pos);
        shelf.stock(new ItemStack(Items.BREAD, bread));
        return shelf;
    }

    /** What the owner's client was told. */
    private static List<String> told() {
        // The owner's client messages are read from the overlay, not from chat.
        return Minecraft.getInstance().player.overlayMessages.stream().map(Component::getString).toList();
    }

    @AfterEach
    void restore() {
        Config.THEFT_ENABLED.set(true);
        Config.THEFT_CHANCE.set(0.06);
        // Only tests that opened a shop have a world to stop.
        if (w != null) w.stop();
    }

    @Test
    void aDayBoundarySettlesTheShopAndTheBankAndTheOpenScreenFollows() {
        openShop();
        for (int i = 0; i < 7; i++) {
            // Seven sales of 3 each give a day with 21 revenue and 7 sales.
            SupermarketManager.payIntoNearestTill(w.level, till, new ItemStack(Items.BREAD), 3, UUID.randomUUID());
        }
        AccountRegistry bank = AccountRegistry.get(w.server);
        // Example: at the default rates a 1000 balance earns 5, giving 1005. The 500 loan grows by
        // 10, giving 510.
        bank.deposit(owner.getUUID(), 1000, 1, "cash");
        BankAccount account = bank.account(owner.getUUID());
        account.addLoan(500);
        account.addDailyWithdrawn(40);
        w.use(owner, till);
        // The checkout screen shows a line beginning "声誉 " followed by the shop's current
        // reputation, 50 before settlement.
        assertTrue(TestWorld.texts().stream().anyMatch(t -> t.startsWith("声誉 50")));

        // One tick was already taken in openShop, so this brings game time to 17999.
        w.tick(17998); // game time 17999: the evening before midnight
        assertTrue(shop.history().isEmpty());
        w.tick(1); // 18000: midnight
        assertEquals(List.of(new Supermarket.DailyStat(0, 21, 7, 7, 21, 50, 21)), shop.history());
        // 52 is 50 plus 1, plus 7 / 6 = 1 by integer division.
        assertEquals(52, shop.reputation()); // +1, +1 per 6 sales
        assertEquals(0, shop.dailySales());
        assertEquals(0, shop.dailyRevenue());
        assertEquals(1005, account.balance());
        assertEquals(510, account.loan());
        assertEquals(0, account.dailyWithdrawn());

        w.tick(20); // the open screen gets fresh data once a second
        assertTrue(TestWorld.texts().stream().anyMatch(t -> t.startsWith("声誉 52")), TestWorld.texts().toString());
    }

    @Test
    void aFreshWorldAfterAStoppedLaterOneSettlesNothingOnItsFirstTicks() {
        openShop();
        // Moves this world into day 1 before stopping it. The next world starts at day 0.
        w.tick(18000); // into day 1
        w.stop();
        w = new TestWorld();
        owner = w.join("Owner", true, new BlockPos(0, 1, 3));
        till = w.place(owner, ItemsSL.CHECKOUT_COUNTER, BlockPos.ZERO, 0);
        shop = ((CheckoutBlockEntity) w.level.getBlockEntity(till)).getSupermarket();
        // Twenty ticks in the new world must record no day and keep reputation at its starting 50,
        // even though a day 1 was seen before.
        w.tick(20);
        assertEquals(List.of(), shop.history());
        assertEquals(50, shop.reputation());
    }

    @Test
    void reputationGainIsCappedAndAnIdleDayCostsOneAndAnExpiredAdEnds() {
        Supermarket s = new Supermarket(BlockPos.ZERO);
        // 100 sales would give 1 + 100/6 = 17. The gain is capped at 4, so reputation goes from 50
        // to 54.
        for (int i = 0; i < 100; i++) s.recordSale(1, ItemStack.EMPTY, UUID.randomUUID());
        s.addBalance(16);
        // The ad ends at time 100, before the settlement at 24000, so settlement clears it to 0.
        s.runAd(0, 16, 100);
        s.settleDay(24000);
        assertEquals(54, s.reputation()); // 1 + 100/6 capped at 4
        assertEquals(0, s.adBoostUntil());
        // The second day has no sales and costs one point, giving 53.
        s.settleDay(48000);
        assertEquals(53, s.reputation());
    }

    @Test
    void historyKeepsTheNewestThirtyDays() {
        Supermarket s = new Supermarket(BlockPos.ZERO);
        // Settling 31 days drops the oldest, leaving days 2 to 31.
        for (int day = 1; day <= 31; day++) s.settleDay(day * 24000L);
        assertEquals(30, s.history().size());
        assertEquals(2, s.history().get(0).day());
    }

    @Test
    void statusShowsClosedThenNoCashierThenBroke() {
        Supermarket s = new Supermarket(BlockPos.ZERO); // wage 2, balance 0
        // With no staff the status is CLOSED. Stockers alone give NO_CASHIER. A cashier who cannot
        // be paid the 2 wage gives BROKE, and 2 in the till opens it.
        assertEquals(CheckoutStatus.CLOSED, CheckoutStatus.compute(s));
        s.put(UUID.randomUUID(), new EmployeeRecord(ShopRole.STOCKER));
        assertEquals(CheckoutStatus.NO_CASHIER, CheckoutStatus.compute(s));
        s.put(UUID.randomUUID(), new EmployeeRecord(ShopRole.CASHIER));
        assertEquals(CheckoutStatus.BROKE, CheckoutStatus.compute(s));
        s.addBalance(2);
        assertEquals(CheckoutStatus.OPEN, CheckoutStatus.compute(s));
    }

    @Test
    void ownerIsToldWhenTheShopGoesBrokeAndWhenTheShelvesEmpty() {
        openShop();
        ShelfBlockEntity shelf = stockedShelf(5);
        SupermarketManager.get(w.level).hire(w.level, UUID.randomUUID(), ShopRole.CASHIER, shop, 1);
        shop.addBalance(10);
        // The first check stores the shop's state without notifying, so a shop that starts broke
        // or empty gives no message.
        w.tick(40); // the first look only records
        assertEquals(List.of(), told());

        // After this withdrawal the next check finds the till unable to pay wages and sends that
        // notice once.
        Minecraft.getInstance().getConnection().send(new ShopWithdrawPayload(till, -1));
        w.tick(40);
        assertEquals(List.of("Your shop can't pay its wages!"), told());

        shelf.takeMerchandise(5);
        w.tick(40);
        // Emptying the shelf adds a second notice. A further check with nothing changed sends no
        // repeat.
        assertEquals("All your shelves are empty!", told().get(1));
        w.tick(40);
        assertEquals(2, told().size());
    }

    @Test
    void aThiefRobsAnUnguardedShopButNotAGuardedOneNorWhenTheftIsOff() {
        openShop();
        ShelfBlockEntity shelf = stockedShelf(10);
        // Reputation goes from 50 to 20.
        shop.addReputation(-30); // below the threshold every villager is a suspect
        w.villager("Vex", new BlockPos(4, 1, 4));
        // A chance of 1.0 makes a theft certain whenever theft is enabled and a suspect is near.
        // With the switch off, nothing is taken and reputation stays at 20.
        Config.THEFT_CHANCE.set(1.0);

        Config.THEFT_ENABLED.set(false);
        w.tick(120);
        assertEquals(20, shop.reputation());
        assertEquals(10, shelf.countStock());

        Config.THEFT_ENABLED.set(true);
        w.tick(120);
        // A theft costs one reputation point and tells the owner the thief's name.
        assertEquals(19, shop.reputation());
        assertTrue(told().get(0).startsWith("Vex stole "), told().toString());

        w.villager("Gus", new BlockPos(1, 1, 1));
        // The villager near the till is hired as security, which makes the shop guarded. Another
        // 120 ticks then bring no second theft.
        Minecraft.getInstance().getConnection().send(new ShopHirePayload(till, ShopRole.SECURITY.ordinal()));
        assertTrue(shop.isGuarded(w.level));
        w.tick(120);
        assertEquals(19, shop.reputation());
        assertEquals(1, told().stream().filter(t -> t.contains("stole")).count());
    }
}
