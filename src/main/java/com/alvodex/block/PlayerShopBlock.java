/*
 * Defines the player shop block: an empty-handed use on the server asks the level's
 * SupermarketManager for the shop nearest to this block and opens PlayerShopServer for that shop.
 */
package com.alvodex.block;

import com.alvodex.playershop.PlayerShopServer;
import com.alvodex.world.data.SupermarketManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The player shop: anyone buys here from the nearest shop. */
public class PlayerShopBlock extends Block {
	public PlayerShopBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (level.isClientSide()) return InteractionResult.SUCCESS;
		if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
			// When nearest finds no shop, the Optional is empty and nothing opens, though the
			// click is still consumed.
			SupermarketManager.get(server).nearest(server, pos).ifPresent(shop -> PlayerShopServer.open(sp, shop));
		}
		return InteractionResult.CONSUME;
	}
}
