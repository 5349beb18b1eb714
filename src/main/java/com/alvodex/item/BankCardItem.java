/*
 * Item that shows its stored card number and holder in the tooltip. On a server-side right click
 * it hands the stack to BankCards for a quick balance readout for the holding player.
 */
package com.alvodex.item;

import com.alvodex.bank.BankCards;
import com.alvodex.registry.DataComponentsSL;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * 银行卡。卡号与持卡人存于物品数据组件（{@link DataComponentsSL}）中，右击查看余额。
 */
public class BankCardItem extends Item {
    public BankCardItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // Missing components read as empty strings. An empty number marks the card as blank, so
        // only the blank line is shown and the holder and hint lines are skipped.
        String number = stack.getOrDefault(DataComponentsSL.CARD_NUMBER, "");
        String holder = stack.getOrDefault(DataComponentsSL.ACCOUNT_HOLDER, "");
        if (number.isEmpty()) {
            tooltip.accept(Component.translatable("item.alvodex.bank_card.blank")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        tooltip.accept(Component.translatable("item.alvodex.bank_card.number", number)
                .withStyle(ChatFormatting.AQUA));
        // A card with a number but no holder still shows its number and hint lines.
        if (!holder.isEmpty()) {
            tooltip.accept(Component.translatable("item.alvodex.bank_card.holder", holder)
                    .withStyle(ChatFormatting.GRAY));
        }
        tooltip.accept(Component.translatable("item.alvodex.bank_card.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResult use(Level level,
                                 Player player,
                                 InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The balance check runs only on the logical server and only for a server player. The
        // client side does nothing, but still returns SUCCESS so the use is treated as handled on
        // both sides.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            BankCards.quickBalance(sp, stack);
        }
        return InteractionResult.SUCCESS;
    }
}
