/*
 * Tests that shop, bank and villager data survive a world save and reload, and that older or
 * partial data loads with defaults. The main test builds a stocked, staffed and advertised shop
 * and a bank account with history, PIN and loan. It encodes each data store with its codec before
 * saving, reloads the world from the saved map and compares the encodings. It also checks that
 * saving the reloaded world gives back the same map. Further checks read values through the live
 * block entities, villager and returning owner. The other tests decode partial maps and migrate a
 * legacy bank ledger exactly once.
 */
package com.alvodex.world.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvodex.TestWorld;
import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.block.entity.ShelfBlockEntity;
import com.alvodex.economy.VillagerPurse;
import com.alvodex.network.ShopHirePayload;
import com.alvodex.network.ShopRenamePayload;
import com.alvodex.network.ShopSetWagePayload;
import com.alvodex.registry.ItemsSL;

import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.ValueInput;

import org.junit.jupiter.api.Test;

/** Job 16: shops, shelves, staff, accounts and purses survive a save and load. */
class SaveLoadTest {
    /**
     * Helpers that cast the block entity at a position, so the same lookup works on the original
     * and the reloaded world.
     */
    private static ShelfBlockEntity shelf(TestWorld w, BlockPos pos) {
        return (ShelfBlockEntity) w.level.getBlockEntity(pos);
    }

    private static CheckoutBlockEntity checkout(TestWorld w, BlockPos pos) {
        return (CheckoutBlockEntity) w.level.getBlockEntity(pos);
    }

    @Test
    void aStockedStaffedShopTheBankAndPursesComeBackAfterSaveAndLoad() {
        TestWorld w = new TestWorld();
        ServerPlayer owner = w.join("Owner", true, new BlockPos(0, 1, 3));
        BlockPos till = w.place(owner, ItemsSL.CHECKOUT_COUNTER, BlockPos.ZERO, 0);
        BlockPos shelfPos = w.place(owner, ItemsSL.SHELF, new BlockPos(2, 0, 0), 0);
        BlockPos cratePos = w.place(owner, ItemsSL.STOCKROOM_CRATE, new BlockPos(-2, 0, 0), 0);
        shelf(w, shelfPos).stock(new ItemStack(Items.BREAD, 20));
        shelf(w, cratePos).stock(new ItemStack(Items.APPLE, 30));
        VillagerEntityMCA bob = w.villager("Bob", new BlockPos(1, 1, 2));
        VillagerPurse.deposit(bob, 9);
        // A few ticks run before the payloads are sent. The payloads go from the owner's client,
        // as the screen would send them.
        w.tick(5);
        ClientPacketListener client = Minecraft.getInstance().getConnection();
        client.send(new ShopHirePayload(till, ShopRole.CASHIER.ordinal()));
        client.send(new ShopRenamePayload(till, "Corner Mart"));
        client.send(new ShopSetWagePayload(till, 5));
        Supermarket shop = checkout(w, till).getSupermarket();
        // Settling at time 5 puts a day entry in the shop history, so history is part of what must
        // round-trip.
        shop.settleDay(5);
        // One sale of 2 bread for 20 gives the lifetime revenue of 20 and 1 customer checked after
        // the load.
        SupermarketManager.payIntoNearestTill(w.level, shelfPos, new ItemStack(Items.BREAD, 2), 20, UUID.randomUUID());
        shop.runAd(5, 8, 1000);
        shop.addProcureRecord(5, "minecraft:apple", 30, 6, "Owner");
        shop.addProcurementCost(6);
        shop.oweWages(3);
        AccountRegistry bank = AccountRegistry.get(w.server);
        bank.deposit(owner.getUUID(), 500, 5, "cash");
        // 500 deposited less 50 transferred leaves the 450 asserted after the load.
        bank.transfer(owner.getUUID(), "Owner", UUID.randomUUID(), "Alice", 50, 5);
        BankAccount account = bank.ensure(owner);
        account.setPin("1234");
        account.addLoan(100);
        account.addDailyWithdrawn(7);
        bank.touch();
        // The encoded forms are taken before saving. Equality after the load therefore covers
        // every field the codecs write, not just the few checked one by one.
        Object shopBefore = Supermarket.CODEC.encode(shop);
        Object bankBefore = AccountRegistry.CODEC.encode(bank);
        Object indexBefore = SupermarketManager.CODEC.encode(SupermarketManager.get(w.level));

        Map<String, Object> saved = w.server.save();
        w.stop();
        // The new world is built only from the saved map, after the old one has stopped.
        TestWorld back = new TestWorld(saved);

        assertEquals(shopBefore, Supermarket.CODEC.encode(checkout(back, till).getSupermarket()));
        assertEquals(bankBefore, AccountRegistry.CODEC.encode(AccountRegistry.get(back.server)));
        assertEquals(indexBefore, SupermarketManager.CODEC.encode(SupermarketManager.get(back.level)));
        // Blocks, block entities and villagers write back exactly as they were read.
        assertEquals(saved, back.server.save());

        assertEquals(20, checkout(back, till).getLifetimeRevenue());
        assertEquals(1, checkout(back, till).getLifetimeCustomers());
        assertEquals(20, shelf(back, shelfPos).countStock());
        assertEquals(30, shelf(back, cratePos).countStock());
        VillagerEntityMCA bobAgain = (VillagerEntityMCA) back.level.getEntity(bob.getUUID());
        assertEquals(9, VillagerPurse.balance(bobAgain));
        // The hired villager keeps the cashier profession, and the shop index still maps them to
        // the cashier role.
        assertEquals(ShopRole.CASHIER.profession(), bobAgain.getProfession());
        assertEquals(ShopRole.CASHIER,
                SupermarketManager.get(back.level).roleOf(back.level, bob.getUUID()).orElseThrow());
        BankAccount again = AccountRegistry.get(back.server).account(owner.getUUID());
        assertTrue(again.checkPin("1234"));
        assertEquals(450, again.balance());

        // The owner comes back and finds the shop as they left it.
        ServerPlayer returning = back.join("Owner", true, new BlockPos(0, 1, 3));
        back.use(returning, till);
        // The reopened checkout screen shows the name set before saving, in a line beginning
        // "店名：".
        assertTrue(TestWorld.texts().contains("店名：Corner Mart"), TestWorld.texts().toString());
    }

    @Test
    void missingFieldsTakeTheirDefaults() {
        // Only the id and checkout position are given. Every other field must fall back to its
        // default: no wage, default reputation, empty name, no owner, staff or history.
        Supermarket old = Supermarket.CODEC.decode(Map.of(
                "id", UUIDUtil.CODEC.encode(UUID.randomUUID()), "checkout", BlockPos.CODEC.encode(BlockPos.ZERO)));
        assertEquals(0, old.dailyWage());
        assertEquals(Supermarket.DEFAULT_REPUTATION, old.reputation());
        assertEquals("", old.customName());
        assertTrue(old.owner().isEmpty());
        assertTrue(old.staff().isEmpty() && old.history().isEmpty());
        // An employee record without a hire time reads as hired at 0. An empty bank account map
        // has neither a PIN nor a card.
        assertEquals(0L, EmployeeRecord.CODEC.decode(Map.of("role", "stocker")).hiredAt());
        BankAccount blank = BankAccount.CODEC.decode(Map.of());
        assertFalse(blank.hasPin() || blank.hasCard());

        // A checkout saved without a shop gets a freshly founded one.
        TestWorld w = new TestWorld();
        ServerPlayer p = w.join("Owner", false, new BlockPos(0, 1, 3));
        BlockPos till = w.place(p, ItemsSL.CHECKOUT_COUNTER, BlockPos.ZERO, 0);
        // Loading a checkout from an empty input replaces its shop with a new one that has the
        // default daily wage. A decoded shop with missing fields gets a wage of 0.
        checkout(w, till).loadCustomOnly(new ValueInput(Map.of()));
        assertEquals(Supermarket.DEFAULT_DAILY_WAGE, checkout(w, till).getSupermarket().dailyWage());
    }

    @Test
    void legacyLedgerBalancesMoveIntoAccountsOnce() {
        UUID rich = UUID.randomUUID();
        UUID broke = UUID.randomUUID();
        // A world holding only the old ledger: one account with 40 and one with 0.
        Map<String, Object> oldWorld = Map.of("overworld", Map.of("data", Map.of("alvodex:bank_ledger",
                Map.of("accounts", Map.of(rich.toString(), 40L, broke.toString(), 0L)))));

        TestWorld w = new TestWorld(oldWorld);
        AccountRegistry bank = AccountRegistry.get(w.server);
        // The 40 becomes a new account balance with a single history entry from "legacy". The 0
        // account is not created, and the old ledger is left at 0.
        assertEquals(40, bank.balance(rich));
        assertEquals("legacy", bank.account(rich).history().get(0).counterparty());
        assertNull(bank.account(broke));
        assertEquals(0, BankLedger.get(w.level).balance(rich));

        // Saving and reloading must not migrate again: the balance stays 40 and there is still one
        // history entry.
        TestWorld again = new TestWorld(w.server.save());
        AccountRegistry reloaded = AccountRegistry.get(again.server);
        assertEquals(40, reloaded.balance(rich));
        assertEquals(1, reloaded.account(rich).history().size());
    }
}
