package io.github.zallenex.hexlove.effect

import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectCategory

/** Harmful effect without attribute modifiers. */
class OverloadEffect : MobEffect(MobEffectCategory.HARMFUL, 0x4A4444)
