// Stand-in for Minecraft: one state of a block (its property values).
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockState {
    /** {Name: block id, Properties: {name: value}}. */
    public static final Codec<BlockState> CODEC = Codec.of(state -> {
        Map<String, Object> props = new LinkedHashMap<>();
        state.values.forEach((p, v) -> props.put(p.getName(), v.toString()));
        return Map.of("Name", BuiltInRegistries.BLOCK.getKey(state.block).toString(), "Properties", props);
    }, o -> {
        Map<?, ?> m = Codec.cast(o, Map.class);
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(Codec.STRING.decode(m.get("Name"))));
        if (block == null) throw new IllegalArgumentException("Unknown block " + m.get("Name"));
        BlockState state = block.defaultBlockState();
        Map<?, ?> props = m.get("Properties") instanceof Map<?, ?> pm ? pm : Map.of();
        for (Property<?> p : state.values.keySet()) state = state.withNamed(p, props.get(p.getName()));
        return state;
    });

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.block = block;
        this.values = values;
        this.definition = definition;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.isAirBlock();
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        T v = (T) values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> m = new HashMap<>(values);
        m.put(p, value);
        BlockState s = definition.with(Map.copyOf(m));
        if (s == null) throw new IllegalArgumentException("Cannot set property " + p + " to " + value);
        return s;
    }

    private <T extends Comparable<T>> BlockState withNamed(Property<T> p, Object name) {
        for (T v : p.getPossibleValues()) if (v.toString().equals(name)) return setValue(p, v);
        return this;
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean movedByPiston) {
        block.onPlace(this, level, pos, old, movedByPiston);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
        block.affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
    }

    public int getAnalogOutputSignal(Level level, BlockPos pos, Direction direction) {
        return block.getAnalogOutputSignal(this, level, pos, direction);
    }

    @Override
    public String toString() {
        // Appends the values in map braces, giving Block{minecraft:stone}{} with no properties;
        // the game writes name=value pairs in square brackets and nothing when there are none.
        return block + values.toString();
    }
}
