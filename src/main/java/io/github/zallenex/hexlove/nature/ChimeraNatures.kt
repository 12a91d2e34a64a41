/*
 * Maps each ChimeraNature to its mob effect and keeps the two effects exclusive. The two checks
 * only test whether the player carries the matching effect.
 */
package io.github.zallenex.hexlove.nature

import io.github.zallenex.hexlove.registry.HexloveEffects
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player

/** A nature is carried by its effect: applying one replaces the other, and it ends when the effect runs out. */
object ChimeraNatures {
    fun apply(entity: LivingEntity, nature: ChimeraNature, ticks: Int) {
        val (given, other) = when (nature) {
            ChimeraNature.SERENE -> HexloveEffects.SERENE_CHIMERA.value to HexloveEffects.FEROCIOUS_CHIMERA.value
            ChimeraNature.FEROCIOUS -> HexloveEffects.FEROCIOUS_CHIMERA.value to HexloveEffects.SERENE_CHIMERA.value
        }
        // Removing the opposing effect first keeps an entity from holding both. For example,
        // applying FEROCIOUS to a serene player strips SERENE_CHIMERA, then adds FEROCIOUS_CHIMERA
        // for the given ticks.
        entity.removeEffect(other)
        entity.addEffect(MobEffectInstance(given, ticks))
    }

    fun isSerene(player: Player): Boolean = player.hasEffect(HexloveEffects.SERENE_CHIMERA.value)

    fun isFerocious(player: Player): Boolean = player.hasEffect(HexloveEffects.FEROCIOUS_CHIMERA.value)
}
