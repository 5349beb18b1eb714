/*
 * Defines the staffed bank counter block, whose empty-handed use on the server passes the player
 * and position to AtmServer.openCounter.
 */
package com.alvodex.block;

import com.alvodex.bank.AtmServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The staffed bank counter. */
public class BankCounterBlock extends Block {
	public BankCounterBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (level.isClientSide()) return InteractionResult.SUCCESS;
		// Only a ServerPlayer can be passed on; any other Player still gets CONSUME, so the click
		// is taken but nothing opens.
		if (player instanceof ServerPlayer sp) AtmServer.openCounter(sp, pos);
		return InteractionResult.CONSUME;
	}
}
