/*
 * Builds one block entity type per shop block, each tied to a single block from BlocksSL. Each
 * type is kept by path so registerBlockEntityTypes can pass every entry to the helper in
 * declaration order.
 */
package com.alvodex.registry;

import com.alvodex.AlvoDex;
import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.block.entity.ShelfBlockEntity;
import com.alvodex.block.entity.StockroomCrateBlockEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Block entity types for all Supermarket Life block entities.
 */
public interface BlockEntityTypesSL {

    /**
     * Must stay above the type fields: interface fields initialize in textual order, so register
     * would find this null if it came later.
     */
    Map<String, BlockEntityType<?>> BLOCK_ENTITY_TYPES = new LinkedHashMap<>();

    /**
     * Reading BlocksSL.SHELF forces BlocksSL to initialize first, so the block array holds the
     * built block here.
     */
    BlockEntityType<ShelfBlockEntity> SHELF = register("shelf", new BlockEntityType<>(ShelfBlockEntity::new, new Block[]{BlocksSL.SHELF}));
    BlockEntityType<CheckoutBlockEntity> CHECKOUT = register("checkout", new BlockEntityType<>(CheckoutBlockEntity::new, new Block[]{BlocksSL.CHECKOUT_COUNTER}));
    BlockEntityType<StockroomCrateBlockEntity> STOCKROOM_CRATE = register("stockroom_crate", new BlockEntityType<>(StockroomCrateBlockEntity::new, new Block[]{BlocksSL.STOCKROOM_CRATE}));

    static <T extends BlockEntityType<?>> T register(String path, T type) {
        BLOCK_ENTITY_TYPES.put(path, type);
        return type;
    }

    static void registerBlockEntityTypes(AlvoDex.RegisterHelper<BlockEntityType<?>> helper) {
        BLOCK_ENTITY_TYPES.forEach((path, t) -> helper.register(AlvoDex.locate(path), t));
    }
}
