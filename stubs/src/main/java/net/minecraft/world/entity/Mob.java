// Stand-in for Minecraft: a living entity driven by goals and a navigation.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private int tickCount;

    protected Mob(Level level) {
        super(level);
    }

    public GoalSelector getGoalSelector() {
        return goalSelector;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    /** One server tick: goals every other tick (as the game updates them), movement every tick. */
    @Override
    public void tick() {
        if (++tickCount % 2 == 0) goalSelector.tick();
        navigation.tick();
    }
}
