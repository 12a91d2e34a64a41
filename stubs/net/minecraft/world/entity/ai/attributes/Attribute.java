// Stand-in for Minecraft's Attribute (not served here): a named value with a default.
package net.minecraft.world.entity.ai.attributes;

/**
 * Values are never clamped here, unlike the game's RangedAttribute attributes.
 */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) { this.descriptionId = descriptionId; this.defaultValue = defaultValue; }

    public double getDefaultValue() { return defaultValue; }
    public String getDescriptionId() { return descriptionId; }
    @Override public String toString() { return descriptionId; }
}
