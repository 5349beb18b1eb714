// Stand-in for Minecraft: a kind of point of interest, defined by the block states that are one.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;

public record PoiType(Set<BlockState> matchingStates) {
    public PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {
        this(matchingStates);
    }

    public boolean is(BlockState state) {
        return matchingStates.contains(state);
    }
}
