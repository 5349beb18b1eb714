package com.alvodex.playershop;

import com.alvodex.economy.PriceBook;
import com.alvodex.economy.Wallet;
import com.alvodex.network.PlayerShopOpenPayload;
import com.alvodex.network.PlayerShopResultPayload;
import com.alvodex.wholesale.WholesaleEntry;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Server side of the player shop: sends the catalogue-and-balance snapshot and handles purchases. */
public final class PlayerShopServer {

    /** The most items a single purchase may hand over. */
    private static final int MAX_BUY = 64;

    private PlayerShopServer() {
    }

    /** Open the player shop for {@code player}: every item, their balance. */
    public static void open(ServerPlayer player, Supermarket shop) {
        player.connection.send(new PlayerShopOpenPayload(
                shop.checkout(),
                Wallet.count(player),
                PlayerShopCatalog.entries())
                .toVanillaClientbound());
    }

    /**
     * Sell up to {@code requested} of the entry {@code key} to {@code player}, limited to one stack. The
     * full price is taken from the wallet, the goods go to the inventory, and the sale is paid into the
     * nearest till. If the inventory has no room, the money is returned; what does not fit is refunded.
     */
    public static void buy(ServerPlayer player, Supermarket shop, String key, int requested) {
        // An unknown key, or one left over from before an invalidate(), is answered as unavailable
        // without touching the wallet.
        WholesaleEntry entry = PlayerShopCatalog.byKey(key);
        if (entry == null) {
            reply(player, false, "alvodex.playershop.unavailable", Wallet.count(player));
            return;
        }
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.itemId()));
        if (item == null || item == Items.AIR) {
            reply(player, false, "alvodex.playershop.unavailable", Wallet.count(player));
            return;
        }
        ItemStack sample = new ItemStack(item);
        // Bounded to 1..min(64, max stack). Requesting 100 of a 16-stack item gives 16, and 0 or a
        // negative request gives 1.
        int count = Math.max(1, Math.min(requested, Math.min(MAX_BUY, sample.getMaxStackSize())));
        // The multiplication is done in long so that price times count cannot wrap before the
        // comparison below.
        long total = (long) PriceBook.retailPriceOf(sample) * count;
        int have = Wallet.count(player);
        if (have < total) {
            reply(player, false, "alvodex.playershop.too_poor", Wallet.count(player));
            return;
        }
        // Money is taken before the goods are handed over, so the refund below has to put back
        // exactly the same total.
        Wallet.take(player, (int) total);
        ItemStack goods = sample.copy();
        goods.setCount(count);
        // When addItem reports failure, the sale is undone by refunding the total and no till is
        // credited.
        // addItem takes from the stack it is given what fits, so it gets a copy: goods is still
        // reported below.
        ItemStack left = goods.copy();
        if (!player.addItem(left)) {
            // No room: hand the money back rather than take it for nothing.
            Wallet.give(player, (int) total);
            reply(player, false, "alvodex.playershop.inv_full", Wallet.count(player));
            return;
        }
        // What did not fit is refunded at unit price, and only what was handed over is sold.
        if (!left.isEmpty()) {
            long refund = total / count * left.getCount();
            Wallet.give(player, (int) refund);
            total -= refund;
            count -= left.getCount();
            goods.setCount(count);
        }
        // Credit the sale to the nearest till.
        ServerLevel level = player.level();
        // The till is paid only after the goods reach the inventory, and it is located from the
        // shop's checkout position.
        SupermarketManager.payIntoNearestTill(level, shop.checkout(), goods, (int) total, player.getUUID());
        reply(player, true,
                Component.translatable("alvodex.playershop.bought",
                        goods.getHoverName(), count, total),
                Wallet.count(player));
    }

    /**
     * Convenience overload that wraps a translation key in a Component.
     */
    private static void reply(ServerPlayer player, boolean success, String key, int balance) {
        reply(player, success, Component.translatable(key), balance);
    }

    private static void reply(ServerPlayer player, boolean success, Component message, int balance) {
        player.connection.send(
                new PlayerShopResultPayload(success, message, balance).toVanillaClientbound());
    }
}
