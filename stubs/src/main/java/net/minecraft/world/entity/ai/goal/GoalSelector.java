// Stand-in for Minecraft: runs a mob's goals each tick (canUse, start, tick while canContinueToUse, stop).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    /** The running goal holding each flag. */
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    /** The live set; goals removed from it while running are no longer ticked but keep their flags. */
    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    /**
     * One tick: stop goals that cannot continue, start those that can (stopping the goals of lower
     * priority that hold their flags), tick the running ones.
     */
    public void tick() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        for (WrappedGoal w : goals) {
            if (w.isRunning() && !w.getGoal().canContinueToUse()) w.stop();
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
        for (WrappedGoal w : goals) {
            if (!w.isRunning() && availableGoals.contains(w) && canTakeFlags(w) && w.getGoal().canUse()) {
                for (Goal.Flag flag : w.getGoal().getFlags()) {
                    WrappedGoal held = lockedFlags.put(flag, w);
                    if (held != null && held.isRunning()) held.stop();
                }
                w.start();
            }
        }
        for (WrappedGoal w : goals) {
            if (w.isRunning() && availableGoals.contains(w)) w.getGoal().tick();
        }
    }

    private boolean canTakeFlags(WrappedGoal w) {
        for (Goal.Flag flag : w.getGoal().getFlags()) {
            WrappedGoal held = lockedFlags.get(flag);
            if (held != null && held.isRunning() && held.getPriority() <= w.getPriority()) return false;
        }
        return true;
    }
}
