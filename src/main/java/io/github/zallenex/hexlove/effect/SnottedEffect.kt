/*
 * Harmful effect mixing two modifier kinds: -0.30 MULTIPLY_TOTAL scales one attribute to 70%,
 * while -4.0 ADDITION subtracts a flat amount from the other before any multipliers, so 6.0
 * becomes 2.0.
 */
package io.github.zallenex.hexlove.effect

import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectCategory
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes

/** Slows the victim and weakens its attacks. */
class SnottedEffect : MobEffect(MobEffectCategory.HARMFUL, 0x6FB53E) {
    init {
        m_19472_(Attributes.f_22279_, "6f2c1d34-9b41-4d2e-8a67-1c9d5e3b7a02",
            -0.30, AttributeModifier.Operation.MULTIPLY_TOTAL)
        m_19472_(Attributes.f_22281_, "0d84b5c7-2e19-43a8-9f36-7b2e8c4d1a55",
            -4.0, AttributeModifier.Operation.ADDITION)
    }
}
