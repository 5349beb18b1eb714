// Stand-in for Minecraft: the model feature renderer; only its crumbling overlay (block break progress) is used.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    public record CrumblingOverlay(int progress) {}

    private ModelFeatureRenderer() {
    }
}
