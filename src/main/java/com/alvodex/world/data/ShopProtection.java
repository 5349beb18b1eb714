package com.alvodex.world.data;

import com.alvodex.AlvoDex;
import com.alvodex.registry.BlocksSL;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Shop protection.
 *
 * <p>Fixtures inside a shop's area are owner/staff-only: only the owner or a
 * hired employee can break them. Other players get a warning and nothing breaks.
 * Creative players, and anyone breaking outside all shops, can always proceed.
 */
@EventBusSubscriber(modid = AlvoDex.MOD_ID)
public final class ShopProtection {
    private ShopProtection() {}

    /** True for the blocks that count as shop fixtures. */
    public static boolean isShopFixture(BlockState state) {
        return state.is(BlocksSL.CHECKOUT_COUNTER)
                || state.is(BlocksSL.SHELF)
                || state.is(BlocksSL.STOCKROOM_CRATE)
                || state.is(BlocksSL.WHOLESALE_DESK)
                || state.is(BlocksSL.PLAYER_SHOP);
    }

    /** Whether {@code player} may manage the shop covering {@code pos} (creative bypasses). */
    public static boolean mayManage(ServerLevel level, BlockPos pos, Player player) {
        // Creative players pass before any shop lookup, so they never need to be owner or staff.
        if (player.getAbilities().instabuild) {
            return true;
        }
        Optional<Supermarket> shop = SupermarketManager.get(level).nearest(level, pos);
        // Only the nearest shop is consulted. With no shop, or a nearest one that does not cover
        // pos, the spot is unrestricted.
        if (shop.isEmpty() || !shop.get().covers(pos)) {
            return true;
        }
        Supermarket s = shop.get();
        // Owner and hired employees have equal rights here.
        return s.isOwnedBy(player.getUUID()) || s.employs(player.getUUID());
    }

    /**
     * Server-side management check. Warns and returns {@code false} when denied.
     * Client levels always return {@code true}.
     */
    public static boolean mayManageOrWarn(Level level, BlockPos pos,
                                          Player player, String messageKey) {
        if (level instanceof ServerLevel server) {
            if (mayManage(server, pos, player)) {
                return true;
            }
            player.sendOverlayMessage(Component.translatable(messageKey));
            // A null player plays the sound to everyone nearby, including the denied player.
            level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.7F, 1.0F);
            return false;
        }
        // Client levels always allow, so only the server's result decides.
        return true;
    }

    @SubscribeEvent
    public static void onBreakBlock(BreakBlockEvent event) {
        // The client side is left alone; the server's cancel is what counts.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Blocks other than fixtures are never protected.
        if (!isShopFixture(event.getState())) return;

        Player player = event.getPlayer();
        if (mayManage(level, event.getPos(), player)) {
            return; // allowed
        }

        // Cancelling keeps the block in place on the server.
        event.setCanceled(true);
        event.setNotifyClient(true); // resync the block on the client
        player.sendOverlayMessage(Component.translatable("message.alvodex.protect.no_break"));
        level.playSound(null, event.getPos(), SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 0.7F, 1.0F);
    }
}
