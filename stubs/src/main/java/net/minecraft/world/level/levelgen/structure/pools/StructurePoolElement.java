// Stand-in for Minecraft: one piece a jigsaw template pool can place.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.function.Function;

public record StructurePoolElement(String location, StructureTemplatePool.Projection projection) {
    public static Function<StructureTemplatePool.Projection, StructurePoolElement> single(String location) {
        return p -> new StructurePoolElement(location, p);
    }
}
