/*
 * Runs two world tests for shop shelves. The first follows an owner who places a checkout counter
 * and a shelf, moves apples into the shelf with mouse clicks on its container screen, and checks
 * the FILL property. It then checks the client renderer's output and the shop screen's shelf row,
 * and finally breaks the shelf. The second checks customer footfall: a roll at footfall 0 fails,
 * and after raising footfall the villager still waits before a later roll sends her off. stop
 * restores the footfall value that the second test changes.
 */
package com.alvodex.block;

import static org.junit.jupiter.api.Assertions.*;

import com.alvodex.Config;
import com.alvodex.TestWorld;
import com.alvodex.block.entity.ShelfBlockEntity;
import com.alvodex.registry.BlockEntityTypesSL;
import com.alvodex.registry.ItemsSL;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;
import com.mojang.blaze3d.vertex.PoseStack;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A shop owner places a shelf, stocks it through its container and sees it on the shelf and in the shop screen. */
class ShelfJobTest {
    /**
     * A fresh world for each test, stopped in stop.
     */
    private final TestWorld w = new TestWorld();

    @AfterEach
    void stop() {
        w.stop();
        // Put back after stopping, because the second test sets footfall to 0 and then 1.
        Config.TRAFFIC_BASE_FOOTFALL.set(0.45D);
    }

    @Test
    void ownerPlacesStocksAndRemovesAShelf() {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer p = w.join("Alex", true, new BlockPos(0, 1, 3));
        BlockPos till = w.place(p, ItemsSL.CHECKOUT_COUNTER, new BlockPos(0, 0, 0), 0);
        // Rotation 90 is what leaves the shelf facing EAST, as asserted further down.
        BlockPos pos = w.place(p, ItemsSL.SHELF, new BlockPos(2, 0, 0), 90);
        // The shop is found as the supermarket nearest the shelf, which is the checkout placed two
        // blocks away.
        Supermarket shop = SupermarketManager.get(w.level).nearest(w.level, pos).orElseThrow();
        assertTrue(shop.shelves().contains(pos));

        // Right-click the shelf, pick up the apples in the inventory and put them in the shelf's first slot.
        p.getInventory().setItem(9, new ItemStack(Items.APPLE, 10));
        w.use(p, pos);
        ContainerScreen screen = assertInstanceOf(ContainerScreen.class, mc.screen);
        assertTrue(TestWorld.texts().contains("Shelf"));
        // The apples are the only drawn item at this point. Their screen position minus their
        // slot's menu position gives the screen's left and top offset, used to aim every later
        // click.
        GuiGraphicsExtractor.Item apples = TestWorld.draw().items.getFirst();
        Slot from = screen.getMenu().slots.stream().filter(Slot::hasItem).findFirst().orElseThrow();
        int left = apples.x() - from.x, top = apples.y() - from.y;
        // The first left click at 4 pixels into the source slot picks up all ten apples; the
        // second click below puts them into shelf slot 0.
        screen.mouseClicked(new MouseButtonEvent(left + from.x + 4, top + from.y + 4, 0, 0), false);
        Slot first = screen.getMenu().getSlot(0);
        screen.mouseClicked(new MouseButtonEvent(left + first.x + 4, top + first.y + 4, 0, 0), false);
        ShelfBlockEntity shelf = (ShelfBlockEntity) w.level.getBlockEntity(pos);
        // All ten moved, the inventory slot is empty, and one stocked stack gives FILL 1.
        assertEquals(10, shelf.countStock());
        assertTrue(p.getInventory().getItem(9).isEmpty());
        assertEquals(1, w.level.getBlockState(pos).getValue(ShelfBlock.FILL));
        // On the redraw the first item is the shelf's stack, drawn at slot 0's screen x with its
        // count of 10.
        GuiGraphicsExtractor.Item shown = TestWorld.draw().items.getFirst();
        assertEquals(left + first.x, shown.x());
        assertEquals(10, shown.stack().getCount());
        screen.onClose();

        // The client's copy of the shelf draws the apples, turned to the shelf's facing.
        var renderer = BlockEntityRenderers.create(BlockEntityTypesSL.SHELF);
        var state = renderer.createRenderState();
        // The render state comes from the client level's block entity, so a drawn apple also shows
        // the stock reached the client.
        renderer.extractRenderState((ShelfBlockEntity) mc.level.getBlockEntity(pos), state, 0, Vec3.ZERO, null);
        SubmitNodeCollector out = new SubmitNodeCollector();
        renderer.submit(state, new PoseStack(), out, new CameraRenderState());
        assertEquals(Direction.EAST, w.level.getBlockState(pos).getValue(ShelfBlock.FACING));
        assertEquals(1, out.items.size());
        assertTrue(out.items.getFirst().stack().is(Items.APPLE));
        // An EAST-facing shelf turns its items to a yaw of 270 degrees.
        assertEquals(270f, out.items.getFirst().pose().yRot());

        // The shop screen's shelves tab lists it with item, price and stock.
        w.use(p, till);
        // The tab's label includes the shelf count, so it reads "Shelves 1" once this shelf is
        // registered.
        GuiGraphicsExtractor.Text tab = TestWorld.draw().texts.stream().filter(t -> t.text().equals("Shelves 1")).findFirst().orElseThrow();
        mc.screen.mouseClicked(new MouseButtonEvent(tab.x() + 27, tab.y() + 2, 0, 0), false); // the label's middle
        // The shelf's row shows the stock and the unit price in the form "×10  @price".
        assertTrue(TestWorld.texts().contains("×10  @" + shelf.unitPrice()), TestWorld.texts().toString());
        assertTrue(TestWorld.draw().items.stream().anyMatch(i -> i.stack().is(Items.APPLE)));
        mc.screen.onClose();

        // Breaking the shelf must succeed and must also remove it from the shop's shelf list.
        assertTrue(w.destroy(p, pos));
        assertTrue(shop.shelves().isEmpty());
    }

    @Test
    void aCustomerWhoPassesByWaitsAnIntervalBeforeTheNextRoll() {
        ServerPlayer p = w.join("Alex", false, new BlockPos(0, 1, 3));
        w.place(p, ItemsSL.CHECKOUT_COUNTER, new BlockPos(0, 0, 0), 0);
        BlockPos pos = w.place(p, ItemsSL.SHELF, new BlockPos(2, 0, 0), 90);
        ((ShelfBlockEntity) w.level.getBlockEntity(pos)).stock(new ItemStack(Items.APPLE, 10));
        // Lowers the shop's reputation by 50 before the footfall rolls.
        SupermarketManager.get(w.level).nearest(w.level, pos).orElseThrow().addReputation(-50);
        Config.TRAFFIC_BASE_FOOTFALL.set(0.0D);
        BlockPos home = new BlockPos(14, 1, 0);
        VillagerEntityMCA ann = w.villager("Ann", home);
        w.tick(300); // the first roll, at footfall 0, fails
        Config.TRAFFIC_BASE_FOOTFALL.set(1.0D);
        w.tick(40);
        // Footfall is now 1, yet after 40 ticks Ann is still home because no new roll has happened
        // yet; by 200 ticks later she has left.
        assertEquals(home, ann.blockPosition());
        w.tick(200);
        assertNotEquals(home, ann.blockPosition());
    }
}
