/*
 * Runs the server side of wholesale. open() sends the shop's balance and the cached catalog to the
 * player. restock() buys a capped quantity of one catalog item with shop funds and stocks it into
 * a stockroom crate. It validates the key and item, checks funds, locates a crate, withdraws the
 * money, refunds whatever the crate did not accept, and answers each outcome with a result
 * payload.
 */
package com.alvodex.wholesale;

import com.alvodex.block.entity.StockroomCrateBlockEntity;
import com.alvodex.network.WholesaleOpenPayload;
import com.alvodex.network.WholesaleResultPayload;
import com.alvodex.world.data.Supermarket;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 批发服务端核心：打开批发单、对仓库注货下单。
 */
public final class WholesaleServer {
    /** 单次最多批这么多件（服务端再按该物品叠堆上限收束）。 */
    private static final int MAX_BUY = 64;
    /** 在收银台周围找仓库箱的水平半径。 */
    private static final int SCAN = 16;

    private WholesaleServer() {
    }

    public static void open(ServerPlayer player, Supermarket shop) {
        // The balance is a long, clamped to Integer.MAX_VALUE so it fits the payload's int.
        player.connection.send(new WholesaleOpenPayload(
                (int) Math.min(shop.balance(), Integer.MAX_VALUE),
                WholesaleCatalog.entries(),
                true, shop.customName()).toVanillaClientbound());
    }

    public static void restock(ServerPlayer player, Supermarket shop, String key, int requested) {
        WholesaleEntry entry = WholesaleCatalog.byKey(key);
        if (entry == null) {
            reply(player, false, "alvodex.wholesale.unavailable", 0);
            return;
        }
        // Resolves the registry item from the entry's id. A null result or AIR means nothing can
        // be delivered.
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.itemId()));
        if (item == null || item == Items.AIR) {
            reply(player, false, "alvodex.wholesale.unavailable", 0);
            return;
        }
        ItemStack sample = new ItemStack(item);
        // Clamps the count to 1..min(64, stack size). Requesting 100 ender pearls (stack size 16)
        // gives 16; requesting 0 or a negative amount gives 1.
        int count = Math.max(1, Math.min(requested, Math.min(MAX_BUY, sample.getMaxStackSize())));
        // Multiplied as a long so that price times count cannot overflow an int.
        long total = (long) entry.price() * count;
        if (shop.balance() < total) {
            reply(player, false, "alvodex.wholesale.not_enough", 0);
            return;
        }

        ServerLevel level = player.level();
        // The crate is looked up before any money is withdrawn, so a missing crate costs nothing.
        StockroomCrateBlockEntity crate = findCrate(level, shop).orElse(null);
        if (crate == null) {
            reply(player, false, "alvodex.wholesale.no_crate", 0);
            return;
        }

        // A short withdrawal puts back what was taken and aborts as insufficient funds.
        long paid = shop.withdrawBalance(total);
        if (paid < total) {
            shop.addBalance(paid);
            reply(player, false, "alvodex.wholesale.not_enough", 0);
            return;
        }

        ItemStack delivery = sample.copy();
        delivery.setCount(count);
        // The returned stack is what the crate did not take, and its value goes back to the shop.
        // e.g. 16 items at price 5 with room for 10: 6 are returned and 30 refunded, while 10 are
        // delivered and 50 is recorded as cost.
        ItemStack remainder = crate.stock(delivery);
        if (!remainder.isEmpty()) {
            shop.addBalance((long) entry.price() * remainder.getCount());
        }
        int delivered = count - remainder.getCount();
        // Only delivered units count toward procurement cost, and a record is written only when at
        // least one unit was delivered.
        shop.addProcurementCost((long) entry.price() * delivered);
        if (delivered > 0) {
            shop.addProcureRecord(level.getGameTime(), entry.itemId(), delivered,
                    (long) entry.price() * delivered, player.getName().getString());
        }

        int balance = (int) Math.min(shop.balance(), Integer.MAX_VALUE);
        if (delivered > 0) {
            reply(player, true, Component.translatable("alvodex.wholesale.restocked",
                    delivery.getHoverName(), delivered, (long) entry.price() * delivered), balance);
        } else {
            // A full crate still answers with success true, after the whole payment has been
            // refunded above.
            reply(player, true, Component.translatable("alvodex.wholesale.crate_full"), balance);
        }
    }

    /**
     * Prefers crates registered as shop shelves, in shelves() order. Otherwise it scans an
     * inclusive 33 by 9 by 33 block box centred on the checkout and returns the first crate found.
     */
    private static Optional<StockroomCrateBlockEntity> findCrate(ServerLevel level, Supermarket shop) {
        for (BlockPos pos : shop.shelves()) {
            if (level.getBlockEntity(pos) instanceof StockroomCrateBlockEntity crate) {
                return Optional.of(crate);
            }
        }
        BlockPos c = shop.checkout();
        for (BlockPos pos : BlockPos.betweenClosed(
                c.offset(-SCAN, -4, -SCAN), c.offset(SCAN, 4, SCAN))) {
            if (level.getBlockEntity(pos) instanceof StockroomCrateBlockEntity crate) {
                return Optional.of(crate);
            }
        }
        return Optional.empty();
    }

    /**
     * Wraps a translation key into a message component.
     */
    private static void reply(ServerPlayer player, boolean success, String key, int balance) {
        reply(player, success, Component.translatable(key), balance);
    }

    private static void reply(ServerPlayer player, boolean success, Component message, int balance) {
        player.connection.send(new WholesaleResultPayload(success, message, balance).toVanillaClientbound());
    }
}
