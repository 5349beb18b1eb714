/*
 * Checks ShelfBlockEntity's stocking and taking rules and how its contents move the FILL property
 * between 0, 1 and 2. stock fills matching stacks before empty slots and returns what does not
 * fit, leaving its argument unchanged. A shelf built with a true constructor flag refuses goods
 * this test calls not chillable. A stockroom crate fills like a shelf but sends nothing for
 * clients to draw.
 */
package com.alvodex.block.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.alvodex.TestWorld;
import com.alvodex.block.ShelfBlock;
import com.alvodex.registry.BlockEntityTypesSL;
import com.alvodex.registry.BlocksSL;
import com.alvodex.registry.ItemsSL;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The shelf's stocking rules and its fill state. */
class ShelfStockTest {
    private final TestWorld w = new TestWorld();
    private final ServerPlayer p = w.join("Alex", true, new BlockPos(0, 1, 3));

    @AfterEach
    void stop() {
        w.stop();
    }

    /**
     * Reads the FILL property of the block at the given position.
     */
    private int fill(BlockPos pos) {
        return w.level.getBlockState(pos).getValue(ShelfBlock.FILL);
    }

    @Test
    void stockTopsUpMatchingStacksFirstAndReturnsWhatDoesNotFit() {
        BlockPos pos = w.place(p, ItemsSL.SHELF, BlockPos.ZERO, 0);
        ShelfBlockEntity shelf = (ShelfBlockEntity) w.level.getBlockEntity(pos);
        // Slot 3 holds 60 apples, so stocking 10 tops it up to 64 with 4, and the other 6 go to
        // slot 0, the first empty slot.
        shelf.setItem(3, new ItemStack(Items.APPLE, 60));
        ItemStack incoming = new ItemStack(Items.APPLE, 10);
        assertTrue(shelf.stock(incoming).isEmpty());
        // stock leaves the incoming stack's count unchanged and reports the leftover in its return
        // value.
        assertEquals(10, incoming.getCount());
        assertEquals(64, shelf.getItem(3).getCount());
        assertEquals(6, shelf.getItem(0).getCount());

        for (int i = 0; i < ShelfBlockEntity.SIZE; i++) {
            if (shelf.getItem(i).isEmpty()) shelf.setItem(i, new ItemStack(Items.STONE, 64));
        }
        // With every slot occupied, FILL is 2, even though slot 0 is not full.
        assertEquals(2, fill(pos));
        assertTrue(shelf.canAccept(new ItemStack(Items.APPLE, 1)));
        // Only slot 0 has room left, 64 - 6 = 58, so of 70 apples 58 fit and 12 come back.
        ItemStack rest = shelf.stock(new ItemStack(Items.APPLE, 70));
        assertEquals(12, rest.getCount());
        assertEquals(64, shelf.getItem(0).getCount());
        assertFalse(shelf.canAccept(new ItemStack(Items.APPLE, 1)));
    }

    @Test
    void takingMovesTheFillStateBackDown() {
        BlockPos pos = w.place(p, ItemsSL.SHELF, BlockPos.ZERO, 0);
        ShelfBlockEntity shelf = (ShelfBlockEntity) w.level.getBlockEntity(pos);
        assertEquals(0, fill(pos));
        // Taking from an empty shelf returns an empty stack.
        assertTrue(shelf.takeMerchandise(1).isEmpty());
        shelf.setItem(2, new ItemStack(Items.BREAD, 5));
        assertEquals(1, fill(pos));
        assertTrue(shelf.takeMerchandise(0).isEmpty());
        // Taking 3 of the 5 bread leaves 2, and asking for 10 next returns only those 2, after
        // which FILL goes back to 0.
        assertEquals(3, shelf.takeMerchandise(3).getCount());
        ItemStack last = shelf.takeMerchandise(10);
        assertTrue(last.is(Items.BREAD));
        assertEquals(2, last.getCount());
        assertEquals(0, fill(pos));
    }

    @Test
    void chilledShelfRefusesGoodsThatAreNotChillable() {
        // An anonymous subclass built with the flag set to true and no world; this test treats it
        // as a chilled shelf.
        ShelfBlockEntity cold = new ShelfBlockEntity(BlockEntityTypesSL.SHELF, BlockPos.ZERO,
                BlocksSL.SHELF.defaultBlockState(), true) {};
        ItemStack stone = new ItemStack(Items.STONE, 5);
        // Refused goods come back as the very same stack object, and the shelf stays empty.
        assertSame(stone, cold.stock(stone));
        assertFalse(cold.canAccept(stone));
        assertTrue(cold.isEmptyShelf());
        assertTrue(cold.stock(new ItemStack(Items.APPLE, 5)).isEmpty());
        // canPlaceItem accepts a milk bucket in slot 0.
        assertTrue(cold.canPlaceItem(0, new ItemStack(Items.MILK_BUCKET)));
    }

    @Test
    void crateFillsButSendsNoContentsToClients() {
        BlockPos pos = w.place(p, ItemsSL.STOCKROOM_CRATE, BlockPos.ZERO, 0);
        ShelfBlockEntity crate = (ShelfBlockEntity) w.level.getBlockEntity(pos);
        // On the server the crate fills like a shelf, reaching FILL 1.
        crate.stock(new ItemStack(Items.APPLE, 10));
        assertEquals(1, fill(pos));
        ShelfBlockEntity seen = (ShelfBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos);
        assertTrue(seen.getRenderItems().isEmpty());
        // The client's copy has nothing to draw and the crate gives no update packet.
        assertNull(crate.getUpdatePacket());
    }
}
