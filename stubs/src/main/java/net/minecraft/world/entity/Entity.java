// Stand-in for Minecraft: anything that lives in a level.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class Entity {
    protected UUID uuid = UUID.randomUUID();

    public UUID getUUID() {
        return uuid;
    }
}
