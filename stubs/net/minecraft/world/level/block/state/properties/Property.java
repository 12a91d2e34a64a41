// Stand-in for Minecraft's Property (not served here): a named block-state property and its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, Collection<T> values) { this.name = name; this.values = List.copyOf(values); }

    public String getName() { return name; }
    /** getPossibleValues: the first is a fresh state's value. */
    public Collection<T> getPossibleValues() { return values; }

    /**
     * Equality is identity here; Minecraft compares properties by name and values.
     */
    @Override public String toString() { return name; }
}
