/*
 * Tests the player shop stand: a player opens its screen, searches, and buys items with emeralds
 * from their inventory, and the money goes into the till of the checkout counter placed nearby.
 * Alex places the counter and the stand in the field initializers, and Steve joins as the buyer
 * whose client sends the buy payloads. Tests cover the screen flow, the search box after a resize,
 * retail staying above the wholesale price, clamping counts to one stack, full inventories,
 * refusals, and crediting cashiers near the till. Both price percentages are read at construction
 * and put back after each test.
 */
package com.alvodex.playershop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvodex.Config;
import com.alvodex.TestWorld;
import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.client.PlayerShopScreen;
import com.alvodex.economy.PriceBook;
import com.alvodex.economy.Wallet;
import com.alvodex.network.PlayerShopBuyPayload;
import com.alvodex.registry.ItemsSL;
import com.alvodex.wholesale.WholesaleCatalog;
import com.alvodex.wholesale.WholesaleEntry;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import java.util.List;
import java.util.Map;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 10: the player shop block sells to players for carried emeralds. */
class PlayerShopTest {
    private final TestWorld w = new TestWorld();
    private final ServerPlayer owner = w.join("Alex", false, new BlockPos(0, 64, 3));
    private final BlockPos checkout = w.place(owner, ItemsSL.CHECKOUT_COUNTER, new BlockPos(0, 63, 0), 0);
    private final CheckoutBlockEntity counter = (CheckoutBlockEntity) w.level.getBlockEntity(checkout);
    private final Supermarket shop = counter.getSupermarket();
    private final BlockPos stand = w.place(owner, ItemsSL.PLAYER_SHOP, new BlockPos(-3, 63, 0), 0);
    private final ServerPlayer buyer = w.join("Steve", true, new BlockPos(-3, 64, 2));
    private final Inventory inv = buyer.getInventory();

    /**
     * Read at construction so stop() can restore the percentages that retailStaysAboveBuyBack
     * changes; Config is shared across tests.
     */
    private final int retailPercent = Config.RETAIL_PRICE_PERCENT.get();
    private final int wholesalePercent = Config.WHOLESALE_PRICE_PERCENT.get();

    @AfterEach
    void stop() {
        Config.RETAIL_PRICE_PERCENT.set(retailPercent);
        Config.WHOLESALE_PRICE_PERCENT.set(wholesalePercent);
        w.stop();
    }

    private static String key(Item item) {
        // Catalog keys are ITEM_PREFIX followed by the registry id, the same form the wholesale
        // lookup uses.
        return WholesaleEntry.ITEM_PREFIX + BuiltInRegistries.ITEM.getKey(item);
    }

    private static int retail(Item item) {
        // Retail price of one item, used to work out the expected emerald totals.
        return PriceBook.retailPriceOf(new ItemStack(item));
    }

    /** Sends a buy as the open screen does and returns the status line it then shows. */
    private String buy(Item item, int count) {
        // The status line is the last text on the open screen, so callers must use the stand
        // before buying.
        Minecraft.getInstance().getConnection().send(new PlayerShopBuyPayload(checkout, key(item), count).toVanillaServerbound());
        List<String> texts = TestWorld.texts();
        return texts.get(texts.size() - 1);
    }

    private int count(Item item) {
        int n = 0;
        // Bought items can land in any slot, so every slot is summed.
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(item)) n += inv.getItem(i).getCount();
        return n;
    }

    @Test
    void playerBuysWithCarriedEmeraldsThroughTheScreen() {
        inv.setItem(5, new ItemStack(Items.EMERALD, 40));
        w.use(buyer, stand);
        assertInstanceOf(PlayerShopScreen.class, Minecraft.getInstance().screen);
        // Clicking the search box focuses it, so the typed characters go into it.
        TestWorld.click("Search...");
        for (char c : "bread".toCharArray()) Minecraft.getInstance().screen.charTyped(new CharacterEvent(c));
        // With the list filtered to bread, Buy takes a single loaf.
        TestWorld.click("Buy");

        int price = retail(Items.BREAD);
        assertEquals(1, count(Items.BREAD));
        // With 40 carried and price p, the buyer keeps 40 − p and both the till and revenue show
        // p.
        assertEquals(40 - price, Wallet.count(buyer));
        assertEquals(price, shop.balance());
        assertEquals(price, shop.revenue());
        assertEquals(Map.of("minecraft:bread", 1L), shop.itemSales());
        assertEquals(1, counter.getLifetimeCustomers());
        // A till holding only one loaf's price gives a comparator signal of 1.
        assertEquals(1, counter.getComparatorSignal());
        List<String> texts = TestWorld.texts();
        // The screen shows the buyer's emeralds left after the sale.
        assertTrue(texts.contains(Integer.toString(40 - price)), texts.toString());
        assertEquals("Bought item.minecraft.bread ×1 for " + price + " emeralds.", texts.get(texts.size() - 1));
    }

    @Test
    void searchBoxStaysAfterAResize() {
        w.use(buyer, stand);
        // The resize rebuilds the screen, and the search box must still take typing afterwards.
        Minecraft.getInstance().screen.resize(640, 360);
        TestWorld.type("Search...", 0, "bread");
        assertTrue(TestWorld.texts().contains("bread"));
    }

    @Test
    void retailStaysAboveBuyBack() {
        Config.RETAIL_PRICE_PERCENT.set(100);
        Config.WHOLESALE_PRICE_PERCENT.set(99);
        // The cached catalogs are cleared so the new percentages take effect.
        PlayerShopCatalog.invalidate();
        WholesaleCatalog.invalidate();
        for (WholesaleEntry e : PlayerShopCatalog.entries()) {
            // Strictly greater, even with retail at 100% and wholesale at 99%.
            assertTrue(e.price() > WholesaleCatalog.byKey(e.key()).price(), e.key());
        }
    }

    @Test
    void countIsClampedToOneStack() {
        inv.setItem(5, new ItemStack(Items.EMERALD, 64));
        inv.setItem(6, new ItemStack(Items.EMERALD, 64));
        inv.setItem(7, new ItemStack(Items.EMERALD, 64));
        w.use(buyer, stand);
        // Ender pearls stack to 16, so a request for 100 yields 16.
        buy(Items.ENDER_PEARL, 100); // stacks to 16
        assertEquals(16, count(Items.ENDER_PEARL));
        // A count of 0 is raised to 1.
        buy(Items.BREAD, 0);
        assertEquals(1, count(Items.BREAD));
        // 3 × 64 = 192 carried, less sixteen pearls and one loaf.
        assertEquals(192 - 16 * retail(Items.ENDER_PEARL) - retail(Items.BREAD), Wallet.count(buyer));
    }

    @Test
    void fullInventoryHandsTheMoneyBack() {
        w.use(buyer, stand);
        for (int i = 0; i < inv.getContainerSize(); i++) inv.setItem(i, new ItemStack(Items.STONE, 64));
        // Every slot holds stone and slot 5 now emeralds, so no slot has room for bread.
        inv.setItem(5, new ItemStack(Items.EMERALD, 64));
        assertEquals("Your inventory is full.", buy(Items.BREAD, 1));
        // The emeralds come back, and neither the till nor the sales count moves.
        assertEquals(64, Wallet.count(buyer));
        assertEquals(0, shop.balance());
        assertEquals(0, shop.sales());

        // 63 bread in slot 4 leave room for exactly 1.
        inv.setItem(4, new ItemStack(Items.BREAD, 63));
        int price = retail(Items.BREAD);
        // 2 asked, 1 fits, and only the one is charged.
        assertEquals("Bought item.minecraft.bread ×1 for " + price + " emeralds.", buy(Items.BREAD, 2));
        assertEquals(64, count(Items.BREAD));
        assertEquals(64 - price, Wallet.count(buyer));
        assertEquals(price, shop.balance());
    }

    @Test
    void refusalsMoveNothing() {
        inv.setItem(5, new ItemStack(Items.EMERALD, 1));
        w.use(buyer, stand);
        // Emeralds are not on sale here.
        assertEquals("This item is not available.", buy(Items.EMERALD, 1));
        // A single emerald does not cover the bread's price.
        assertEquals("Not enough emeralds.", buy(Items.BREAD, 1));
        assertEquals(1, Wallet.count(buyer));
        assertEquals(0, count(Items.BREAD));
        assertEquals(0, shop.balance());
    }

    @Test
    void saleCreditsCashiersWithinSixBlocksOfTheTill() {
        // Near at 5 blocks and Far at 7 fall on either side of the six-block limit.
        VillagerEntityMCA near = w.villager("Near", checkout.offset(5, 0, 0));
        VillagerEntityMCA far = w.villager("Far", checkout.offset(7, 0, 0));
        // Hired straight through the manager, with no payload involved.
        SupermarketManager.get(w.level).hire(w.level, near.getUUID(), ShopRole.CASHIER, shop, 0);
        SupermarketManager.get(w.level).hire(w.level, far.getUUID(), ShopRole.CASHIER, shop, 0);
        // The stand's sale of 9 goes into the nearest till, the one at the checkout, and credits
        // its near cashier with the 9.
        SupermarketManager.payIntoNearestTill(w.level, stand, new ItemStack(Items.BREAD), 9, buyer.getUUID());
        assertEquals(9, shop.staff().get(near.getUUID()).salesServed());
        assertEquals(0, shop.staff().get(far.getUUID()).salesServed());
        assertEquals(9, shop.balance());
    }
}
