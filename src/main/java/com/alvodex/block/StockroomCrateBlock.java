package com.alvodex.block;

import com.alvodex.block.entity.StockroomCrateBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The backroom crate: a shelf block whose entity is a {@link StockroomCrateBlockEntity}. */
public class StockroomCrateBlock extends ShelfBlock {
	public StockroomCrateBlock(Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new StockroomCrateBlockEntity(pos, state);
	}
}
