/*
 * Wraps each shop block in a BlockItem and adds a bank card that stacks to one, recording all
 * items by path in insertion order for registerItems. Every block item's path repeats its block's
 * path, so item and block share one identifier, for example "atm_block" for the ATM.
 */
package com.alvodex.registry;

import com.alvodex.AlvoDex;
import com.alvodex.item.BankCardItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

/**
 * Registry of all Supermarket Life items (BlockItems + custom items).
 */
public interface ItemsSL {

    /**
     * Declared before the item fields because they initialize top to bottom and each one calls
     * register.
     */
    Map<String, Item> ITEMS = new LinkedHashMap<>();

    // ── Block Items ─────────────────────────────────────────────────────────
    Item SHELF = register("shelf", new BlockItem(BlocksSL.SHELF, blockProps("shelf")));
    Item CHECKOUT_COUNTER = register("checkout_counter", new BlockItem(BlocksSL.CHECKOUT_COUNTER, blockProps("checkout_counter")));
    Item STOCKROOM_CRATE = register("stockroom_crate", new BlockItem(BlocksSL.STOCKROOM_CRATE, blockProps("stockroom_crate")));
    Item WHOLESALE_DESK = register("wholesale_desk", new BlockItem(BlocksSL.WHOLESALE_DESK, blockProps("wholesale_desk")));
    Item PLAYER_SHOP = register("player_shop", new BlockItem(BlocksSL.PLAYER_SHOP, blockProps("player_shop")));
    Item ATM = register("atm_block", new BlockItem(BlocksSL.ATM, blockProps("atm_block")));
    Item BANK_COUNTER = register("bank_counter", new BlockItem(BlocksSL.BANK_COUNTER, blockProps("bank_counter")));

    // ── Custom Items ─────────────────────────────────────────────────────────
    Item BANK_CARD = register("bank_card", new BankCardItem(baseProps("bank_card").stacksTo(1)));

    // ── Registration helpers ────────────────────────────────────────────────

    static Item register(String path, Item item) {
        ITEMS.put(path, item);
        return item;
    }

    static ResourceKey<Item> itemKey(String path) {
        return ResourceKey.create(Registries.ITEM, AlvoDex.locate(path));
    }

    /**
     * setId uses the same path-based identifier that registerItems registers under, so both must
     * be given the same path.
     */
    static Item.Properties baseProps(String path) {
        return new Item.Properties().setId(itemKey(path));
    }

    /**
     * Adds the block description prefix so the item takes its translation key from its block
     * instead of having one of its own.
     */
    static Item.Properties blockProps(String path) {
        return baseProps(path).useBlockDescriptionPrefix();
    }

    static void registerItems(AlvoDex.RegisterHelper<Item> helper) {
        ITEMS.forEach((path, item) -> helper.register(AlvoDex.locate(path), item));
    }
}
