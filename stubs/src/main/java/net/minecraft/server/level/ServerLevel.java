// Stand-in for Minecraft: the server's level of one dimension.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final PoiManager poiManager = new PoiManager(this);
    private final List<ServerPlayer> players = new ArrayList<>();

    /** A level read back from {@link #save()}: time, saved data, blocks and block entities (entities: {@link #loadEntities}). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<?, ?> saved) {
        super(dimension, dimension.identifier().hashCode());
        this.server = server;
        Map<Identifier, Object> data = new HashMap<>();
        if (saved.get("data") instanceof Map<?, ?> m) m.forEach((k, v) -> data.put(Identifier.parse((String) k), v));
        this.dataStorage = new DimensionDataStorage(data);
        if (saved.get("time") instanceof Number t) gameTime = t.longValue();
        for (ValueInput b : new ValueInput(saved).childrenListOrEmpty("blocks")) {
            BlockPos pos = b.read("Pos", BlockPos.CODEC).orElseThrow();
            BlockState state = b.read("State", BlockState.CODEC).orElseThrow();
            blocks.put(pos, state);
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntity be = eb.newBlockEntity(pos, state);
                setBlockEntity(be);
                b.child("Data").ifPresent(be::loadCustomOnly);
            }
        }
    }

    /** Adds the saved entities (each joins the level as on a chunk load). */
    public void loadEntities(Map<?, ?> saved) {
        for (ValueInput e : new ValueInput(saved).childrenListOrEmpty("entities")) {
            Entity entity = EntityType.create(Identifier.parse(e.getStringOr("id", "")), this);
            if (entity == null) continue;
            e.child("Data").ifPresent(entity::load);
            addFreshEntity(entity);
        }
    }

    /** This level as plain data: time, saved data, blocks with their block entities, saved entities. */
    public Map<String, Object> save() {
        ValueOutput out = ValueOutput.create();
        out.putLong("time", gameTime);
        Map<String, Object> data = new LinkedHashMap<>();
        dataStorage.save().forEach((id, v) -> data.put(id.toString(), v));
        out.data().put("data", data);
        ValueOutput.ValueOutputList list = out.childrenList("blocks");
        blocks.forEach((pos, state) -> {
            ValueOutput b = list.addChild();
            b.store("Pos", BlockPos.CODEC, pos);
            b.store("State", BlockState.CODEC, state);
            BlockEntity be = blockEntities.get(pos);
            if (be != null) be.saveCustomOnly(registryAccess()).data().forEach(b.child("Data").data()::put);
        });
        ValueOutput.ValueOutputList ents = out.childrenList("entities");
        for (Entity e : entities.values()) {
            if (e.getType() == null || e.isRemoved()) continue;
            ValueOutput o = ents.addChild();
            o.putString("id", e.getType().id().toString());
            e.saveWithoutId(o.child("Data"));
        }
        return out.data();
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    /** Sends the block entity's update packet, if it has one, to the level's players. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Minecraft also marks the block changed for the chunk's watchers; here only the block
        // entity's packet is sent, at once, to every player in the level.
        BlockEntity be = getBlockEntity(pos);
        Packet<?> packet = be == null ? null : be.getUpdatePacket();
        if (packet != null) players.forEach(p -> p.connection.send(packet));
    }

    /** Adds a joining player as an entity of this level. */
    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        if (addFreshEntity(player)) players.add(player);
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        players.remove(entity);
    }

    /** The entity with this UUID in any of the server's levels, or null. */
    public Entity getEntityInAnyDimension(UUID uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(uuid);
            if (e != null) return e;
        }
        return null;
    }

    /** One game tick: time advances by one and every entity ticks. */
    public void tick() {
        // No chunks, scheduled or random block ticks or weather run here, unlike Minecraft; only
        // game time and entities advance.
        gameTime++;
        for (Entity e : List.copyOf(entities.values())) if (!e.isRemoved()) e.tick();
    }
}
