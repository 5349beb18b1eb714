/*
 * Defines the wholesale desk block. On server-side use it looks up the shop nearest to the desk
 * and opens WholesaleServer only when the user owns that shop. Any other user gets a red chat
 * message naming the shop.
 */
package com.alvodex.block;

import com.alvodex.wholesale.WholesaleServer;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The wholesale desk: the nearest shop's owner orders stock here. */
public class WholesaleBlock extends Block {
	public WholesaleBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (level.isClientSide()) return InteractionResult.SUCCESS;
		if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
			Optional<Supermarket> shop = SupermarketManager.get(server).nearest(server, pos);
			// With no shop near, nothing opens.
			if (shop.isPresent()) {
				// Ownership is checked only against the nearest shop, so an owner using a desk
				// that lies closer to someone else's shop is refused.
				if (shop.get().isOwnedBy(sp.getUUID())) {
					WholesaleServer.open(sp, shop.get());
				} else {
					// The translatable message receives the shop's display name as its argument,
					// so the refusal names the shop that was checked.
					sp.sendSystemMessage(Component.translatable("message.alvodex.contract.not_yours",
							shop.get().displayName()).withStyle(ChatFormatting.RED));
				}
			}
		}
		return InteractionResult.CONSUME;
	}
}
