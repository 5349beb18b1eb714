// Stand-in for Minecraft: a goal with its priority and running state.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public Goal getGoal() {
        return goal;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRunning() {
        return running;
    }

    void start() {
        running = true;
        goal.start();
    }

    /**
     * There is no running check here, unlike Minecraft, which only stops a goal that is running.
     */
    void stop() {
        running = false;
        goal.stop();
    }
}
