// Stand-in for Minecraft: a jigsaw template pool (village houses etc.).
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayList;
import java.util.List;

public class StructureTemplatePool {
    // Public as the mod's access transformer (META-INF/accesstransformer.cfg) makes it.
    public final List<StructurePoolElement> templates = new ArrayList<>();

    public enum Projection {
        TERRAIN_MATCHING, RIGID
    }
}
