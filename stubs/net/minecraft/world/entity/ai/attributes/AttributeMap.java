// Stand-in for Minecraft's AttributeMap (not served here): an entity's attribute instances.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        if (supplier != null) supplier.base.forEach((a, v) -> { AttributeInstance i = new AttributeInstance(a); i.setBaseValue(v); instances.put(a, i); });
    }

    /** The instance, or null when the entity's type does not have the attribute. */
    public AttributeInstance getInstance(Attribute a) { return instances.get(a); }
    public boolean hasAttribute(Attribute a) { return instances.containsKey(a); }
    public double getValue(Attribute a) {
        AttributeInstance i = instances.get(a);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + a);
        return i.getValue();
    }
}
