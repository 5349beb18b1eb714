/*
 * Defines the ATM block, which has a boolean broken state that starts false. An empty-handed use
 * on the server passes the player and the block's position to AtmServer.open, while the client
 * side only reports success.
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** The self-service ATM. A broken one gives no light. */
public class AtmBlock extends Block {
	/**
	 * Added in createBlockStateDefinition, which the Block constructor runs, so the constructor
	 * below can already set it in the default state.
	 */
	public static final BooleanProperty BROKEN = BooleanProperty.create("broken");

	public AtmBlock(Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(BROKEN, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(BROKEN);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Nothing opens on the client; only the server side hands the click to AtmServer.
		if (level.isClientSide()) return InteractionResult.SUCCESS;
		if (player instanceof ServerPlayer sp) AtmServer.open(sp, pos, false);
		return InteractionResult.CONSUME;
	}
}
