package com.alvodex.block.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.alvodex.block.ShelfBlock;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the shelf's stock as real item models, up to eight items in two tiers of four,
 * rotated to the shelf's facing.
 */
public class ShelfRenderer implements BlockEntityRenderer<ShelfBlockEntity, ShelfRenderState> {
	/** Items per tier, left to right. */
	private static final int PER_TIER = 4;
	/** Height of each tier. */
	private static final float[] TIER_Y = { 0.400f, 0.650f };
	/** Depth of the items in front-local space. */
	private static final float ITEM_Z = -0.34f;
	private static final float ITEM_SCALE = 0.30f;

	private final ItemModelResolver itemModelResolver;

	public ShelfRenderer(BlockEntityRendererProvider.Context context) {
		this.itemModelResolver = context.itemModelResolver();
	}

	@Override
	public ShelfRenderState createRenderState() {
		return new ShelfRenderState();
	}

	@Override
	public void extractRenderState(ShelfBlockEntity shelf, ShelfRenderState state,
			float partialTick, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay crumbling) {
		BlockEntityRenderState.extractBase(shelf, state, crumbling);
		state.facing = shelf.getBlockState().getValue(ShelfBlock.FACING);

		List<ItemStack> stock = shelf.getRenderItems();
		// Only the first eight non-empty stacks, in slot order, are shown.
		int shown = Math.min(stock.size(), ShelfRenderState.MAX_ITEMS);
		// Vary each item's model seed by position so identical stacks do not animate in lockstep.
		int seed = (int) shelf.getBlockPos().asLong();
		for (int i = 0; i < shown; i++) {
			ItemStackRenderState slot = state.bakedItems[i];
			// Cleared first so nothing from the previous frame's model carries over.
			slot.clear();
			itemModelResolver.updateForTopItem(slot, stock.get(i), ItemDisplayContext.FIXED,
					shelf.getLevel(), null, seed + i);
		}
		// Clears trailing entries so stock that was removed stops being drawn.
		for (int i = shown; i < ShelfRenderState.MAX_ITEMS; i++) {
			state.bakedItems[i].clear();
		}
		state.itemCount = shown;
	}

	@Override
	public void submit(ShelfRenderState state, PoseStack pose, SubmitNodeCollector collector,
			CameraRenderState camera) {
		if (state.itemCount == 0) {
			return;
		}
		// Rotate into the shelf's facing, then lay items out in front-local coordinates.
		float yRot = switch (state.facing) {
			case EAST -> 270f;
			case SOUTH -> 180f;
			case WEST -> 90f;
			// NORTH and a null facing both use no rotation.
			case null, default -> 0f;
		};
		pose.pushPose();
		// Move to the block centre first so the rotation pivots around it.
		pose.translate(0.5, 0.0, 0.5);
		pose.mulPose(Axis.YP.rotationDegrees(yRot));
		for (int i = 0; i < state.itemCount; i++) {
			ItemStackRenderState baked = state.bakedItems[i];
			if (baked.isEmpty()) {
				continue;
			}
			// Indices 0–3 fall on the lower tier and 4–7 on the upper; TIER_Y has two entries, so
			// i must stay below 8.
			int tier = i / PER_TIER;
			int col = i % PER_TIER;
			// Centered span of slot positions across the lip, both tiers alike.
			float x = (col - (PER_TIER - 1) / 2f) * 0.20f;
			pose.pushPose();
			pose.translate(x, TIER_Y[tier], ITEM_Z);
			pose.scale(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
			baked.submit(pose, collector, state.lightCoords, 0, 0);
			pose.popPose();
		}
		pose.popPose();
	}
}
