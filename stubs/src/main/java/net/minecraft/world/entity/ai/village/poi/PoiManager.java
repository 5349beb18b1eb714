// Stand-in for Minecraft: finds points of interest among the level's placed blocks.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PoiManager {
    private final Level level;

    public PoiManager(Level level) {
        this.level = level;
    }

    /** The registered POI type a state belongs to, if any. */
    public static Optional<Holder<PoiType>> forState(BlockState state) {
        for (PoiType type : BuiltInRegistries.POINT_OF_INTEREST_TYPE) {
            if (type.is(state)) return BuiltInRegistries.POINT_OF_INTEREST_TYPE.getResourceKey(type).map(r -> r);
        }
        return Optional.empty();
    }

    /** The nearest POI within the radius whose type matches (tickets are not tracked: any occupancy). */
    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> type, BlockPos pos, int radius, Occupancy occupancy) {
        double max = (double) radius * radius;
        return level.placedBlocks().entrySet().stream()
                .filter(e -> e.getKey().distSqr(pos) <= max)
                .filter(e -> forState(e.getValue()).filter(type).isPresent())
                .map(Map.Entry::getKey)
                .min(Comparator.comparingDouble((BlockPos p) -> p.distSqr(pos)).thenComparingLong(BlockPos::asLong));
    }

    public enum Occupancy {
        HAS_SPACE, IS_OCCUPIED, ANY
    }
}
