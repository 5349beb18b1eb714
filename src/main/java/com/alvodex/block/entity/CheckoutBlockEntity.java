/*
 * Block entity for a checkout that holds one Supermarket aggregate, passes owner, name and balance
 * calls through to it, and keeps two lifetime sales counters beside it. The constructor and
 * loadAdditional both create an aggregate and attach it to this entity. Loading swaps in the
 * decoded aggregate and moves it to this entity's position. Saving writes the aggregate and the
 * counters under separate keys, and createMenu gives this entity to ShopMenu.
 */
package com.alvodex.block.entity;

import com.alvodex.menu.ShopMenu;
import com.alvodex.registry.BlockEntityTypesSL;
import com.alvodex.world.data.Supermarket;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** Entity of the checkout: owns the {@link Supermarket} aggregate and exposes it to the screen. */
public class CheckoutBlockEntity extends BlockEntity implements MenuProvider {
	private static final Component DEFAULT_NAME = Component.translatable("container.alvodex.checkout");

	/**
	 * loadAdditional replaces this object, so a reference taken from getSupermarket before a load
	 * stops tracking this checkout.
	 */
	private Supermarket shop;
	/**
	 * These counters live outside the aggregate and only recordSale raises them.
	 */
	private long lifetimeRevenue;
	private long lifetimeCustomers;

	public CheckoutBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityTypesSL.CHECKOUT, pos, state);
		shop = new Supermarket(pos);
		// Attaching happens here and again after each load, because both paths build a new
		// Supermarket.
		shop.attach(this);
	}

	/** The owned aggregate behind this checkout. */
	public Supermarket getSupermarket() {
		return shop;
	}

	// Forwarders to the aggregate.

	public Optional<UUID> getOwner() {
		return shop.owner();
	}

	public void setOwner(@Nullable UUID owner) {
		shop.setOwner(owner);
	}

	public String getShopName() {
		return shop.customName();
	}

	public void setShopName(String name) {
		shop.setCustomName(name);
	}

	public long getBalance() {
		return shop.balance();
	}

	public void addBalance(long amount) {
		shop.addBalance(amount);
	}

	public long withdrawBalance(long amount) {
		return shop.withdrawBalance(amount);
	}

	/**
	 * The checkout's comparator output: 0 when the till is empty, scaling up with the stored
	 * balance and reaching 15 at 896.
	 */
	public int getComparatorSignal() {
		long balance = shop.balance();
		if (balance <= 0) {
			return 0;
		}
		// For example, a balance of 100 gives 1 + 100 / 64 = 2. The min caps the value before the
		// int cast.
		return (int) Math.min(15, 1 + balance / 64);
	}

	public long getLifetimeRevenue() {
		return lifetimeRevenue;
	}

	public long getLifetimeCustomers() {
		return lifetimeCustomers;
	}

	/** Records one sale; {@code newCustomer} also counts one more customer. */
	public void recordSale(int emeralds, boolean newCustomer) {
		lifetimeRevenue += emeralds;
		if (newCustomer) {
			lifetimeCustomers += 1;
		}
		// Marks the entity dirty so the changed counters are written on the next save.
		setChanged();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.store("supermarket", Supermarket.CODEC, shop);
		output.putLong("LifetimeRevenue", lifetimeRevenue);
		output.putLong("LifetimeCustomers", lifetimeCustomers);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// If the key is missing or cannot be decoded, a fresh aggregate at this position is used.
		shop = input.read("supermarket", Supermarket.CODEC).orElseGet(() -> new Supermarket(getBlockPos()));
		shop.attach(this);
		// Passes the current block position to the decoded aggregate, whatever position it was
		// saved with.
		shop.moveTo(getBlockPos());
		// Counters missing from the save read as 0.
		lifetimeRevenue = input.getLongOr("LifetimeRevenue", 0);
		lifetimeCustomers = input.getLongOr("LifetimeCustomers", 0);
	}

	@Override
	public Component getDisplayName() {
		return DEFAULT_NAME;
	}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		return new ShopMenu(containerId, inventory, this, player);
	}
}
