package io.github.zallenex.hexlove.effect

import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectCategory

/** Harmful effect without attribute modifiers. */
class PlagueEffect : MobEffect(MobEffectCategory.HARMFUL, 0x3B7B34)
