/*
 * Checks the staff rules one at a time in a test world whose owner and checkout counter come from
 * the field initializers: which AI goals a villager gets for its role, how hire, retask and fire
 * change goals and profession, the work-hours window, the cashier's wage payout, how the stocker
 * handles overflow and interruption, purse withdrawals, and the purchaser's buying against the
 * reserve. Shop actions travel as the same client payloads the shop screen sends. The after-each
 * hook stops the world and resets the procurement interval that one test shortens.
 */
package com.alvodex.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvodex.Config;
import com.alvodex.TestWorld;
import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.block.entity.ShelfBlockEntity;
import com.alvodex.economy.VillagerPurse;
import com.alvodex.network.ShopBulkFirePayload;
import com.alvodex.network.ShopHirePayload;
import com.alvodex.network.ShopRetaskPayload;
import com.alvodex.network.ShopSetWagePayload;
import com.alvodex.registry.ItemsSL;
import com.alvodex.registry.ProfessionsSL;
import com.alvodex.wholesale.WholesaleCatalog;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import java.util.EnumSet;
import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StaffRulesTest {
    private final TestWorld w = new TestWorld();
    /**
     * The owner has to join before the till is placed, and the supermarket is read from the placed
     * counter, so these fields depend on their order.
     */
    private final ServerPlayer owner = w.join("Owner", true, new BlockPos(0, 65, -4));
    private final BlockPos till = w.place(owner, ItemsSL.CHECKOUT_COUNTER, new BlockPos(0, 64, 0), 0);
    private final Supermarket shop = ((CheckoutBlockEntity) w.level.getBlockEntity(till)).getSupermarket();

    @AfterEach
    void stop() {
        w.stop();
        // Config values outlive the test, so putting back 400 keeps the 20-tick interval set by
        // the purchaser test from reaching the others.
        Config.PROCURE_INTERVAL.set(400);
    }

    private static void send(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().send(payload);
    }

    /**
     * The villager is spawned before the hire payload is sent so the hire, which looks for a
     * nearby free villager, can find it; callers rely on getting back the one that was hired.
     */
    private VillagerEntityMCA hire(String name, BlockPos at, ShopRole role) {
        VillagerEntityMCA v = w.villager(name, at);
        send(new ShopHirePayload(till, role.ordinal()));
        return v;
    }

    /**
     * Goal classes in selector order, so tests compare exact lists, goals from other code
     * included.
     */
    private static List<Class<?>> goals(VillagerEntityMCA v) {
        return v.getGoalSelector().getAvailableGoals().stream().<Class<?>>map(g -> g.getGoal().getClass()).toList();
    }

    @Test
    void goalsFollowTheRoleAndFiringKeepsOtherModsGoals() {
        // A goal that never runs and belongs to no shop role; its class must survive hire, retask
        // and fire.
        Goal foreign = new Goal() {
            @Override
            public boolean canUse() {
                return false;
            }
        };
        VillagerEntityMCA near = w.villager("Near", new BlockPos(10, 65, 0));
        VillagerEntityMCA far = w.villager("Far", new BlockPos(100, 65, 0));
        // The villager 10 blocks from the till gets ShoppingGoal and the one 100 blocks away gets
        // nothing, so the shopping goal depends on distance from a shop.
        assertEquals(List.of(ShoppingGoal.class), goals(near));
        assertEquals(List.of(), goals(far));

        near.getGoalSelector().addGoal(1, foreign);
        // This hire takes Near over Far, Near being the closer free villager.
        send(new ShopHirePayload(till, ShopRole.STOCKER.ordinal()));
        // The duty goal is added after the existing goal, which stays first.
        assertEquals(List.of(foreign.getClass(), StockShelfGoal.class), goals(near));
        assertEquals(ProfessionsSL.STOCKER, near.getProfession());
        // Staff index 0 is Near, the only employee so far.
        send(new ShopRetaskPayload(till, 0, ShopRole.SECURITY.ordinal()));
        assertEquals(List.of(foreign.getClass(), SecurityGoal.class), goals(near));
        assertEquals(ProfessionsSL.SECURITY, near.getProfession());

        // An employed villager read back from a save gets its duty goal when it joins the level.
        ServerLevel loaded = new MinecraftServer(w.server.save()).overworld();
        // The foreign goal is not in the reloaded list; only SecurityGoal is expected.
        assertEquals(List.of(SecurityGoal.class), goals((VillagerEntityMCA) loaded.getEntity(near.getUUID())));

        send(new ShopBulkFirePayload(till, List.of(0)));
        assertEquals(List.of(foreign.getClass()), goals(near));
        // Firing sets the profession back to the vanilla NONE entry; assertSame compares identity
        // with the registry value.
        assertSame(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE).value(), near.getProfession());
        assertFalse(SupermarketManager.get(w.level).isEmployed(near.getUUID()));
    }

    @Test
    void staffWorkOnlyBetweenDayTicks2000And12000() {
        BlockPos spawn = new BlockPos(0, 65, -7);
        VillagerEntityMCA cashier = hire("Cat", spawn, ShopRole.CASHIER);
        w.tick(1999);
        // At tick 1999 it is still before work hours, and the cashier has not left its spawn.
        assertFalse(Workstations.isWorkHours(w.level));
        assertEquals(spawn, cashier.blockPosition());
        // One more tick reaches 2000, the first tick that counts as work time.
        w.tick(1);
        assertTrue(Workstations.isWorkHours(w.level));
        w.tick(100);
        // 100 ticks into the shift suffice to walk within 3 blocks of the till.
        assertTrue(cashier.blockPosition().distSqr(till) <= 9);
        // 1999 + 1 + 100 + 9900 = 12000, which still counts as work time; the next tick ends it.
        w.tick(12000 - 2100);
        assertTrue(Workstations.isWorkHours(w.level));
        w.tick(1);
        assertFalse(Workstations.isWorkHours(w.level));
        // (0.5, 65, −6.5) lies in block (0, 65, −7), the spawn block; after hours the cashier must
        // stay there instead of heading to the till.
        cashier.setPos(0.5, 65, -6.5);
        w.tick(100);
        assertEquals(spawn, cashier.blockPosition());
    }

    @Test
    void cashierSplitsPaidWagesAmongStaffNearbyAndTheRemainderIsKept() {
        // A daily wage of 10 against a till funded with 100.
        send(new ShopSetWagePayload(till, 10));
        shop.addBalance(100);
        VillagerEntityMCA cashier = hire("Cat", new BlockPos(0, 65, -2), ShopRole.CASHIER);
        List<VillagerEntityMCA> guards = List.of(hire("G1", new BlockPos(2, 65, 2), ShopRole.SECURITY),
                hire("G2", new BlockPos(-2, 65, 2), ShopRole.SECURITY), hire("G3", new BlockPos(3, 65, -3), ShopRole.SECURITY));
        // 2600 ticks carry the clock well into work hours, time enough for the cashier to pay out.
        w.tick(2600);
        // 10 owed among three guards: 3 each from the till, the odd emerald stays owed.
        assertEquals(91, shop.balance());
        assertEquals(9, shop.wagesPaid());
        assertEquals(1, shop.wagesOwed());
        assertEquals(List.of(3, 3, 3), guards.stream().map(VillagerPurse::balance).toList());
        // The cashier handing out wages gets no share of them.
        assertEquals(0, VillagerPurse.balance(cashier));
    }

    @Test
    void cashierLeavesWagesOwedThatNoStaffNearbyCanTake() {
        // A daily wage of 2, with the lone cashier as the only employee.
        send(new ShopSetWagePayload(till, 2));
        shop.addBalance(100);
        hire("Cat", new BlockPos(0, 65, -2), ShopRole.CASHIER);
        w.tick(2600);
        // Nobody else within eight blocks: nothing leaves the till.
        assertEquals(List.of(100L, 2L), List.of(shop.balance(), shop.wagesOwed()));
        hire("G1", new BlockPos(2, 65, 2), ShopRole.SECURITY);
        hire("G2", new BlockPos(-2, 65, 2), ShopRole.SECURITY);
        hire("G3", new BlockPos(3, 65, -3), ShopRole.SECURITY);
        // Three guards now stand nearby, but 2 / 3 rounds down to 0 each.
        w.tick(400);
        // 2 owed among three guards is less than one each: still owed, still in the till.
        assertEquals(List.of(100L, 2L), List.of(shop.balance(), shop.wagesOwed()));
    }

    @Test
    void stockerReturnsWhatTwoShelvesCannotTakeToTheCrateOnce() {
        // The crate is a ShelfBlockEntity too and shares the slot and stock methods with the
        // shelves.
        ShelfBlockEntity crate = (ShelfBlockEntity) w.level.getBlockEntity(w.place(owner, ItemsSL.STOCKROOM_CRATE, new BlockPos(-6, 64, 0), 90));
        List<ShelfBlockEntity> shelves = List.of(new BlockPos(-3, 64, 3), new BlockPos(5, 64, 0)).stream()
                .map(p -> (ShelfBlockEntity) w.level.getBlockEntity(w.place(owner, ItemsSL.SHELF, p, 90))).toList();
        // Apples fill slots 1 to 26 of both shelves, so slot 0 is the only place bread can go.
        for (ShelfBlockEntity s : shelves) for (int i = 1; i < 27; i++) s.setItem(i, new ItemStack(Items.APPLE, 64));
        // 62 and 60 bread leave room for 2 and 4 below the 64 stack limit.
        shelves.get(0).setItem(0, new ItemStack(Items.BREAD, 62));
        shelves.get(1).setItem(0, new ItemStack(Items.BREAD, 60));
        // 8 bread: 2 + 4 = 6 fit on the shelves and 2 are left over.
        crate.stock(new ItemStack(Items.BREAD, 8));
        hire("Sam", new BlockPos(-6, 65, -3), ShopRole.STOCKER);
        w.tick(2600);
        // 2 fit the home shelf, 4 the other; the last 2 go back to the crate once.
        assertEquals(List.of(64, 64, 2), List.of(shelves.get(0), shelves.get(1), crate).stream().map(s -> s.getItem(0).getCount()).toList());
    }

    @Test
    void stockerStoppedOnTheWayToTheShelfPutsTheLoadBack() {
        ShelfBlockEntity crate = (ShelfBlockEntity) w.level.getBlockEntity(w.place(owner, ItemsSL.STOCKROOM_CRATE, new BlockPos(-6, 64, 0), 90));
        ShelfBlockEntity shelf = (ShelfBlockEntity) w.level.getBlockEntity(w.place(owner, ItemsSL.SHELF, new BlockPos(5, 64, 0), 90));
        crate.stock(new ItemStack(Items.BREAD, 8));
        VillagerEntityMCA stocker = hire("Sam", new BlockPos(-6, 65, -3), ShopRole.STOCKER);
        // Once the stocker carries the batch off, a more urgent goal that moves the villager takes over once.
        Goal panic = new Goal() {
            // The flag lets the goal run only once, and canUse waits until the crate is empty,
            // that is until the stocker holds the load.
            boolean ran;

            @Override
            public boolean canUse() {
                return !ran && crate.isEmptyShelf();
            }

            @Override
            public void start() {
                ran = true;
            }
        };
        // The MOVE flag makes this goal compete with other goals that move the villager, and
        // priority 1 ranks it ahead of them.
        panic.setFlags(EnumSet.of(Goal.Flag.MOVE));
        stocker.getGoalSelector().addGoal(1, panic);
        w.tick(2600);
        // No bread is lost or duplicated: all 8 are split between shelf and crate, wherever the
        // interruption struck.
        assertEquals(8, shelf.countStock() + crate.countStock());
    }

    @Test
    void purseWithdrawRefusesOverdraft() {
        // Placed 100 blocks out, where the first test shows a villager gets no shop goal, so only
        // these calls touch the purse.
        VillagerEntityMCA v = w.villager("Vic", new BlockPos(100, 65, 0));
        VillagerPurse.deposit(v, 5);
        // A withdrawal of 6 against 5 is refused whole; the balance stays 5.
        assertFalse(VillagerPurse.withdraw(v, 6));
        assertEquals(5, VillagerPurse.balance(v));
        assertTrue(VillagerPurse.withdraw(v, 5));
        assertEquals(0, VillagerPurse.balance(v));
    }

    @Test
    void purchaserBuysTheLeastStockedListedItemKeepingTheReserve() {
        // A 20-tick procurement interval lets the purchaser act many times in 3000 ticks; stop()
        // restores 400.
        Config.PROCURE_INTERVAL.set(20);
        BlockPos shelfPos = w.place(owner, ItemsSL.SHELF, new BlockPos(5, 64, 0), 90);
        BlockPos cratePos = w.place(owner, ItemsSL.STOCKROOM_CRATE, new BlockPos(-6, 64, 0), 90);
        ShelfBlockEntity shelf = (ShelfBlockEntity) w.level.getBlockEntity(shelfPos);
        // Bread 10 and apples 3 make apples the least stocked; the single emerald is lower still
        // but is not in the wholesale catalog.
        shelf.stock(new ItemStack(Items.BREAD, 10));
        shelf.stock(new ItemStack(Items.APPLE, 3));
        shelf.stock(new ItemStack(Items.EMERALD, 1)); // not sold wholesale: never ordered
        int price = WholesaleCatalog.byKey("item:minecraft:apple").price();
        // Reserve plus two apples plus one emerald short of a third: with reserve 50 and price 4
        // that is 50 + 8 + 3 = 61, so two apples are bought and 53 remain.
        shop.addBalance(Config.PROCURE_RESERVE.get() + 2L * price + price - 1);
        hire("Pat", new BlockPos(-6, 65, -3), ShopRole.PURCHASER);
        w.tick(3000);

        // Two apples were affordable above the reserve; the shortfall after is told once.
        ShelfBlockEntity crate = (ShelfBlockEntity) w.level.getBlockEntity(cratePos);
        // The order lands in the crate as one stack of 2 apples, shown in ItemStack's
        // count-then-id text form.
        assertEquals(List.of("2 minecraft:apple"), crate.getRenderItems().stream().map(ItemStack::toString).toList());
        assertEquals(Config.PROCURE_RESERVE.get() + price - 1, shop.balance());
        assertEquals(2L * price, shop.procurementCost());
        // The last ledger row is the procurement.
        Supermarket.LogEntry row = shop.ledger().get(shop.ledger().size() - 1);
        assertEquals(List.of(Supermarket.LogEntry.PROCURE, "minecraft:apple", 2, 2L * price),
                List.of(row.type(), row.item(), row.qty(), row.value()));
        List<String> told = Minecraft.getInstance().player.overlayMessages.stream().map(c -> c.getString()).toList();
        // Both counts run over every overlay the owner's client got in 3000 ticks, so a message
        // repeated on later intervals would fail them.
        assertEquals(1, told.stream().filter(s -> s.startsWith("Bought 2x")).count());
        assertEquals(1, told.stream().filter(s -> s.startsWith("Too little money")).count());
    }
}
