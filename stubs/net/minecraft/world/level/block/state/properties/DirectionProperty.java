// Stand-in for Minecraft's DirectionProperty (not served here): a property over directions.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, Collection<Direction> values) { super(name, values); }

    /** create: over all six directions. */
    public static DirectionProperty m_156003_(String name) { return new DirectionProperty(name, Arrays.asList(Direction.values())); }
    public static DirectionProperty create(String name, Collection<Direction> values) { return new DirectionProperty(name, values); }
}
