/*
 * Drives the server handlers behind the shop screen's buttons by sending each payload through the
 * client connection as a serverbound packet, then reading shop state, chat and overlay text. Tests
 * cover refusing a player who does not own the shop, the bounds on deposit, withdrawal, name and
 * wage along with the ad cost and comparator output, hiring the nearest free adult, and retask and
 * fire by staff index. Alex joins and places the checkout counter in the field initializers, so
 * each test starts with an empty till that he owns.
 */
package com.alvodex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvodex.TestWorld;
import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.economy.Wallet;
import com.alvodex.entity.ai.ManagerGoal;
import com.alvodex.registry.ItemsSL;
import com.alvodex.registry.ProfessionsSL;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import java.util.List;
import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The server handlers behind the shop screen's buttons, sent as the owner's (or another player's) client sends them. */
class ShopActionsTest {
    private final TestWorld w = new TestWorld();
    private final ServerPlayer alex = w.join("Alex", true, new BlockPos(5, 1, -4));
    private final BlockPos pos = w.place(alex, ItemsSL.CHECKOUT_COUNTER, new BlockPos(5, 0, -7), 0);
    private final CheckoutBlockEntity counter = (CheckoutBlockEntity) w.level.getBlockEntity(pos);
    private final Supermarket shop = counter.getSupermarket();

    @AfterEach
    void stop() {
        w.stop();
    }

    private static void send(CustomPacketPayload payload) {
        // The payload is converted to the vanilla serverbound form before sending, the path a real
        // client's button takes.
        Minecraft.getInstance().getConnection().send(payload.toVanillaServerbound());
    }

    private VillagerEntityMCA hire(String name, BlockPos at, ShopRole role) {
        VillagerEntityMCA v = w.villager(name, at);
        send(new ShopHirePayload(pos, role.ordinal()));
        return v;
    }

    private static List<String> chat(ServerPlayer p) {
        // The chat lines the server sent to this player, flattened to plain strings.
        return p.systemMessages.stream().map(Component::getString).toList();
    }

    @Test
    void anotherPlayerIsRefusedAndNothingChanges() {
        // Bob is hired while Alex is the sender, before Eve joins.
        VillagerEntityMCA bob = hire("Bob", pos.offset(2, 0, 0), ShopRole.CASHIER);
        shop.addBalance(50);
        // From here the replies land in Eve's chat, so the payloads are sent as her.
        ServerPlayer eve = w.join("Eve", true, new BlockPos(5, 1, -4));
        // Cid is free and nearby, so a hire by Eve would have someone to take.
        w.villager("Cid", pos.offset(3, 0, 0));
        // One payload for each guarded action, seven in all.
        List.of(new ShopRenamePayload(pos, "Mine"), new ShopWithdrawPayload(pos, -1), new ShopSetWagePayload(pos, 9),
                new ShopAdvertisePayload(pos), new ShopHirePayload(pos, -1), new ShopRetaskPayload(pos, 0, 1),
                new ShopBulkFirePayload(pos, List.of(0))).forEach(ShopActionsTest::send);

        // Each of the seven is refused with the same line.
        assertEquals(7, chat(eve).stream().filter("Shop at 5, -7 is not your shop."::equals).count());
        assertEquals("", shop.customName());
        assertEquals(50, shop.balance());
        assertEquals(0, Wallet.count(eve));
        assertEquals(Supermarket.DEFAULT_DAILY_WAGE, shop.dailyWage());
        assertFalse(shop.isAdActive(w.level.getGameTime()));
        // Bob is still the only employee and still cashier; Cid was not hired.
        assertEquals(1, shop.staff().size());
        assertEquals(Optional.of(ShopRole.CASHIER), shop.roleOf(bob.getUUID()));
    }

    @Test
    void moneyNameAndWageAreBounded() {
        // A withdrawal of −1 from the empty till and a deposit of −1 with no emeralds carried are
        // each refused with their own message.
        send(new ShopWithdrawPayload(pos, -1));
        assertEquals("The till is empty.", TestWorld.lastOverlay(alex));
        send(new ShopDepositPayload(pos, -1));
        assertEquals("You carry no emeralds.", TestWorld.lastOverlay(alex));

        alex.getInventory().setItem(4, new ItemStack(Items.EMERALD, 10));
        // 25 asked but only 10 carried, so all 10 go in.
        send(new ShopDepositPayload(pos, 25));
        assertEquals("Put in 10 emeralds. Till: 10", TestWorld.lastOverlay(alex));
        send(new ShopWithdrawPayload(pos, 4));
        // 4 taken back leaves 6 in the till.
        assertEquals(4, Wallet.count(alex));
        send(new ShopAdvertisePayload(pos));
        // The till's 6 emeralds do not cover an ad, so none starts.
        assertEquals("The till can't pay for an ad.", TestWorld.lastOverlay(alex));
        assertFalse(shop.isAdActive(w.level.getGameTime()));
        send(new ShopWithdrawPayload(pos, 100));
        // 100 asked, capped at the 6 left, which brings Alex back to 10.
        assertEquals("Took 6 emeralds. Till: 0", TestWorld.lastOverlay(alex));
        assertEquals(10, Wallet.count(alex));

        shop.addBalance(5000);
        // With 5000 in the till the comparator output sits at 15, the redstone maximum.
        assertEquals(15, w.level.getBlockState(pos).getAnalogOutputSignal(w.level, pos, Direction.NORTH));

        send(new ShopRenamePayload(pos, "x".repeat(40)));
        // 40 characters cut to 32.
        assertEquals("x".repeat(32), shop.customName());
        send(new ShopSetWagePayload(pos, 100));
        // 100 is clamped down to MAX_DAILY_WAGE.
        assertEquals(Supermarket.MAX_DAILY_WAGE, shop.dailyWage());
        // The payload travels with a negative wage clamped to 0.
        send(new ShopSetWagePayload(pos, -3));
        assertEquals(0, shop.dailyWage());
    }

    @Test
    void hireTakesTheNearestFreeAdultInTheChosenRole() {
        // Overriding isBaby makes this villager a child; at about 1 block it is nearer than Dan,
        // so the hire must skip it.
        VillagerEntityMCA kid = new VillagerEntityMCA(w.level, "Kid") {
            @Override
            public boolean isBaby() {
                return true;
            }
        };
        kid.setPos(pos.getX() + 1.5, pos.getY(), pos.getZ() + 0.5);
        w.level.addFreshEntity(kid);
        // Far stands 30 blocks out, which proves beyond hiring range.
        w.villager("Far", pos.offset(30, 0, 0));
        // Dan at 2 blocks is the nearest adult.
        VillagerEntityMCA dan = hire("Dan", pos.offset(2, 0, 0), ShopRole.MANAGER);
        VillagerEntityMCA eli = w.villager("Eli", pos.offset(5, 0, 0));

        assertEquals(Optional.of(ShopRole.MANAGER), shop.roleOf(dan.getUUID()));
        assertEquals(ProfessionsSL.MANAGER, dan.getProfession());
        assertTrue(dan.getGoalSelector().getAvailableGoals().stream().anyMatch(g -> g.getGoal() instanceof ManagerGoal));
        assertEquals("Dan now works as Manager at Shop at 5, -7.", chat(alex).getLast());

        // Eli at 5 blocks is the only free adult in range now.
        send(new ShopHirePayload(pos, ShopRole.STOCKER.ordinal()));
        assertEquals(Optional.of(ShopRole.STOCKER), shop.roleOf(eli.getUUID()));
        send(new ShopHirePayload(pos, -1));
        // Far at 30 blocks and the child are left, and neither counts.
        assertEquals("No free villager nearby.", TestWorld.lastOverlay(alex));
        assertEquals(2, shop.staff().size());
    }

    @Test
    void retaskAndFireGoByIndexAndIgnoreOutOfRange() {
        // Five ticks make the hire time differ from the world's first tick.
        w.tick(5);
        VillagerEntityMCA bob = hire("Bob", pos.offset(2, 0, 0), ShopRole.CASHIER);
        VillagerEntityMCA cid = hire("Cid", pos.offset(3, 0, 0), ShopRole.STOCKER);
        long hiredAt = shop.recordOf(cid.getUUID()).orElseThrow().hiredAt();

        // Index 2 is out of range with two employees, and an ordinal equal to the number of roles
        // is one past the last; both are ignored.
        send(new ShopRetaskPayload(pos, 2, ShopRole.MANAGER.ordinal()));
        send(new ShopRetaskPayload(pos, 1, ShopRole.values().length));
        assertEquals(Optional.of(ShopRole.STOCKER), shop.roleOf(cid.getUUID()));
        send(new ShopRetaskPayload(pos, 1, ShopRole.MANAGER.ordinal()));
        assertEquals(Optional.of(ShopRole.MANAGER), shop.roleOf(cid.getUUID()));
        // Retasking changes the role but keeps the hire time.
        assertEquals(hiredAt, shop.recordOf(cid.getUUID()).orElseThrow().hiredAt());
        assertTrue(cid.getGoalSelector().getAvailableGoals().stream().anyMatch(g -> g.getGoal() instanceof ManagerGoal));

        // Indexes 5 and −1 are skipped; only 0, Bob, is fired.
        send(new ShopBulkFirePayload(pos, List.of(5, -1, 0)));
        assertEquals("Fired 1 workers.", chat(alex).getLast());
        assertEquals(List.of(cid.getUUID()), List.copyOf(shop.staff().keySet()));
        assertFalse(SupermarketManager.get(w.level).isEmployed(bob.getUUID()));
        // Firing Bob also clears the shop's cashier slot.
        assertTrue(shop.cashierUuid().isEmpty());
    }
}
