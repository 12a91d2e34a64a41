// Stand-in for Minecraft's MobEffect (not served here): a category and colour; subclasses tick through applyEffectTick.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
    public boolean isBeneficial() { return category == MobEffectCategory.BENEFICIAL; }

    /** applyEffectTick */
    public void m_6742_(LivingEntity entity, int amplifier) {}
    /** isDurationEffectTick: whether applyEffectTick runs this tick */
    public boolean m_6584_(int duration, int amplifier) { return false; }
}
