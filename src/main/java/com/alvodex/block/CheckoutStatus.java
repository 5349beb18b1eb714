package com.alvodex.block;

import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** The display state of a checkout. */
public enum CheckoutStatus implements StringRepresentable {
	/** Staffed with a cashier and the shop can pay wages. */
	OPEN,
	/** Staff present, but no cashier. */
	NO_CASHIER,
	/** The balance does not cover the daily wage. */
	BROKE,
	/** No staff at all. */
	CLOSED;

	@Override
	public String getSerializedName() {
		// Lower-cased constant name, e.g. NO_CASHIER gives "no_cashier". Renaming a constant
		// changes its serialized value.
		return name().toLowerCase(Locale.ROOT);
	}

	/** Derives the status for a shop, checked in order: closed, no cashier, broke. */
	public static CheckoutStatus compute(Supermarket shop) {
		int cashiers = shop.headcount(ShopRole.CASHIER);
		int staff = shop.staff().size();
		// Order decides precedence: no staff shows CLOSED even when broke, and a missing cashier
		// hides BROKE.
		if (staff == 0) {
			return CLOSED;
		}
		if (cashiers < 1) {
			return NO_CASHIER;
		}
		// A balance exactly equal to the daily wage still counts as OPEN.
		if (shop.balance() < shop.dailyWage()) {
			return BROKE;
		}
		return OPEN;
	}

	/** The indicator dot's colour as a packed 0xRRGGBB integer. */
	public int tint() {
		return switch (this) {
			case OPEN -> 0xFFFFFF;
			case NO_CASHIER -> 0xE6C34D;
			case BROKE -> 0xE05555;
			case CLOSED -> 0x9A9A9A;
		};
	}
}
