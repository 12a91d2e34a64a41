// Stand-in for Minecraft's StateDefinition (not served here): the properties a block's states carry.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final Block owner;
    private final List<Property<?>> properties;

    private StateDefinition(Block owner, List<Property<?>> properties) { this.owner = owner; this.properties = List.copyOf(properties); }

    public List<Property<?>> getProperties() { return properties; }

    /** any: the state with each property at its first possible value. */
    @SuppressWarnings("unchecked")
    public S m_61090_() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().iterator().next());
        return (S) new BlockState(owner, values);
    }
    public S any() { return m_61090_(); }

    public static class Builder<O, S> {
        private final Block owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(Block owner) { this.owner = owner; }

        /** add */
        public Builder<O, S> m_61104_(Property<?>... props) { properties.addAll(Arrays.asList(props)); return this; }
        public Builder<O, S> add(Property<?>... props) { return m_61104_(props); }
        /**
         * Duplicate or same-named properties are kept without complaint; Minecraft's builder
         * throws on them.
         */
        public StateDefinition<O, S> create() { return new StateDefinition<>(owner, properties); }
    }
}
