package com.alvodex.block.entity;

import com.alvodex.registry.BlockEntityTypesSL;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A backroom crate: a {@link ShelfBlockEntity shelf} with its own name that never sends its
 * contents to clients.
 */
public class StockroomCrateBlockEntity extends ShelfBlockEntity {
	private static final Component DEFAULT_NAME = Component.translatable("container.alvodex.stockroom_crate");

	public StockroomCrateBlockEntity(BlockPos pos, BlockState state) {
		// Not chilled, so the crate accepts any item.
		super(BlockEntityTypesSL.STOCKROOM_CRATE, pos, state, false);
	}

	@Override
	protected Component getDefaultName() {
		return DEFAULT_NAME;
	}

	/** Contents stay server-side: the block's fill state carries what a player sees. */
	@Override
	protected boolean rendersContents() {
		// Gives an empty update tag and no update packet, and syncToClients skips it;
		// refreshFillState still updates the fill blockstate.
		return false;
	}
}
