// Stand-in for Minecraft: runs a mob's goals each tick (canUse, start, tick while canContinueToUse, stop).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    /** The live set; goals removed from it while running are simply no longer ticked. */
    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    /** One tick: stop goals that cannot continue, start those that can, tick the running ones. */
    public void tick() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        for (WrappedGoal w : goals) {
            if (w.isRunning() && !w.getGoal().canContinueToUse()) w.stop();
        }
        for (WrappedGoal w : goals) {
            if (!w.isRunning() && availableGoals.contains(w) && w.getGoal().canUse()) w.start();
        }
        for (WrappedGoal w : goals) {
            if (w.isRunning() && availableGoals.contains(w)) w.getGoal().tick();
        }
    }
}
