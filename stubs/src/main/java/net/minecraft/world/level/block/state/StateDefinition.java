// Stand-in for Minecraft: every state a block can take, one instance per combination of values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final List<S> states;
    private final Map<Map<Property<?>, Comparable<?>>, S> byValues;

    private StateDefinition(List<S> states, Map<Map<Property<?>, Comparable<?>>, S> byValues) {
        this.states = states;
        this.byValues = byValues;
    }

    public List<S> getPossibleStates() {
        return List.copyOf(states);
    }

    public S any() {
        return states.get(0);
    }

    S with(Map<Property<?>, Comparable<?>> values) {
        return byValues.get(values);
    }

    public static final class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... props) {
            // Accepts any property; the game rejects duplicate or invalid names and properties
            // with fewer than two values.
            properties.addAll(List.of(props));
            return this;
        }

        @SuppressWarnings("unchecked")
        public StateDefinition<O, S> create() {
            List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
            combos.add(new LinkedHashMap<>());
            // Combines in the order properties were added; the game orders them by name, so with
            // several properties the state order can differ.
            for (Property<?> p : properties) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (var c : combos)
                    for (Comparable<?> v : p.getPossibleValues()) {
                        var m = new LinkedHashMap<>(c);
                        m.put(p, v);
                        next.add(m);
                    }
                combos = next;
            }
            List<S> states = new ArrayList<>();
            Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();
            StateDefinition<O, S> def = new StateDefinition<>(states, byValues);
            for (var c : combos) {
                S s = (S) new BlockState((Block) owner, Map.copyOf(c), (StateDefinition<Block, BlockState>) def);
                states.add(s);
                byValues.put(Map.copyOf(c), s);
            }
            return def;
        }
    }
}
