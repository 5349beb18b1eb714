/*
 * Tests that the mod loads. One test starts a server, checks how many entries the mod adds to each
 * registry, its professions' flags, the contents of its creative tab, that each listed payload
 * type is registered and that a shelf renderer can be created, then ticks and stops the server.
 * The other test initializes the two common networking classes in a class loader that refuses
 * every client class, as a dedicated server would.
 */
package com.alvodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvodex.economy.RecipePriceTable;
import com.alvodex.network.*;
import com.alvodex.registry.BlockEntityTypesSL;
import com.alvodex.registry.ItemsSL;
import com.alvodex.registry.MenusSL;
import com.alvodex.registry.ProfessionsSL;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.stream.StreamSupport;

import net.conczin.mca.registry.ProfessionsMCA;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

/** Job 1 and 2's frame: the loader loads the mod, a server starts and stops. */
class LoadTest {
    /**
     * Counts only entries whose key namespace is the mod's id, so vanilla and other mods' entries
     * do not change the expected numbers.
     */
    private static <T> long ours(Registry<T> registry) {
        return StreamSupport.stream(registry.spliterator(), false)
                .filter(v -> registry.getKey(v).getNamespace().equals(AlvoDex.MOD_ID)).count();
    }

    @Test
    void loadsRegistersAndStarts() {
        MinecraftServer server = Main.start(Dist.CLIENT);

        assertEquals(7, ours(BuiltInRegistries.BLOCK));
        assertEquals(8, ours(BuiltInRegistries.ITEM));
        assertEquals(3, ours(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertSame(MenusSL.SHOP, BuiltInRegistries.MENU.getValue(AlvoDex.locate("shop")));
        assertEquals(4, ours(BuiltInRegistries.POINT_OF_INTEREST_TYPE));
        assertEquals(6, ours(BuiltInRegistries.VILLAGER_PROFESSION));
        assertEquals(3, ours(BuiltInRegistries.DATA_COMPONENT_TYPE));
        assertEquals(1, ours(NeoForgeRegistries.ATTACHMENT_TYPES));

        var jobs = List.of(ProfessionsSL.CASHIER_KEY, ProfessionsSL.STOCKER_KEY, ProfessionsSL.PURCHASER_KEY,
                ProfessionsSL.MANAGER_KEY, ProfessionsSL.SECURITY_KEY, ProfessionsSL.BANKER_KEY);
        assertTrue(ProfessionsMCA.IS_IMPORTANT.containsAll(jobs));
        // Maps each job, in list order, to whether CAN_NOT_TRADE contains it, so only security and
        // banker, the last two, are expected in that set.
        assertEquals(List.of(false, false, false, false, true, true),
                jobs.stream().map(ProfessionsMCA.CAN_NOT_TRADE::contains).toList());

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(AlvoDex.locate("general"));
        // The comparison is ordered and complete: the tab must show exactly the registered mod
        // items, in the order ItemsSL.ITEMS.values() yields them.
        assertEquals(List.copyOf(ItemsSL.ITEMS.values()), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());

        for (var type : List.of(ShopDataPayload.TYPE, ShopRenamePayload.TYPE, ShopHirePayload.TYPE,
                ShopWithdrawPayload.TYPE, ShopDepositPayload.TYPE, ShopSetWagePayload.TYPE, ShopAdvertisePayload.TYPE,
                ShopRetaskPayload.TYPE, ShopBulkFirePayload.TYPE, ShopNotifyPayload.TYPE, WholesaleOpenPayload.TYPE,
                WholesaleBuyPayload.TYPE, WholesaleResultPayload.TYPE, AtmOpenPayload.TYPE, AtmActionPayload.TYPE,
                PlayerShopOpenPayload.TYPE, PlayerShopBuyPayload.TYPE, PlayerShopResultPayload.TYPE)) {
            // The payload id is the failure message, so a failure names the unregistered type.
            assertTrue(PayloadRegistrar.isRegistered(type), type.id().toString());
        }
        assertNotNull(BlockEntityRenderers.create(BlockEntityTypesSL.SHELF));

        assertSame(server, AlvoDex.getServer());
        assertTrue(RecipePriceTable.available());
        // After 20 ticks the server is stopped, and the reference AlvoDex.getServer returned
        // earlier must then be null.
        Main.tick(server, 20);
        Main.stop(server);
        assertNull(AlvoDex.getServer());
    }

    @Test
    void commonPayloadHandlersLinkWithoutTheClientClasses() throws Exception {
        // A dedicated server has no client classes, yet it loads the common payload subscribers.
        List<URL> path = new java.util.ArrayList<>();
        for (String p : System.getProperty("java.class.path").split(File.pathSeparator)) path.add(new File(p).toURI().toURL());
        // A null parent means only the bootstrap loader is consulted, so the game's and the mod's
        // classes are all defined by this loader from the class path, where findClass can refuse
        // them.
        try (URLClassLoader server = new URLClassLoader(path.toArray(URL[]::new), null) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                // Each class in a client package is reported missing, so initializing a common
                // class that reaches one fails this test.
                if (name.startsWith("net.minecraft.client.") || name.startsWith("com.alvodex.client.")) throw new ClassNotFoundException(name);
                return super.findClass(name);
            }
        }) {
            // Initialize is true, so static initializers run and any client class they touch is
            // requested from the loader.
            for (Class<?> c : List.of(PlayerShopNetworking.class, ShopNetworking.class)) Class.forName(c.getName(), true, server);
        }
    }
}
