// Stand-in for Minecraft: the block entity type -> renderer provider table.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new HashMap<>();

    private BlockEntityRenderers() {
    }

    public static <T extends BlockEntity, S extends BlockEntityRenderState> void register(
            BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
        PROVIDERS.put(type, provider);
    }

    /** A renderer made through the provider registered for the type, or null if none is. */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> @Nullable BlockEntityRenderer<T, BlockEntityRenderState> create(
            BlockEntityType<T> type) {
        var provider = (BlockEntityRendererProvider<T, BlockEntityRenderState>) PROVIDERS.get(type);
        // Each call builds a new renderer with a fresh context, whereas the game builds all its
        // renderers together when resources reload.
        return provider == null ? null : provider.create(new BlockEntityRendererProvider.Context(new ItemModelResolver()));
    }
}
