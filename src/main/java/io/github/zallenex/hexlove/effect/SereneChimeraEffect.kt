/*
 * Neutral effect that registers one MULTIPLY_TOTAL modifier of -0.3 under a fixed UUID, so an
 * affected value of 4.0 drops to 2.8.
 */
package io.github.zallenex.hexlove.effect

import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectCategory
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes

/** Lowers attack damage. */
class SereneChimeraEffect : MobEffect(MobEffectCategory.NEUTRAL, 0x8FD46A) {
    init {
        m_19472_(Attributes.f_22281_, "a3c1e2f0-4b7d-4e8a-9f2c-1d0e5b3a7c9f", -0.3, AttributeModifier.Operation.MULTIPLY_TOTAL)
    }
}
