/*
 * Checks two Supermarket rules on a fresh shop. nextVacancy offers each ShopRole in declaration
 * order until every role has one holder, and after that offers a stocker and then a cashier. runAd
 * takes its whole cost from the balance, or fails and leaves balance, boost end and spend as they
 * were.
 */
package com.alvodex.world.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** The Supermarket rules the screen's hire and advertise actions rest on. */
class SupermarketStaffAndAdTest {
    private final Supermarket shop = new Supermarket(BlockPos.ZERO);

    @Test
    void nextVacancyFillsEachSeatThenAlternatesStockerAndCashier() {
        for (ShopRole role : ShopRole.values()) {
            assertEquals(role, shop.nextVacancy());
            shop.put(UUID.randomUUID(), new EmployeeRecord(role));
        }
        assertEquals(ShopRole.STOCKER, shop.nextVacancy());
        shop.put(UUID.randomUUID(), new EmployeeRecord(ShopRole.STOCKER));
        assertEquals(ShopRole.CASHIER, shop.nextVacancy());
    }

    @Test
    void anAdIsPaidInFullAndANewOneExtendsTheRunningOne() {
        shop.addBalance(40);
        assertTrue(shop.runAd(100, 16, 1000));
        // The second ad extends the running one instead of starting at 500, so its end is 1100 +
        // 1000 = 2100.
        assertTrue(shop.runAd(500, 16, 1000));
        assertEquals(2100, shop.adBoostUntil());
        assertTrue(shop.isAdActive(2099));
        assertFalse(shop.isAdActive(2100));

        // Only 40 − 16 − 16 = 8 is left against a cost of 16, so this ad is refused.
        assertFalse(shop.runAd(3000, 16, 1000));
        assertEquals(8, shop.balance());
        assertEquals(2100, shop.adBoostUntil());
        assertEquals(32, shop.adSpend());

        shop.addBalance(8);
        // The old boost has ended by 3000, so the new one counts from then and ends at 3000 + 1000
        // = 4000.
        assertTrue(shop.runAd(3000, 16, 1000));
        assertEquals(4000, shop.adBoostUntil());
    }
}
