package com.alvodex.block.entity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

/** Render snapshot for a shelf: its facing and up to eight baked item renderers. */
public class ShelfRenderState extends BlockEntityRenderState {
	/**
	 * Matches the renderer's two tiers of four; stock beyond eight stacks is not drawn.
	 */
	public static final int MAX_ITEMS = 8;

	/** The shelf's facing, used to rotate the items into place. */
	public Direction facing = Direction.NORTH;
	/** Baked item renderers, filled (and cleared) each frame. */
	public final ItemStackRenderState[] bakedItems = new ItemStackRenderState[MAX_ITEMS];
	/** How many leading {@link #bakedItems} entries are live this frame. */
	public int itemCount;

	public ShelfRenderState() {
		for (int i = 0; i < MAX_ITEMS; i++) {
			// Allocated once and reused each frame, which is why extraction clears entries rather
			// than replacing them.
			bakedItems[i] = new ItemStackRenderState();
		}
	}
}
