/*
 * Drives ShopScreen on a checkout counter in a TestWorld, using the click, texts and draw helpers
 * to press labels and read what the screen draws. Each test checks the client screen together with
 * the server: the player's ShopMenu, the counter's balance, villager professions and goals, and
 * SupermarketManager employment. Staff are hired either through the screen's Hire buttons or
 * directly with SupermarketManager.hire in openCounter. Each test stops its world afterwards.
 */
package com.alvodex.client;

import static com.alvodex.TestWorld.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvodex.TestWorld;
import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.economy.Wallet;
import com.alvodex.entity.ai.ManCheckoutGoal;
import com.alvodex.entity.ai.SecurityGoal;
import com.alvodex.menu.ShopMenu;
import com.alvodex.registry.ItemsSL;
import com.alvodex.registry.ProfessionsSL;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.SupermarketManager;

import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job: found a shop at a checkout counter and run it from the counter's screen. */
class ShopScreenTest {
    private final TestWorld w = new TestWorld();

    @AfterEach
    void stop() {
        w.stop();
    }

    /** The value drawn right after a chip's label. */
    private static String chip(String label) {
        // Uses the first drawn text equal to the label.
        List<String> texts = TestWorld.texts();
        return texts.get(texts.indexOf(label) + 1);
    }

    /** Alex's counter with its screen open, after hiring the named villagers. */
    private CheckoutBlockEntity openCounter(ServerPlayer alex, String... staff) {
        // The counter is placed at (5, 0, -7) and each named villager stands three blocks east of
        // it. All are hired straight through the manager as cashiers before the screen opens.
        BlockPos pos = w.place(alex, ItemsSL.CHECKOUT_COUNTER, new BlockPos(5, 0, -7), 0);
        CheckoutBlockEntity counter = (CheckoutBlockEntity) w.level.getBlockEntity(pos);
        for (String name : staff) {
            VillagerEntityMCA v = w.villager(name, pos.offset(3, 0, 0));
            SupermarketManager.get(w.level).hire(w.level, v.getUUID(), ShopRole.CASHIER, counter.getSupermarket(), 0);
        }
        w.use(alex, pos);
        return counter;
    }

    private static String goalOf(VillagerEntityMCA v) {
        // Gives the simple class names of the villager's goals as a list string, for example
        // "[ManCheckoutGoal]", or "[]" when it has none.
        return v.getGoalSelector().getAvailableGoals().stream().map(g -> g.getGoal().getClass().getSimpleName()).toList().toString();
    }

    @Test
    void foundAShopAndRunItFromTheCounterScreen() throws Exception {
        ServerPlayer alex = w.join("Alex", true, new BlockPos(5, 1, -4));
        BlockPos pos = w.place(alex, ItemsSL.CHECKOUT_COUNTER, new BlockPos(5, 0, -7), 0);
        CheckoutBlockEntity counter = (CheckoutBlockEntity) w.level.getBlockEntity(pos);
        // Placing the counter makes Alex its owner, adds its packed position to the checkout
        // index, and leaves its comparator output at 0.
        assertEquals(alex.getUUID(), counter.getOwner().orElseThrow());
        assertTrue(SupermarketManager.get(w.level).indexedCheckouts().contains(pos.asLong()));
        assertEquals(0, w.level.getBlockState(pos).getAnalogOutputSignal(w.level, pos, Direction.NORTH));

        w.use(alex, pos);
        ShopScreen screen = assertInstanceOf(ShopScreen.class, Minecraft.getInstance().screen);
        assertEquals(pos, screen.getMenu().getBlockPos());
        // The client screen and the server menu both point at this counter.
        assertEquals(pos, assertInstanceOf(ShopMenu.class, alex.containerMenu).getBlockPos());
        assertTrue(TestWorld.texts().containsAll(List.of("店名：（未命名）", "店主：Alex", "坐标 5, -7  ·  货架 0", "Closed", "No staff yet.")));

        // Deposit all carried emeralds; data slots bring balance, revenue and customers to the chips.
        alex.getInventory().setItem(5, new ItemStack(Items.EMERALD, 40));
        click("Deposit");
        // recordSale adds 7 of revenue and one customer, and the tick lets the data slots carry
        // all three numbers to the chips.
        counter.recordSale(7, true);
        w.tick(1);
        assertEquals(0, Wallet.count(alex));
        assertEquals(List.of("40", "7", "1"), List.of(chip("余额"), chip("营收"), chip("客流")));
        // A nonzero balance raises the comparator output to 1.
        assertEquals(1, w.level.getBlockState(pos).getAnalogOutputSignal(w.level, pos, Direction.NORTH));

        click("Rename");
        "Corner Mart".chars().forEach(c -> screen.charTyped(new CharacterEvent(c)));
        click("Confirm");
        click("+");
        // After one "+" the daily wage reads 3, and advertising costs 16 of the 40 deposited,
        // leaving 24.
        click("Advertise (16)");
        assertTrue(TestWorld.texts().containsAll(List.of("店名：Corner Mart", "声誉 50  ·  员工 0  ·  日薪 3", "Ad running")), TestWorld.texts()::toString);
        assertEquals(3, counter.getSupermarket().dailyWage());
        assertEquals(24, counter.getBalance());

        // Hire Bob as cashier and Cid automatically (next vacancy: stocker), then make Cid security.
        VillagerEntityMCA bob = w.villager("Bob", pos.offset(3, 0, 0));
        click("Hire");
        click("Cashier");
        VillagerEntityMCA cid = w.villager("Cid", pos.offset(4, 0, 0));
        click("Hire");
        // Auto fills the next open role, which makes Cid a stocker; with staff the shop shows as
        // Open.
        click("Auto");
        assertTrue(TestWorld.texts().containsAll(List.of("Open", "Bob", "Cashier  ·  —", "Cid", "Stocker  ·  —")), TestWorld.texts()::toString);
        assertEquals(ProfessionsSL.CASHIER, bob.getProfession());
        // Hiring sets the cashier profession and gives Bob ManCheckoutGoal as his only goal.
        assertEquals("[" + ManCheckoutGoal.class.getSimpleName() + "]", goalOf(bob));
        // The second argument picks which occurrence of the label is clicked, so 1 is the second
        // row's Role button, which is Cid's.
        click("Role", 1, 0);
        click("Security");
        assertTrue(TestWorld.texts().contains("Security  ·  —"));
        // Changing the role swaps Cid's goal to SecurityGoal.
        assertEquals("[" + SecurityGoal.class.getSimpleName() + "]", goalOf(cid));

        // Fire Cid from the row's dialog, then tick Bob's box (left of his name) and fire the selection.
        click("Fire", 1, 0);
        assertTrue(TestWorld.texts().contains("Fire Cid?"));
        click("Confirm");
        click("Bob", 0, -19);
        click("Fire selected (1)");
        click("Confirm");
        // Once everyone is fired the shop is Closed again, and each villager loses the profession,
        // every goal and the employment record.
        assertTrue(TestWorld.texts().containsAll(List.of("No staff yet.", "Closed")));
        VillagerProfession none = BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE).value();
        for (VillagerEntityMCA v : List.of(bob, cid)) {
            assertEquals(none, v.getProfession());
            assertEquals("[]", goalOf(v));
            assertFalse(SupermarketManager.get(w.level).isEmployed(v.getUUID()));
        }

        click("Withdraw");
        // Withdraw returns the whole balance of 24 to Alex and leaves the counter at 0.
        assertEquals(24, Wallet.count(alex));
        assertEquals(0, counter.getBalance());

        click("Shelves 0");
        assertTrue(TestWorld.texts().contains("No shelves yet."));
        click("Stats");
        assertTrue(TestWorld.texts().containsAll(List.of("Sales by staff", "Top items", "Net")));
        click("Log");
        assertTrue(TestWorld.texts().contains("No records yet."));

        screen.onClose();
        // Closing the client screen also closes the server-side menu.
        assertFalse(alex.containerMenu instanceof ShopMenu);
    }

    @Test
    void statsTabIgnoresClicksWhereTheHiddenMoneyButtonsLie() throws Exception {
        ServerPlayer alex = w.join("Alex", true, new BlockPos(5, 1, -4));
        CheckoutBlockEntity counter = openCounter(alex);
        alex.getInventory().setItem(5, new ItemStack(Items.EMERALD, 40));
        // Records where Deposit is drawn on the home tab; the click further down lands there after
        // the Stats tab is shown.
        GuiGraphicsExtractor.Text deposit = TestWorld.draw().texts.stream().filter(t -> t.text().equals("Deposit")).findFirst().orElseThrow();
        click("Stats");
        Thread.sleep(61);
        Minecraft.getInstance().screen.mouseClicked(new MouseButtonEvent(deposit.x() + 2, deposit.y() + 2, 0, 0), false);
        // The carried 40 emeralds stay put and the balance stays 0, so the Stats tab does not
        // react to a click where Deposit was drawn.
        assertEquals(40, Wallet.count(alex));
        assertEquals(0, counter.getBalance());
    }

    @Test
    void inventoryKeyTypedIntoTheRenameBoxKeepsTheScreen() {
        openCounter(w.join("Alex", true, new BlockPos(5, 1, -4)));
        ShopScreen screen = assertInstanceOf(ShopScreen.class, Minecraft.getInstance().screen);
        click("Rename");
        // 69 is GLFW's key code for E, the default inventory key. The screen must stay open and
        // the rename box must take the 'e' typed next.
        screen.keyPressed(new KeyEvent(69));
        screen.charTyped(new CharacterEvent('e'));
        assertSame(screen, Minecraft.getInstance().screen);
        assertTrue(TestWorld.texts().contains("e"));
    }

    @Test
    void firingOneDropsTicksThatWouldNowMarkOthers() {
        openCounter(w.join("Alex", true, new BlockPos(5, 1, -4)), "Ann", "Bob", "Cid");
        click("Bob", 0, -19);
        // Index 0 is the first row's Fire button, which is Ann's, while Bob is the ticked row.
        click("Fire", 0, 0);
        click("Confirm");
        List<String> texts = TestWorld.texts();
        assertTrue(texts.containsAll(List.of("Bob", "Cid")) && !texts.contains("Ann"), texts::toString);
        // Once Ann is fired the rows below move up, and the selection button is gone, so Bob's
        // tick does not carry over to another row.
        assertFalse(texts.contains("Fire selected (1)"), texts::toString);
    }
}
