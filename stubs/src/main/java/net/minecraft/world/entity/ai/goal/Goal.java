// Stand-in for Minecraft: an AI behaviour a mob runs while it can.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public abstract boolean canUse();

    public boolean canContinueToUse() {
        return canUse();
    }

    public void start() {
    }

    public void stop() {
    }

    public void tick() {
    }

    /** The stand-in runs each mob's goals side by side, so flags do not arbitrate. */
    public void setFlags(EnumSet<Flag> flags) {
    }

    /** Goals are updated every other tick, so delays in ticks are halved. */
    protected static int reducedTickDelay(int ticks) {
        return (ticks + 1) / 2;
    }

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET
    }
}
