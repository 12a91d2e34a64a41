// Stand-in for Minecraft's AttributeSupplier (not served here): the attributes a mob type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    final Map<Attribute, Double> base;

    private AttributeSupplier(Map<Attribute, Double> base) { this.base = base; }

    public static class Builder {
        private final Map<Attribute, Double> base = new LinkedHashMap<>();

        public Builder add(Attribute a) { base.put(a, a.getDefaultValue()); return this; }
        public Builder m_22266_(Attribute a) { return add(a); }
        public Builder add(Attribute a, double v) { base.put(a, v); return this; }
        public Builder m_22268_(Attribute a, double v) { return add(a, v); }
        /**
         * The builder stays usable after build here; the game freezes it and throws on later adds.
         */
        public AttributeSupplier build() { return new AttributeSupplier(new LinkedHashMap<>(base)); }
        public AttributeSupplier m_22265_() { return build(); }
    }
    public boolean hasAttribute(Attribute a) { return base.containsKey(a); }
    public double getBaseValue(Attribute a) { Double v = base.get(a); if (v == null) throw new IllegalArgumentException("no attribute " + a); return v; }
}
