package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.registry.HexloveParticles

import java.util.WeakHashMap

import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.tags.DamageTypeTags
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.entity.LivingEntity

/**
 * Desiccation mark: while marked, the target takes bonus damage scaled off the original hit:
 * +25% on a fire hit, +10% on other hits that aren't excluded by type or tag. The mark expires on
 * its own.
 *
 * The bonus is scheduled via [SpellSchedule.scheduleTask] for the next server tick and re-enters
 * damage behind the [applyingBonus] reentrancy guard, so:
 *   - the main hit is not modified mid-flight (no recursion from this hook firing inside `hurt`),
 *   - the bonus does not itself earn another bonus.
 */
object SpellDesiccation {

    const val DEFAULT_TICKS = 20 * 6
    const val FIRE_BONUS = 0.25
    const val PHYSICAL_BONUS = 0.10

    /**
     * The caster is a strong reference, held even though the map's keys are weak.
     */
    private class Mark(var expiresAt: Long, var caster: ServerPlayer?)

    private val marked: MutableMap<LivingEntity, Mark> = WeakHashMap()

    /** True only while this class is dealing the scheduled bonus hit (defensive reentrancy guard). */
    internal val applyingBonus = WeakHashMap<LivingEntity, Boolean>()

    fun apply(caster: ServerPlayer?, target: LivingEntity, ticks: Int = DEFAULT_TICKS) {
        val now = target.m_9236_().m_46467_()
        val until = now + ticks
        val prev = marked[target]
        if (prev != null) {
            // A reapply only extends the mark. A null caster keeps the previous caster.
            if (until > prev.expiresAt) prev.expiresAt = until
            if (caster != null) prev.caster = caster
        } else {
            marked[target] = Mark(until, caster)
        }
    }

    fun isDesiccated(target: LivingEntity): Boolean {
        val mark = marked[target] ?: return false
        // Expired marks stay in the map until tick() removes them, so every read rechecks the
        // time.
        return mark.expiresAt > target.m_9236_().m_46467_()
    }

    /**
     * If [target] is marked and [source] is a bonusable hit, returns the raw bonus amount scaled
     * off [amount]; 0f otherwise.
     */
    fun bonusFor(target: LivingEntity, source: DamageSource, amount: Float): Float {
        // Zero or negative hits never earn a bonus.
        if (amount <= 0f) return 0f
        val mark = marked[target] ?: return 0f
        if (mark.expiresAt <= target.m_9236_().m_46467_()) return 0f
        // Reentrancy: don't grant another bonus while we're already dealing the previous one.
        if (applyingBonus[target] == true) return 0f

        // Fire hits: +25%.
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            // The fire check runs before the exclusions, so a fire-tagged hit earns 25% even if it
            // also matches an excluded type or tag. For example, 8 damage gives 2.
            return (amount * FIRE_BONUS).toFloat()
        }
        // Excluded damage types get nothing.
        if (source.m_276093_(DamageTypes.f_268515_) ||
            source.m_276093_(DamageTypes.f_268530_) ||
            source.m_276093_(DamageTypes.f_268440_) ||
            source.m_276093_(DamageTypes.f_268493_) ||
            source.m_276093_(DamageTypes.f_268641_) ||
            source.m_276093_(DamageTypes.f_268482_) ||
            source.m_276093_(DamageTypes.f_268679_)
        ) {
            return 0f
        }
        // Excluded damage tags get nothing.
        if (source.m_269533_(DamageTypeTags.f_268415_) ||
            source.m_269533_(DamageTypeTags.f_268419_) ||
            source.m_269533_(DamageTypeTags.f_268549_) ||
            source.m_269533_(DamageTypeTags.f_268581_) ||
            source.m_269533_(DamageTypeTags.f_268725_)
        ) {
            return 0f
        }
        // Everything else counts as a physical hit: +10%.
        return (amount * PHYSICAL_BONUS).toFloat()
    }

    /**
     * Schedules [incoming] + [bonus] to land on [target] from [source] on the next server tick, so
     * the combined hit runs outside the parent `hurt` call. Does nothing unless both are positive.
     */
    fun applyBonusDamage(target: LivingEntity, source: DamageSource, incoming: Float, bonus: Float) {
        if (bonus <= 0f || incoming <= 0f) return
        val level = target.m_9236_() as? ServerLevel ?: return
        // The task runs one tick later with the captured target, so liveness is checked again
        // inside it.
        SpellSchedule.scheduleTask(level, 1) {
            if (!target.m_6084_()) return@scheduleTask
            // The flag is set before the hit so that bonusFor returns 0 for it. The finally block
            // clears the flag even if the hit throws.
            applyingBonus[target] = true
            try {
                // The scheduled hit carries incoming plus bonus, not the bonus alone.
                target.m_6469_(source, incoming + bonus)
            } finally {
                applyingBonus.remove(target)
            }
        }
    }

    /**
     * This drops the mark at once, whatever its expiry.
     */
    fun forget(target: LivingEntity) { marked.remove(target) }

    /** The caster of an active mark on [target], or null if there is none or the caster is dead. */
    fun casterOf(target: LivingEntity): ServerPlayer? {
        val mark = marked[target] ?: return null
        if (mark.expiresAt <= target.m_9236_().m_46467_()) return null
        val c = mark.caster ?: return null
        return if (c.m_6084_()) c else null
    }

    fun tick(level: ServerLevel) {
        if (marked.isEmpty()) return
        val now = level.m_46467_()
        val it = marked.entries.iterator()
        while (it.hasNext()) {
            val (target, mark) = it.next()
            if (mark.expiresAt <= now || !target.m_6084_()) { it.remove(); continue }
            if (target.m_9236_() !== level) continue
            // Particles only appear on game times divisible by 5.
            if (now % 5L != 0L) continue
            // A few crack particles drifting just above the target's head every fifth tick.
            val ay = target.m_20186_() + target.m_20206_() + 0.20
            repeat(3) {
                val ang = level.f_46441_.m_188500_() * Math.PI * 2.0
                // The radius ranges from 0.35 to 1.1 times the target's width.
                val rad = target.m_20205_() * (0.35 + level.f_46441_.m_188500_() * 0.75)
                level.m_8767_(
                    HexloveParticles.DESICCATION_CRACK.value,
                    target.m_20185_() + cos(ang) * rad,
                    ay + level.f_46441_.m_188500_() * 0.50,
                    target.m_20189_() + sin(ang) * rad,
                    1, 0.0, 0.0, 0.0, 0.0,
                )
            }
        }
    }

    fun clear() { marked.clear() }
}
