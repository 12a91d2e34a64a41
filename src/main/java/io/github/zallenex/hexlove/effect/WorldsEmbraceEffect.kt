/*
 * Beneficial effect registering two modifiers under fixed UUIDs: a 0.1 MULTIPLY_TOTAL raises one
 * attribute by 10%, so 0.1 becomes 0.11, and a flat 1.0 ADDITION lifts another, so 0 becomes 1.
 */
package io.github.zallenex.hexlove.effect

import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectCategory
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes

class WorldsEmbraceEffect : MobEffect(MobEffectCategory.BENEFICIAL, 0xD67CFF) {
    init {
        m_19472_(Attributes.f_22279_, "6820f774-4f8a-47d7-bf3f-b142005f5a71", 0.1, AttributeModifier.Operation.MULTIPLY_TOTAL)
        m_19472_(Attributes.f_22286_, "41631fd4-8a73-4dde-bd4e-2da28a241943", 1.0, AttributeModifier.Operation.ADDITION)
    }
}
