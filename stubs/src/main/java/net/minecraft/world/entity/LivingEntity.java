// Stand-in for Minecraft: a living entity (never a baby here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }

    public boolean isBaby() {
        return false;
    }
}
