/*
 * Runs one whole simulated work day in a test world. The owner places a checkout counter, shelf,
 * stockroom crate and bank counter, funds the till with the deposit payload, hires one villager
 * for each shop role and adds one customer, then 12001 ticks pass. The checks then read back
 * sales, the till's balance identity, stock movement and purchasing, where the staff stand, wages,
 * and whether the shop counts as guarded. The test world is stopped after each test.
 */
package com.alvodex.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvodex.TestWorld;
import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.block.entity.ShelfBlockEntity;
import com.alvodex.economy.VillagerPurse;
import com.alvodex.economy.Wallet;
import com.alvodex.network.ShopDepositPayload;
import com.alvodex.network.ShopHirePayload;
import com.alvodex.registry.ItemsSL;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;

import java.util.EnumMap;
import java.util.Map;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 13: villagers shop at a stocked supermarket and hired villagers staff it through a work day. */
class ShopStaffTest {
    /**
     * One test world per test instance; stop() tears it down after each test so entities and shop
     * state do not carry into the next.
     */
    private final TestWorld w = new TestWorld();

    @AfterEach
    void stop() {
        w.stop();
    }

    /**
     * Shelves and stockroom crates both resolve to ShelfBlockEntity, so this one cast serves both
     * positions.
     */
    private ShelfBlockEntity shelf(BlockPos pos) {
        return (ShelfBlockEntity) w.level.getBlockEntity(pos);
    }

    @Test
    void customersBuyAndStaffWorkThroughADay() {
        ServerPlayer owner = w.join("Owner", true, new BlockPos(0, 65, -4));
        BlockPos till = w.place(owner, ItemsSL.CHECKOUT_COUNTER, new BlockPos(0, 64, 0), 0);
        BlockPos shelf = w.place(owner, ItemsSL.SHELF, new BlockPos(5, 64, 0), 90);
        BlockPos crate = w.place(owner, ItemsSL.STOCKROOM_CRATE, new BlockPos(-6, 64, 0), 90);
        BlockPos bank = w.place(owner, ItemsSL.BANK_COUNTER, new BlockPos(0, 64, 12), 0);
        // Apples sit on the sales shelf and bread only in the crate, so any bread later found on
        // the shelf has been moved there.
        shelf(shelf).stock(new ItemStack(Items.APPLE, 6));
        shelf(crate).stock(new ItemStack(Items.BREAD, 20));
        // The owner must carry the emeralds before the deposit payload can move them; 300 is the
        // opening balance used in the balance check.
        Wallet.give(owner, 300);
        Minecraft.getInstance().getConnection().send(new ShopDepositPayload(till, 300));
        Supermarket shop = ((CheckoutBlockEntity) w.level.getBlockEntity(till)).getSupermarket();

        Map<ShopRole, VillagerEntityMCA> staff = new EnumMap<>(ShopRole.class);
        // Each role gets its own villager, spawned just before its hire payload; the earlier ones
        // are already employed, so the hire takes the one just spawned and the map pairs every
        // role with its holder.
        for (ShopRole role : ShopRole.values()) {
            staff.put(role, w.villager(role.name(), new BlockPos(-2, 65, -15)));
            Minecraft.getInstance().getConnection().send(new ShopHirePayload(till, role.ordinal()));
        }
        VillagerEntityMCA customer = w.villager("Ann", new BlockPos(10, 65, -10));
        // 12001 ticks carry the clock past tick 12000, the end of the 2000–12000 work window, so
        // the whole shift has run.
        w.tick(12001);

        // Customers bought from the shelf and paid into the till.
        assertTrue(shop.itemSales().get("minecraft:apple") > 0);
        assertFalse(customer.getInventory().isEmpty());
        // Only Ann shops here, so the lifetime customer count is exactly 1 despite the staff
        // villagers nearby.
        assertEquals(1, ((CheckoutBlockEntity) w.level.getBlockEntity(till)).getLifetimeCustomers());
        assertTrue(shop.recordOf(staff.get(ShopRole.CASHIER).getUUID()).orElseThrow().salesServed() > 0);
        // The till ends at opening balance plus takings minus stock bought and wages; with revenue
        // 20, procurement 16 and wages 10 it would be 300 + 20 − 16 − 10 = 294.
        assertEquals(300 + shop.revenue() - shop.procurementCost() - shop.wagesPaid(), shop.balance());
        // The stocker emptied the crate onto the shelf; the purchaser bought in what ran low.
        assertTrue(shelf(crate).isEmptyShelf());
        assertTrue(shelf(shelf).hasSameItem(new ItemStack(Items.BREAD)));
        assertTrue(shop.ledger().stream().anyMatch(e -> e.type() == Supermarket.LogEntry.STOCK && e.actor().equals("STOCKER")));
        assertTrue(shop.ledger().stream().anyMatch(e -> e.type() == Supermarket.LogEntry.PROCURE && e.actor().equals("PURCHASER")));
        assertTrue(shop.procurementCost() > 0);
        // The purchaser's order is reported on the owner's client as an overlay line starting with
        // the bought quantity, 16 on this day.
        assertTrue(Minecraft.getInstance().player.overlayMessages.stream().anyMatch(c -> c.getString().startsWith("Bought 16x")));
        // Staff stand at their posts, are paid, and the guard keeps the shop guarded.
        assertTrue(staff.get(ShopRole.CASHIER).blockPosition().distSqr(till) <= 9);
        assertTrue(staff.get(ShopRole.PURCHASER).blockPosition().distSqr(crate) <= 9);
        assertTrue(staff.get(ShopRole.BANKER).blockPosition().distSqr(bank) <= 9);
        assertTrue(shop.wagesPaid() > 0);
        assertTrue(VillagerPurse.balance(staff.get(ShopRole.BANKER)) > 0);
        // Checked against the live level after the shift has ended.
        assertTrue(shop.isGuarded(w.level));
    }
}
