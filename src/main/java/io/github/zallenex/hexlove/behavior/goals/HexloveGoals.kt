package io.github.zallenex.hexlove.behavior.goals

import io.github.zallenex.hexlove.mixin.MixinSlimeMoveControl

import net.minecraft.util.Mth
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob

/**
 * True for mobs driven by the slime move control, which move by hopping rather than walking.
 */
fun Mob.hopsInsteadOfWalking(): Boolean = m_21566_() is MixinSlimeMoveControl

/**
 * Aims the next hop of a hopping mob at [target] through its existing move control.
 * Returns false for mobs that don't hop.
 */
fun Mob.steerHops(target: Entity, speed: Double): Boolean {
    val control = m_21566_() as? MixinSlimeMoveControl ?: return false
    // The radian result is scaled to degrees, then shifted by 90 degrees before it goes to the
    // direction setter.
    val angle = (Mth.m_14136_(
        target.m_20189_() - m_20189_(),
        target.m_20185_() - m_20185_()
    ) * (180.0 / Math.PI)).toFloat() - 90.0f
    control.hexloveSetDirection(angle, true)
    control.hexloveSetWantedMovement(speed)
    return true
}

/**
 * Closes on [target] at [speed]. Hoppers steer their own move controller; everything else tries
 * to path, and falls back to walking straight at it when the navigator gives up.
 */
fun Mob.pursue(target: LivingEntity, speed: Double) {
    // Hoppers return here, so their navigator is never touched.
    if (steerHops(target, speed)) return
    if (m_21573_().m_5624_(target, speed)) return

    // Reached only when pathing fails; this moves straight at the target's current position.
    m_21566_().m_6849_(target.m_20185_(), target.m_20186_(), target.m_20189_(), speed)
}

/**
 * True only when the mob has a living target other than the owner and is within the leash of the
 * owner. Squared compare, e.g. leash 8 gives 64.
 */
internal fun Mob.busyFightingFor(owner: LivingEntity, leash: Double): Boolean {
    val victim = m_5448_() ?: return false
    if (!victim.m_6084_() || victim === owner) return false
    return m_20280_(owner) <= leash * leash
}
