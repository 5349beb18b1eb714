// Stand-in for Minecraft: anything that lives in a level.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class Entity {
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private boolean removed;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public AABB getBoundingBox() {
        // The box here is a fixed player-sized box for every entity, unlike Minecraft, which sizes
        // it from the entity type's dimensions.
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The horizontal direction this entity faces. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Removes the entity from its level. */
    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public Component getName() {
        return Component.translatable("entity.minecraft." + getClass().getSimpleName().toLowerCase());
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    /**
     * The body is empty here, unlike Minecraft, where an entity's tick runs its base update.
     */
    public void tick() {
    }

    /** NeoForge attachment: the stored value, or the type's default (then stored). */
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    public <T> T setData(AttachmentType<T> type, T value) {
        @SuppressWarnings("unchecked")
        T old = (T) attachments.put(type, value);
        return old;
    }

    /** The kind the level saves this entity as, or null when it is not saved with the level (players). */
    public EntityType<?> getType() {
        // Null here unless overridden, unlike Minecraft, where every entity, players included, has
        // a non-null type.
        return null;
    }

    /** Writes the UUID, position, facing and saved attachments. */
    public void saveWithoutId(ValueOutput out) {
        out.store("UUID", UUIDUtil.CODEC, uuid);
        out.data().put("Pos", List.of(x, y, z));
        out.data().put("Rotation", yRot);
        ValueOutput att = out.child("neoforge:attachments");
        attachments.forEach((type, value) -> {
            Identifier id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id != null && type.codec() != null) write(att.child(id.toString()), type, value);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void write(ValueOutput out, AttachmentType<T> type, Object value) {
        out.store(type.codec(), (T) value);
    }

    public void load(ValueInput in) {
        in.read("UUID", UUIDUtil.CODEC).ifPresent(u -> uuid = u);
        if (in.data().get("Pos") instanceof List<?> p && p.size() == 3) {
            setPos(((Number) p.get(0)).doubleValue(), ((Number) p.get(1)).doubleValue(), ((Number) p.get(2)).doubleValue());
        }
        if (in.data().get("Rotation") instanceof Number r) yRot = r.floatValue();
        in.child("neoforge:attachments").ifPresent(att -> {
            for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) {
                Identifier id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
                if (type.codec() != null) att.child(id.toString()).flatMap(c -> c.read(type.codec()))
                        .ifPresent(v -> attachments.put(type, v));
            }
        });
    }
}
