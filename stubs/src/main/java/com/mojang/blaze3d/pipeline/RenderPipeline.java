// Stand-in for Blaze3D: a render pipeline.
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
}
