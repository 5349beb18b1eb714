/*
 * Tests for the wholesale desk, which moves stock into the shop's stockroom crate and takes the
 * cost from the shop's till balance. Each test builds a fresh world with the owner, a checkout and
 * a desk. Buys either go through the desk screen or are sent as the same network payload the
 * screen sends, and the test then reads the status line back. Together they pin down stack
 * clamping, partial refunds, the order in which refusals are checked, catalogue sorting and
 * filtering, category classification and who may use the desk.
 */
package com.alvodex.wholesale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvodex.TestWorld;
import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.block.entity.StockroomCrateBlockEntity;
import com.alvodex.client.WholesaleScreen;
import com.alvodex.economy.PriceBook;
import com.alvodex.network.WholesaleBuyPayload;
import com.alvodex.registry.ItemsSL;
import com.alvodex.world.data.Supermarket;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 9: the wholesale desk restocks the stockroom crate from the till. */
class WholesaleTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own world. These fields are
     * initialised top to bottom: the owner must exist before placing blocks, and the checkout must
     * be placed before its shop can be read.
     */
    private final TestWorld w = new TestWorld();
    private final ServerPlayer owner = w.join("Alex", true, new BlockPos(0, 64, 3));
    private final BlockPos checkout = w.place(owner, ItemsSL.CHECKOUT_COUNTER, new BlockPos(0, 63, 0), 0);
    private final Supermarket shop = ((CheckoutBlockEntity) w.level.getBlockEntity(checkout)).getSupermarket();
    /**
     * The desk sits three blocks from the checkout, so it belongs to that shop.
     */
    private final BlockPos desk = w.place(owner, ItemsSL.WHOLESALE_DESK, new BlockPos(-3, 63, 0), 0);

    @AfterEach
    void stop() {
        w.stop();
    }

    /**
     * Each call places a new crate three blocks to the other side and returns its block entity, so
     * a test calls it at most once.
     */
    private StockroomCrateBlockEntity crate() {
        return (StockroomCrateBlockEntity) w.level.getBlockEntity(
                w.place(owner, ItemsSL.STOCKROOM_CRATE, new BlockPos(3, 63, 0), 0));
    }

    /**
     * Builds the catalogue key from the item's registry id, giving the same form as the literal
     * "item:minecraft:bread" used below.
     */
    private static String key(Item item) {
        return WholesaleEntry.ITEM_PREFIX + BuiltInRegistries.ITEM.getKey(item);
    }

    /**
     * The catalogue price of an item is its buy-back price, as the bread entry check below
     * asserts, so expected costs are worked out from this.
     */
    private static int price(Item item) {
        return PriceBook.buyBackPriceOf(new ItemStack(item));
    }

    /** Sends a buy as the open screen does and returns the status line it then shows. */
    private static String buy(Item item, int count) {
        Minecraft.getInstance().getConnection().send(new WholesaleBuyPayload(key(item), count));
        List<String> texts = TestWorld.texts();
        // The status line is taken to be the last text the client recorded after the buy.
        return texts.get(texts.size() - 1);
    }

    @Test
    void ownerRestocksTheCrateThroughTheScreen() {
        StockroomCrateBlockEntity crate = crate();
        shop.addBalance(1000);
        w.use(owner, desk);
        assertInstanceOf(WholesaleScreen.class, Minecraft.getInstance().screen);
        TestWorld.click("Search...");
        for (char c : "bread".toCharArray()) Minecraft.getInstance().screen.charTyped(new CharacterEvent(c));
        GuiGraphicsExtractor.Text order = TestWorld.draw().texts.stream()
                .filter(t -> t.text().equals("Order")).findFirst().orElseThrow();
        // Clicks two pixels inside the "Order" label's origin with the left button, which orders
        // the searched item in the screen's default count.
        Minecraft.getInstance().screen.mouseClicked(new MouseButtonEvent(order.x() + 2, order.y() + 2, 0, 1), false);

        // The order fills one full stack of 64 bread, so the cost is 64 times the bread price. The
        // till drops by that amount and procurement cost rises by the same amount.
        long cost = 64L * price(Items.BREAD);
        assertEquals(64, crate.getItem(0).getCount());
        assertTrue(crate.getItem(0).is(Items.BREAD));
        assertEquals(1000 - cost, shop.balance());
        assertEquals(cost, shop.procurementCost());
        // A successful purchase adds exactly one ledger entry.
        assertEquals(1, shop.ledger().size());
        List<String> texts = TestWorld.texts();
        // The screen shows the new till balance as plain text.
        assertTrue(texts.contains(Long.toString(1000 - cost)), texts.toString());
        assertEquals("Restocked item.minecraft.bread ×64 for " + cost + " emeralds.", texts.get(texts.size() - 1));
    }

    @Test
    void searchBoxStaysAfterAResize() {
        w.use(owner, desk);
        // Resizes before typing, so the check covers the search box after the screen has rebuilt
        // its widgets.
        Minecraft.getInstance().screen.resize(640, 360);
        TestWorld.type("Search...", 0, "bread");
        assertTrue(TestWorld.texts().contains("bread"));
    }

    @Test
    void classifiesByTheFirstMatchingList() {
        // Lists are checked in a fixed order and the first match wins. Milk bucket matches food
        // before it can reach the tools list, and seeds match nature before "torch" can send them
        // elsewhere.
        assertEquals(WholesaleCategory.FOOD, WholesaleCategory.classify(Items.MILK_BUCKET)); // food before tools' "bucket"
        assertEquals(WholesaleCategory.TOOLS, WholesaleCategory.classify(Items.BUCKET));
        assertEquals(WholesaleCategory.DECORATION, WholesaleCategory.classify(Items.FLOWER_POT)); // before nature's "flower"
        assertEquals(WholesaleCategory.NATURE, WholesaleCategory.classify(Items.TORCHFLOWER_SEEDS)); // before "torch"
        assertEquals(WholesaleCategory.NATURE, WholesaleCategory.classify(Items.OAK_LOG)); // lists before the block default
        assertEquals(WholesaleCategory.BUILDING, WholesaleCategory.classify(Items.STONE));
        assertEquals(WholesaleCategory.INGREDIENTS, WholesaleCategory.classify(Items.STICK));
    }

    @Test
    void catalogueIsSortedAtBuyBackPriceWithoutBlockedItems() {
        List<WholesaleEntry> entries = WholesaleCatalog.entries();
        // The catalogue must already be in category, then price, then key order. Re-sorting it
        // must give an equal list.
        assertEquals(entries.stream().sorted(Comparator.comparing(WholesaleEntry::category)
                .thenComparingInt(WholesaleEntry::price).thenComparing(WholesaleEntry::key)).toList(), entries);
        // Emeralds, command blocks, spawn eggs and air must have no catalogue entry.
        for (Item blocked : List.of(Items.EMERALD, Items.COMMAND_BLOCK, Items.ZOMBIE_SPAWN_EGG, Items.AIR)) {
            assertNull(WholesaleCatalog.byKey(key(blocked)), key(blocked));
        }
        WholesaleEntry bread = WholesaleCatalog.byKey("item:minecraft:bread");
        assertEquals(new WholesaleEntry("item:minecraft:bread", "", "food", price(Items.BREAD)), bread);
    }

    @Test
    void countIsClampedToOneStack() {
        StockroomCrateBlockEntity crate = crate();
        shop.addBalance(1000);
        w.use(owner, desk);
        // A request for 100 ender pearls is cut to one stack, which for pearls is 16.
        buy(Items.ENDER_PEARL, 100); // stacks to 16
        assertEquals(16, crate.getItem(0).getCount());
        // A count of 0 is raised to 1, and the bread goes to the next free slot, slot 1.
        buy(Items.BREAD, 0);
        assertEquals(1, crate.getItem(1).getCount());
        // Both purchases are charged: 16 pearls plus 1 bread.
        assertEquals(1000 - 16L * price(Items.ENDER_PEARL) - price(Items.BREAD), shop.balance());
    }

    @Test
    void refundsWhatDoesNotFit() {
        StockroomCrateBlockEntity crate = crate();
        // Every slot except slot 0 is filled with full stone stacks, leaving room for only 4 more
        // bread on top of the 60 already in slot 0.
        for (int i = 1; i < crate.getContainerSize(); i++) crate.setItem(i, new ItemStack(Items.STONE, 64));
        crate.setItem(0, new ItemStack(Items.BREAD, 60));
        shop.addBalance(500);
        w.use(owner, desk);
        int p = price(Items.BREAD);

        // Of 10 requested, only 4 fit. Only 4 times the price is charged, and the status line
        // reports the 4 that were stocked.
        assertEquals("Restocked item.minecraft.bread ×4 for " + 4 * p + " emeralds.", buy(Items.BREAD, 10));
        assertEquals(64, crate.getItem(0).getCount());
        assertEquals(500 - 4 * p, shop.balance());
        assertEquals(4 * p, shop.procurementCost());
        assertEquals(4, shop.ledger().get(0).qty());

        // With no room left, the whole payment comes back: the balance is unchanged and no second
        // ledger entry is written.
        assertEquals("The crate is full. Money refunded.", buy(Items.BREAD, 10));
        assertEquals(500 - 4 * p, shop.balance());
        assertEquals(1, shop.ledger().size());
    }

    @Test
    void refusalsMoveNothing() {
        w.use(owner, desk);
        // Refusals are checked in order: availability, then till funds, then a crate. With a zero
        // balance, bread fails on funds before the missing crate is noticed.
        assertEquals("This item is not available.", buy(Items.EMERALD, 1));
        assertEquals("The till can't pay for this.", buy(Items.BREAD, 1));
        shop.addBalance(50);
        // With 50 in the till the funds check passes, but there is no crate. The balance stays at
        // 50, so nothing was kept.
        assertEquals("No stockroom crate nearby.", buy(Items.BREAD, 1));
        assertEquals(50, shop.balance());
        assertEquals(0, shop.procurementCost());
    }

    @Test
    void strangerCanNeitherOpenTheDeskNorBuy() {
        StockroomCrateBlockEntity crate = crate();
        shop.addBalance(50);
        ServerPlayer stranger = w.join("Steve", true, new BlockPos(0, 64, 4));
        // A second player uses the desk, gets a denial message naming the shop's position, and no
        // wholesale screen opens.
        w.use(stranger, desk);
        assertFalse(Minecraft.getInstance().screen instanceof WholesaleScreen);
        assertEquals("Shop at 0, 0 is not your shop.",
                stranger.systemMessages.get(stranger.systemMessages.size() - 1).getString());
        // The client still belongs to the owner. The stranger's direct payload must still move no
        // bread and take no money.
        Minecraft.getInstance().getConnection().send(new WholesaleBuyPayload("item:minecraft:bread", 1));
        assertTrue(crate.getItem(0).isEmpty());
        assertEquals(50, shop.balance());
    }
}
