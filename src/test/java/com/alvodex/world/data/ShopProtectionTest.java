/*
 * Tests who may open or break blocks placed in and near a player's shop. The owner places the
 * fixtures. Another player is refused and warned inside the shop's area, while staff and players
 * with instant building are allowed. Some blocks, and anything outside every shop, stay open to
 * anyone. Every test gets its own world with two joined players, stopped afterwards.
 */
package com.alvodex.world.data;

import static org.junit.jupiter.api.Assertions.*;

import com.alvodex.TestWorld;
import com.alvodex.registry.BlocksSL;
import com.alvodex.registry.ItemsSL;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Who may open and break fixtures in and around a player's shop. */
class ShopProtectionTest {
    /**
     * The overlay text a refused player receives, for both opening and breaking.
     */
    private static final String DENIED = "This belongs to someone else's shop.";
    private final TestWorld w = new TestWorld();
    private final ServerPlayer owner = w.join("Alex", false, new BlockPos(0, 1, 3));
    private final ServerPlayer eve = w.join("Eve", false, new BlockPos(0, 1, 3));

    @AfterEach
    void stop() {
        w.stop();
    }

    @Test
    void strangerInAShopIsWarnedAndKeptOutOfFixturesOnly() {
        w.place(owner, ItemsSL.CHECKOUT_COUNTER, BlockPos.ZERO, 0);
        BlockPos crate = w.place(owner, ItemsSL.STOCKROOM_CRATE, new BlockPos(3, 0, 0), 0);
        BlockPos atm = w.place(owner, ItemsSL.ATM, new BlockPos(5, 0, 0), 0);

        w.use(eve, crate);
        // Eve's use opens no menu and only shows the denial.
        assertNull(eve.containerMenu);
        assertEquals(DENIED, TestWorld.lastOverlay(eve));
        // The overlay is cleared so the next denial check proves the break attempt warned again.
        eve.overlayMessages.clear();
        assertFalse(w.destroy(eve, crate));
        assertTrue(w.level.getBlockState(crate).is(BlocksSL.STOCKROOM_CRATE));
        assertEquals(DENIED, TestWorld.lastOverlay(eve));
        // The ATM in the same shop is not protected, so Eve breaks it.
        assertTrue(w.destroy(eve, atm));
    }

    @Test
    void staffAndCreativePlayersBreakFixtures() {
        BlockPos till = w.place(owner, ItemsSL.CHECKOUT_COUNTER, BlockPos.ZERO, 0);
        BlockPos shelf = w.place(owner, ItemsSL.SHELF, new BlockPos(3, 0, 0), 0);
        BlockPos desk = w.place(owner, ItemsSL.WHOLESALE_DESK, new BlockPos(5, 0, 0), 0);
        // Once hired as a cashier of that shop, Eve may break its shelf.
        SupermarketManager.get(w.level).hire(w.level, eve.getUUID(), ShopRole.CASHIER,
                SupermarketManager.get(w.level).at(w.level, till).orElseThrow(), 0L);
        assertTrue(w.destroy(eve, shelf));

        ServerPlayer bob = w.join("Bob", false, new BlockPos(0, 1, 3));
        // Bob is not staff but builds instantly, and that alone lets him break the desk.
        bob.getAbilities().instabuild = true;
        assertTrue(w.destroy(bob, desk));
    }

    @Test
    void outsideEveryShopAnyoneBreaksFixtures() {
        // A player shop placed without any checkout is outside every shop.
        BlockPos lone = w.place(owner, ItemsSL.PLAYER_SHOP, new BlockPos(3, 0, 0), 0);
        assertTrue(w.destroy(eve, lone));

        w.place(owner, ItemsSL.CHECKOUT_COUNTER, BlockPos.ZERO, 0);
        // A shelf thirty blocks from the checkout falls outside that shop, so Eve breaks it
        // without any warning.
        BlockPos far = w.place(owner, ItemsSL.SHELF, new BlockPos(30, 0, 0), 0);
        assertTrue(w.destroy(eve, far));
        assertTrue(eve.overlayMessages.isEmpty());
    }
}
