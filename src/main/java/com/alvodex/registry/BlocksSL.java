/*
 * Creates each shop block from a shared property template and records it by path in an
 * insertion-ordered map; registerBlocks then hands each block to the helper under
 * AlvoDex.locate(path). Each block's properties carry a key built from the same path string it is
 * registered under, so the path given to shopProps and to register must match, as "atm_block" does
 * for the ATM.
 */
package com.alvodex.registry;

import com.alvodex.AlvoDex;
import com.alvodex.block.AtmBlock;
import com.alvodex.block.BankCounterBlock;
import com.alvodex.block.CheckoutCounterBlock;
import com.alvodex.block.PlayerShopBlock;
import com.alvodex.block.ShelfBlock;
import com.alvodex.block.StockroomCrateBlock;
import com.alvodex.block.WholesaleBlock;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Registry of all Supermarket Life blocks.
 */
public interface BlocksSL {

    /**
     * Declared first because interface fields initialize in textual order, and every block field
     * below calls register, which writes here.
     */
    Map<String, Block> BLOCKS = new LinkedHashMap<>();

    // ── Shelf ───────────────────────────────────────────────────────────────
    Block SHELF = register("shelf", new ShelfBlock(shopProps("shelf", Blocks.OAK_PLANKS)));

    // ── Checkout Counter ────────────────────────────────────────────────────
    Block CHECKOUT_COUNTER = register("checkout_counter", new CheckoutCounterBlock(shopProps("checkout_counter", Blocks.OAK_PLANKS)));

    // ── Stockroom Crate ─────────────────────────────────────────────────────
    Block STOCKROOM_CRATE = register("stockroom_crate", new StockroomCrateBlock(shopProps("stockroom_crate", Blocks.BARREL)));

    // ── Wholesale Desk ──────────────────────────────────────────────────────
    Block WHOLESALE_DESK = register("wholesale_desk", new WholesaleBlock(shopProps("wholesale_desk", Blocks.IRON_BLOCK)));

    // ── Player Shop ─────────────────────────────────────────────────────────
    Block PLAYER_SHOP = register("player_shop", new PlayerShopBlock(shopProps("player_shop", Blocks.IRON_BLOCK).lightLevel(s -> 3)));

    // ── ATM ─────────────────────────────────────────────────────────────────
    Block ATM = register("atm_block", new AtmBlock(shopProps("atm_block", Blocks.IRON_BLOCK)
            .lightLevel(s -> s.getValue(AtmBlock.BROKEN) ? 0 : 5)));

    // ── Bank Counter ────────────────────────────────────────────────────────
    Block BANK_COUNTER = register("bank_counter", new BankCounterBlock(shopProps("bank_counter", Blocks.OAK_PLANKS)));

    // ── Registration helpers ────────────────────────────────────────────────

    static Block register(String path, Block block) {
        BLOCKS.put(path, block);
        return block;
    }

    /**
     * Uses the same identifier that registerBlocks registers under, so the id set on the
     * properties and the registered name agree.
     */
    static ResourceKey<Block> blockKey(String path) {
        return ResourceKey.create(Registries.BLOCK, AlvoDex.locate(path));
    }

    /**
     * Copies every property of the source block, then overrides map colour, hardness 2.0, blast
     * resistance 3.0, sound and occlusion, so the iron-based and barrel-based blocks still use
     * wood sounds. Callers can chain more settings, such as the ATM's light level, which is 5
     * unless BROKEN is true and 0 when it is.
     */
    static BlockBehaviour.Properties shopProps(String path, Block source) {
        return BlockBehaviour.Properties.ofFullCopy(source)
                .setId(blockKey(path))
                .mapColor(MapColor.COLOR_LIGHT_GRAY)
                .strength(2.0f, 3.0f)
                .sound(SoundType.WOOD)
                .noOcclusion();
    }

    static void registerBlocks(AlvoDex.RegisterHelper<Block> helper) {
        BLOCKS.forEach((path, b) -> helper.register(AlvoDex.locate(path), b));
    }
}
