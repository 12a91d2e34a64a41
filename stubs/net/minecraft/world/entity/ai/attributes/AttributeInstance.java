// Stand-in for Minecraft's AttributeInstance (not served here): a base value with modifiers, computed as the game does
// (additions, then base multipliers, then total multipliers).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.baseValue = attribute.getDefaultValue(); }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double v) { baseValue = v; }
    public void m_22100_(double v) { setBaseValue(v); }
    public AttributeModifier getModifier(UUID id) { return modifiers.get(id); }
    public AttributeModifier m_22111_(UUID id) { return getModifier(id); }
    public boolean hasModifier(AttributeModifier m) { return modifiers.containsKey(m.id()); }
    public void addTransientModifier(AttributeModifier m) {
        if (modifiers.containsKey(m.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(m.id(), m);
    }
    public void m_22118_(AttributeModifier m) { addTransientModifier(m); }
    /**
     * This is the same as a transient add here; the game keeps permanent modifiers apart so they
     * are saved with the entity.
     */
    public void addPermanentModifier(AttributeModifier m) { addTransientModifier(m); }
    public void m_22125_(AttributeModifier m) { addPermanentModifier(m); }
    public void removeModifier(UUID id) { modifiers.remove(id); }
    public void m_22120_(UUID id) { removeModifier(id); }

    /**
     * Unlike the game, this value is not cached and is not clamped to a range.
     */
    public double getValue() {
        double v = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADDITION) v += m.amount();
        double r = v;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.MULTIPLY_BASE) r += v * m.amount();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.MULTIPLY_TOTAL) r *= 1 + m.amount();
        return r;
    }
    public double m_22135_() { return getValue(); }
}
