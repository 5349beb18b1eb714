// Stand-in for Minecraft: moves a mob in a straight line toward its target, a fixed distance per tick.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    /** Blocks moved per tick at speed 1.0. */
    private static final double BLOCKS_PER_TICK = 0.25;

    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public void stop() {
        target = null;
    }

    public void tick() {
        if (target == null) return;
        Vec3 here = mob.position();
        double dist = here.distanceTo(target);
        double step = BLOCKS_PER_TICK * speed;
        if (dist <= step) {
            mob.setPos(target.x(), target.y(), target.z());
            target = null;
            return;
        }
        double f = step / dist;
        mob.setPos(here.x() + (target.x() - here.x()) * f, here.y() + (target.y() - here.y()) * f,
                here.z() + (target.z() - here.z()) * f);
    }
}
