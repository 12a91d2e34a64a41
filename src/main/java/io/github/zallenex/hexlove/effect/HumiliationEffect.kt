/*
 * Harmful effect whose constructor registers two MULTIPLY_TOTAL modifiers with fixed UUIDs: -0.5
 * halves one attribute and -0.3 scales the other to 70%, so 10.0 ends at 5.0 and 7.0 respectively.
 */
package io.github.zallenex.hexlove.effect

import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectCategory
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes

/** Reduces fighting capability. */
class HumiliationEffect : MobEffect(MobEffectCategory.HARMFUL, 0xF2ECEC) {
    init {
        m_19472_(Attributes.f_22281_, "d2a3c4e5-7f1b-4d9a-8c2e-5b0f3e1a6d8c", -0.5, AttributeModifier.Operation.MULTIPLY_TOTAL)
        m_19472_(Attributes.f_22279_, "e4b5d6f7-8a2c-4e1b-9d3f-6c0e2a4b7f1d", -0.3, AttributeModifier.Operation.MULTIPLY_TOTAL)
    }
}
