package com.alvodex.block.entity;

import com.alvodex.block.ShelfBlock;
import com.alvodex.economy.PriceBook;
import com.alvodex.registry.BlockEntityTypesSL;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * 27 slots of merchandise. Slot occupancy is mirrored in the block's {@code fill} property
 * (empty/partial/full); the live items are drawn as real item models by {@link ShelfRenderer},
 * updated each sync.
 */
public class ShelfBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
	public static final int SIZE = 27;
	/**
	 * One array is shared by every face and every shelf, so callers must not modify it.
	 */
	private static final int[] ALL_SLOTS = IntStream.range(0, SIZE).toArray();
	private static final Component DEFAULT_NAME = Component.translatable("container.alvodex.shelf");

	private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

	/** Whether this shelf only accepts {@link #isChillable chillable} goods. */
	private final boolean chilled;

	public ShelfBlockEntity(BlockPos pos, BlockState state) {
		// The public constructor always makes a normal shelf; a chilled one needs the protected
		// constructor.
		this(BlockEntityTypesSL.SHELF, pos, state, false);
	}

	protected ShelfBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, boolean chilled) {
		super(type, pos, state);
		this.chilled = chilled;
	}

	/** Whether this shelf accepts only chillable goods. */
	public boolean isChilled() {
		return chilled;
	}

	@Override
	public int getContainerSize() {
		return SIZE;
	}

	@Override
	protected NonNullList<ItemStack> getItems() {
		return items;
	}

	@Override
	protected void setItems(NonNullList<ItemStack> items) {
		this.items = items;
	}

	@Override
	protected Component getDefaultName() {
		return DEFAULT_NAME;
	}

	@Override
	protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
		// Three rows of nine match the 27 slots.
		return ChestMenu.threeRows(containerId, inventory, this);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		ContainerHelper.saveAllItems(output, items);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Reset to empty first so slots missing from the save stay empty.
		items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
		ContainerHelper.loadAllItems(input, items);
	}

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		// A chilled shelf accepts only cold/edible goods; a normal shelf accepts anything.
		return !chilled || isChillable(stack);
	}

	// Exposed as a container on every face: through a hopper, any side takes stock in; nothing is
	// ever extractable (canTakeItemThroughFace is false), so the shelf is a pure destination.
	@Override
	public int[] getSlotsForFace(Direction side) {
		return ALL_SLOTS;
	}

	@Override
	public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
		return canPlaceItem(slot, stack);
	}

	@Override
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
		return false;
	}

	/**
	 * Whether this shelf uploads its slots to clients at all. Subclasses that never draw their
	 * contents return false, sending an empty tag and no update packet instead.
	 */
	protected boolean rendersContents() {
		return true;
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		return rendersContents() ? saveCustomOnly(registries) : new CompoundTag();
	}

	@Override
	public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
		// Null means no update packet is sent.
		return rendersContents() ? ClientboundBlockEntityDataPacket.create(this) : null;
	}

	/** Pushes current contents to the client so the rendered items follow setChanged. */
	private void syncToClients() {
		// Server only. Subclasses that do not render skip the block update entirely.
		if (level != null && !level.isClientSide() && rendersContents()) {
			BlockState state = getBlockState();
			level.sendBlockUpdated(getBlockPos(), state, state, Block.UPDATE_CLIENTS);
		}
	}

	/**
	 * Whether an item is something a cold shelf would stock: the edibles plus the dairy and ice that
	 * exist as plain buckets and blocks rather than as foods.
	 */
	public static boolean isChillable(ItemStack stack) {
		return stack.has(DataComponents.FOOD)
				|| stack.is(Items.MILK_BUCKET)
				|| stack.is(Items.ICE)
				|| stack.is(Items.PACKED_ICE)
				|| stack.is(Items.SNOWBALL);
	}

	/** The total item count across all 27 slots. */
	public int countStock() {
		int total = 0;
		for (ItemStack stack : items) {
			total += stack.getCount();
		}
		return total;
	}

	public boolean isEmptyShelf() {
		return countStock() == 0;
	}

	/** How many of the shelf's 27 slots hold items, regardless of stack size. */
	public int countOccupiedSlots() {
		int occupied = 0;
		for (ItemStack stack : items) {
			if (!stack.isEmpty()) {
				occupied++;
			}
		}
		return occupied;
	}

	/** Whether any stocked slot already holds exactly this item (component-aware). */
	public boolean hasSameItem(ItemStack stack) {
		for (ItemStack s : items) {
			if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
				return true;
			}
		}
		return false;
	}

	/** Total stock capacity; a full stack per slot is the shelf's ceiling regardless of item. */
	public int maxStock() {
		// 27 × 64 = 1728. This ignores items with smaller stack limits.
		return SIZE * 64;
	}

	/** The lowest occupied slot index, or -1 when the shelf is empty. */
	public int firstOccupiedSlot() {
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isEmpty()) {
				return i;
			}
		}
		return -1;
	}

	/** A copy of the shelf's first occupied stack, or empty when nothing is stocked. */
	public ItemStack sampleMerchandise() {
		int slot = firstOccupiedSlot();
		// Returns a copy, so callers cannot alter the stocked stack.
		return slot < 0 ? ItemStack.EMPTY : items.get(slot).copy();
	}

	/** The stocked (non-empty) stacks to render, in slot order. */
	public List<ItemStack> getRenderItems() {
		List<ItemStack> out = new ArrayList<>();
		for (ItemStack stack : items) {
			if (!stack.isEmpty()) {
				out.add(stack);
			}
		}
		return out;
	}

	/** Whether the shelf could take a stack: an empty slot, or free room on a matching stack. */
	public boolean canAccept(ItemStack stack) {
		// Slot 0 stands in for any slot because canPlaceItem ignores the index.
		if (stack.isEmpty() || !canPlaceItem(0, stack)) {
			return false;
		}
		// Any free slot is enough. Matching stacks are only checked once all 27 slots are
		// occupied.
		if (countOccupiedSlots() < SIZE) {
			return true;
		}
		// The smaller of the container limit and the item's own, e.g. 16 for items that stack to
		// 16.
		int cap = Math.min(getMaxStackSize(), stack.getMaxStackSize());
		for (ItemStack slot : items) {
			if (ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < cap) {
				return true;
			}
		}
		return false;
	}

	/** The sale price for one unit of this shelf's merchandise, from {@link PriceBook}. */
	public int unitPrice() {
		ItemStack sample = sampleMerchandise();
		// An empty shelf prices at 1.
		return sample.isEmpty() ? 1 : PriceBook.priceOf(sample);
	}

	/** Removes up to {@code amount} from the first occupied slot; returns what came out (maybe empty). */
	public ItemStack takeMerchandise(int amount) {
		int slot = firstOccupiedSlot();
		if (slot < 0 || amount <= 0) {
			return ItemStack.EMPTY;
		}
		ItemStack taken = removeItem(slot, amount);
		// Only a real removal triggers setChanged, which refreshes the fill state and resyncs
		// clients.
		if (!taken.isEmpty()) {
			setChanged();
		}
		return taken;
	}

	/**
	 * Adds a stack to the shelf, topping up matching slots first and then filling empties. Anything
	 * that does not fit comes back in the returned remainder.
	 */
	public ItemStack stock(ItemStack incoming) {
		if (incoming.isEmpty() || !canPlaceItem(0, incoming)) {
			// The caller's own stack comes back unchanged when rejected.
			return incoming;
		}
		// Works on a copy, so the caller's stack is never shrunk; the return value is a separate
		// remainder.
		ItemStack remaining = incoming.copy();
		// The first pass tops up existing matching stacks, so partial stacks are filled before any
		// new slot is used.
		for (int i = 0; i < items.size() && !remaining.isEmpty(); i++) {
			ItemStack slot = items.get(i);
			if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, remaining)) {
				int space = Math.min(slot.getMaxStackSize(), getMaxStackSize()) - slot.getCount();
				if (space > 0) {
					int moved = Math.min(space, remaining.getCount());
					slot.grow(moved);
					remaining.shrink(moved);
				}
			}
		}
		for (int i = 0; i < items.size() && !remaining.isEmpty(); i++) {
			if (items.get(i).isEmpty()) {
				// Whatever is left goes whole into the first empty slot, which ends this loop.
				items.set(i, remaining.copy());
				remaining = ItemStack.EMPTY;
			}
		}
		// Runs whether or not anything moved.
		setChanged();
		return remaining;
	}

	/** Recomputes the fill blockstate from slot occupancy and applies it if it changed. */
	public void refreshFillState() {
		if (level == null || level.isClientSide()) {
			return;
		}
		BlockState state = getBlockState();
		if (!(state.getBlock() instanceof ShelfBlock)) {
			return;
		}
		// Occupied slots, not merchandise: the model changes when a slot is used, and merchandise can stack.
		int count = countOccupiedSlots();
		// 0 = empty, 2 = all 27 slots used, 1 otherwise; e.g. 5 occupied slots gives 1.
		int fill = count == 0 ? 0 : count >= SIZE ? 2 : 1;
		// Setting the block only on a change avoids needless neighbour and client updates.
		if (state.getValue(ShelfBlock.FILL) != fill) {
			level.setBlock(getBlockPos(), state.setValue(ShelfBlock.FILL, fill), Block.UPDATE_ALL);
		}
	}

	@Override
	public void setChanged() {
		// Order: mark dirty, then update the fill state, then push contents to clients.
		super.setChanged();
		refreshFillState();
		syncToClients();
	}
}
