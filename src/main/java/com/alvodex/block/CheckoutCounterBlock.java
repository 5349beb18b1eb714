/*
 * Defines the checkout counter, a block carrying a CheckoutBlockEntity that turns into a
 * registered shop when a player places it. Placement records the placer as owner and registers the
 * position with the level's SupermarketManager, and removal makes that manager forget the
 * position. Using the block on the server opens the entity's menu, writing the position into the
 * open packet, then sends the shop's data to the player. Comparators read their signal from the
 * entity.
 */
package com.alvodex.block;

import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.network.ShopNetworking;
import com.alvodex.world.data.SupermarketManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The checkout counter: its entity holds the shop, owned by the player who placed it. */
public class CheckoutCounterBlock extends Block implements EntityBlock {
	public CheckoutCounterBlock(Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new CheckoutBlockEntity(pos, state);
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
		// All three checks must pass, so a placement on the client, by a placer that is not a
		// player, or before the entity exists sets no owner and registers no shop.
		if (level instanceof ServerLevel server && placer instanceof Player player
				&& level.getBlockEntity(pos) instanceof CheckoutBlockEntity counter) {
			counter.setOwner(player.getUUID());
			SupermarketManager.get(server).register(pos);
		}
	}

	@Override
	protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
		// Forgets the shop and releases its staff.
		SupermarketManager.get(level).forget(level, pos);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (level.isClientSide()) return InteractionResult.SUCCESS;
		if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof CheckoutBlockEntity counter) {
			// ShopMenu.fromNetwork reads the counter's position back.
			sp.openMenu(counter, buf -> buf.writeBlockPos(pos));
			// This follows openMenu, so the shop details go to the player after the menu has been
			// opened for them.
			ShopNetworking.sendShopData(sp, counter);
		}
		return InteractionResult.CONSUME;
	}

	@Override
	protected boolean hasAnalogOutputSignal(BlockState state) {
		return true;
	}

	@Override
	protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
		// A position holding no CheckoutBlockEntity gives signal 0 rather than failing.
		return level.getBlockEntity(pos) instanceof CheckoutBlockEntity counter ? counter.getComparatorSignal() : 0;
	}
}
