// Stand-in for Minecraft: what every block entity render state holds.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public class BlockEntityRenderState {
    public @Nullable BlockPos blockPos;
    /** Packed block/sky light; no lighting here, so always full bright. */
    public int lightCoords;

    public static void extractBase(BlockEntity blockEntity, BlockEntityRenderState state,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        state.blockPos = blockEntity.getBlockPos();
        state.lightCoords = 0xF000F0;
    }
}
