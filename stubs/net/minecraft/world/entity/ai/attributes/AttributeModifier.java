// Stand-in for Minecraft's AttributeModifier (not served here).
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public record AttributeModifier(UUID id, String name, double amount, Operation operation) {
    /** getId */
    public UUID m_22209_() { return id; }
    public double getAmount() { return amount; }

    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }
}
