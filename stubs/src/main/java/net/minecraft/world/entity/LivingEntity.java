// Stand-in for Minecraft: an entity with health and hands.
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
