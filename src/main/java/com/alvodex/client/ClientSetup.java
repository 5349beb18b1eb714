/*
 * Registers ShelfRenderer as the renderer for the shelf block-entity type when the client fires
 * its renderer-registration event; the class holds no state.
 */
package com.alvodex.client;

import com.alvodex.AlvoDex;
import com.alvodex.block.entity.ShelfRenderer;
import com.alvodex.registry.BlockEntityTypesSL;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client-only event wiring: block-entity renderer registration. Never loaded on a dedicated server. */
@EventBusSubscriber(modid = AlvoDex.MOD_ID, value = Dist.CLIENT)
public final class ClientSetup {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference is passed as a factory, so the game builds the renderer later
        // rather than here.
        event.registerBlockEntityRenderer(BlockEntityTypesSL.SHELF, ShelfRenderer::new);
    }
}
