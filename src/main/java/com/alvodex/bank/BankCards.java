package com.alvodex.bank;

import com.alvodex.registry.DataComponentsSL;
import com.alvodex.registry.ItemsSL;
import com.alvodex.world.data.AccountRegistry;
import com.alvodex.world.data.BankAccount;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Stamping and reading bank card items; each card identifies one account. */
public final class BankCards {
	private BankCards() {
	}

	/** A fresh card stamped to {@code player}'s account; does not give it. */
	public static ItemStack mint(ServerPlayer player, BankAccount account) {
		ItemStack card = new ItemStack(ItemsSL.BANK_CARD);
		// Stores the player's UUID as a string; ownerOf parses it back, so any other text here
		// makes the card read as unstamped.
		card.set(DataComponentsSL.ACCOUNT_ID, player.getUUID().toString());
		// Display only: nothing in this class reads the holder name back.
		card.set(DataComponentsSL.ACCOUNT_HOLDER, player.getGameProfile().name());
		// isValid compares against this number later, so a card minted before the account's number
		// changes stops validating.
		card.set(DataComponentsSL.CARD_NUMBER, account.cardNumber());
		return card;
	}

	/** Adds {@code card} to the player's inventory, dropping it at their feet when full. */
	public static void give(ServerPlayer player, ItemStack card) {
		// add returns false when the card could not be fully placed; whatever is left in the stack
		// is then dropped.
		if (!player.getInventory().add(card)) {
			player.drop(card, false);
		}
	}

	/**
	 * The account stamped on {@code stack}, or null when it is not a card or carries an
	 * unreadable identifier. This is a claim, not proof: see {@link #isValid}.
	 */
	public static UUID ownerOf(ItemStack stack) {
		if (!stack.is(ItemsSL.BANK_CARD)) {
			return null;
		}
		// A missing component reads as empty and returns null, the same as a card never stamped.
		String raw = stack.getOrDefault(DataComponentsSL.ACCOUNT_ID, "");
		if (raw.isEmpty()) {
			return null;
		}
		try {
			return UUID.fromString(raw);
		} catch (IllegalArgumentException invalid) {
			return null;
		}
	}

	/**
	 * Whether the card's account exists, has a card, and the card number stamped on it
	 * still matches the account's current one.
	 */
	public static boolean isValid(AccountRegistry registry, ItemStack stack) {
		UUID owner = ownerOf(stack);
		if (owner == null) {
			return false;
		}
		BankAccount account = registry.account(owner);
		if (account == null || !account.hasCard()) {
			return false;
		}
		// Cards stamped before the account's card number last changed fail here even though their
		// owner still exists.
		return account.cardNumber().equals(stack.getOrDefault(DataComponentsSL.CARD_NUMBER, ""));
	}

	/** Rewrites the card number on every card of {@code accountId} this player carries. */
	public static int restampCarried(ServerPlayer player, UUID accountId, String cardNumber) {
		int touched = 0;
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(ItemsSL.BANK_CARD)) {
				UUID owner = ownerOf(stack);
				// Only cards stamped to this account change. The count is of slots rewritten, not
				// items.
				if (owner != null && owner.equals(accountId)) {
					stack.set(DataComponentsSL.CARD_NUMBER, cardNumber);
					touched++;
				}
			}
		}
		return touched;
	}

	/** Whether the player carries a card stamped to themselves. */
	public static boolean carriesOwnCard(ServerPlayer player) {
		UUID self = player.getUUID();
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			// ownerOf returns null for non-cards and equals(null) is false, so empty and foreign
			// slots need no separate check.
			if (self.equals(ownerOf(player.getInventory().getItem(i)))) {
				return true;
			}
		}
		return false;
	}

	/** Flashes the owning account's balance over the player's hotbar. */
	public static void quickBalance(ServerPlayer player, ItemStack card) {
		AccountRegistry registry = AccountRegistry.of(player.level());
		UUID owner = ownerOf(card);
		// The blank check must stay first: isValid also fails on blank cards, but those get their
		// own message.
		if (owner == null) {
			player.sendOverlayMessage(Component.translatable("message.alvodex.card.blank")
					.withStyle(ChatFormatting.RED));
		} else if (!isValid(registry, card)) {
			player.sendOverlayMessage(Component.translatable("message.alvodex.card.void")
					.withStyle(ChatFormatting.RED));
		} else {
			// isValid has already confirmed that the account exists and has a card.
			BankAccount account = registry.ensure(owner);
			player.sendOverlayMessage(Component.translatable("message.alvodex.card.balance",
					account.cardNumber(), account.balance()).withStyle(ChatFormatting.GREEN));
		}
	}
}
