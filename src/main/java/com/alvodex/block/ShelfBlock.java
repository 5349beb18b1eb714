package com.alvodex.block;

import com.alvodex.block.entity.ShelfBlockEntity;
import com.alvodex.world.data.ShopProtection;
import com.alvodex.world.data.SupermarketManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A shop shelf: 27 slots of merchandise, registered with the nearest shop while it stands. */
public class ShelfBlock extends Block implements EntityBlock {
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
	/** 0 = empty, 1 = partly stocked, 2 = every slot used; set by {@link ShelfBlockEntity#refreshFillState}. */
	public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 2);

	public ShelfBlock(Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(FILL, 0));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, FILL);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The front faces the player who placed it.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ShelfBlockEntity(pos, state);
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		// A fill change keeps the same block and is not a new shelf.
		if (level instanceof ServerLevel server && !oldState.is(this)) {
			SupermarketManager.get(server).registerShelf(server, pos);
		}
	}

	@Override
	protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
		SupermarketManager.get(level).unregisterShelf(level, pos);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (level.isClientSide()) return InteractionResult.SUCCESS;
		// Stocking is for those who may manage this spot of the shop.
		if (ShopProtection.mayManageOrWarn(level, pos, player, "message.alvodex.protect.no_break")
				&& level.getBlockEntity(pos) instanceof ShelfBlockEntity shelf) {
			player.openMenu(shelf);
		}
		return InteractionResult.CONSUME;
	}
}
