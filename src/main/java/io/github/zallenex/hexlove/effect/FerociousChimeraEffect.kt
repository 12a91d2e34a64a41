/*
 * Neutral effect whose constructor registers two attribute modifiers under fixed UUIDs, each
 * MULTIPLY_TOTAL 0.2, so at the base level a value of 5.0 ends at 6.0; the fixed UUIDs keep each
 * modifier identifiable for removal.
 */
package io.github.zallenex.hexlove.effect

import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectCategory
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes

/** Raises attack damage and movement speed. */
class FerociousChimeraEffect : MobEffect(MobEffectCategory.NEUTRAL, 0x8E2B2B) {
    init {
        m_19472_(Attributes.f_22281_, "b7f4a1d3-5c2e-4f9b-8e1a-2d3f6c0b4e8a", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL)
        m_19472_(Attributes.f_22279_, "c9e2b5f1-6d3a-4c8e-9b2f-4e1d7a3c5b0f", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL)
    }
}
