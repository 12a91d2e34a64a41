package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.registry.HexloveParticles
import java.util.WeakHashMap
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player

/**
 * "Drowning" spell state. While marked, a living entity gets a stream of
 * drops over its head every tick and periodic damage once per second;
 * players also have their air supply held at zero.
 *
 * State is held in a [WeakHashMap] keyed by the target entity — picks up
 * Mob, Player, and any other LivingEntity automatically without per-entity
 * plumbing.
 */
object SpellDrowning {
    /** Default duration if a cast doesn't specify one. */
    const val DEFAULT_TICKS: Int = 60

    /**
     * Only expiresAt changes after creation; a re-cast extends it but never replaces the caster or
     * amount.
     */
    private class Mark(val caster: ServerPlayer, val baseAmount: Float, var expiresAt: Long)

    private val marked = WeakHashMap<LivingEntity, Mark>()

    // Damage cadence — once per second. Head-rain particles are spawned
    // every tick inside `tick`.
    private const val TICK_STEP = 20
    private const val AMOUNT_MIN = 1.5f
    private const val AMOUNT_MAX = 2.0f

    /**
     * ticks counts from the target's level time. A target that is already marked keeps its first
     * mark, and its air is only emptied on the first application.
     */
    fun apply(caster: ServerPlayer, target: LivingEntity, ticks: Int = DEFAULT_TICKS, amountPerHit: Float = 1.5f) {
        val until = target.m_9236_().m_46467_() + ticks
        val existing = marked[target]
        if (existing != null) {
            // Only extends: a shorter re-cast never cuts an existing mark short.
            if (until > existing.expiresAt) existing.expiresAt = until
            return
        }
        marked[target] = Mark(caster, amountPerHit, until)
        // Empty the target's air supply when the mark is first applied.
        target.m_20301_(0)
    }

    fun tick(level: ServerLevel) {
        if (marked.isEmpty()) return
        val now = level.m_46467_()
        val iter = marked.entries.iterator()
        while (iter.hasNext()) {
            val (target, mark) = iter.next()
            // Expiry and death are checked before the level filter, so any level's tick can prune
            // a stale mark. Removal goes through the iterator so the loop can keep walking the
            // map.
            if (mark.expiresAt <= now || !target.m_6084_()) { iter.remove(); continue }
            // A target in another level is skipped, not removed; that level's tick handles it.
            if (target.m_9236_() !== level) continue

            // Keep players' air at zero while the mark is active.
            if (target is Player) target.m_20301_(0)
            // Spawn a head-rain particle stream every game tick so the
            // visual is continuous, then a heavier burst once per second
            // and apply damage on the TICK_STEP boundary.
            spawnHeadRain(level, target)
            // Damage only lands when game time is a multiple of TICK_STEP, e.g. 20, 40, 60. A
            // 60-tick mark gets about three hits, depending on where its start falls against those
            // boundaries.
            if (now % TICK_STEP == 0L) applyDrownTick(level, target, mark)
        }
    }

    private fun spawnHeadRain(level: ServerLevel, target: LivingEntity) {
        val rng = level.f_46441_
        val y = target.m_20186_() + target.m_20206_() + 0.1
        // Example: a width of 0.6 gives a radius of 0.32, so drops land within ±0.32 of the centre
        // on x and z.
        val radius = target.m_20205_() * 0.45 + 0.05
        // Emit 2-4 drops per tick scattered around the head footprint.
        val drops = 2 + rng.m_188503_(3)
        for (i in 0 until drops) {
            val ox = (rng.m_188500_() - 0.5) * 2.0 * radius
            val oz = (rng.m_188500_() - 0.5) * 2.0 * radius
            level.m_8767_(
                HexloveParticles.DROWNING_DROP.value,
                target.m_20185_() + ox,
                y,
                target.m_20189_() + oz,
                1,
                0.0,
                -0.02,
                0.0,
                0.02,
            )
        }
    }

    private fun applyDrownTick(level: ServerLevel, target: LivingEntity, mark: Mark) {
        // Small bubble splash on the per-second tick too — keeps the "filling
        // up with water" feel cohesive with the head-drop stream.
        level.m_8767_(
            ParticleTypes.f_123795_,
            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.85, target.m_20189_(),
            5, 0.2, 0.15, 0.2, 0.02,
        )
        // Apply a small damage tick: players take drowning damage, every
        // other entity takes generic damage.
        val source = if (target is Player) level.m_269111_().m_269063_() else level.m_269111_().m_269425_()
        // Each hit is uniform between 1.5 and 2.0, e.g. a roll of 0.5 gives 1.75.
        val amount = AMOUNT_MIN + level.f_46441_.m_188501_() * (AMOUNT_MAX - AMOUNT_MIN)
        target.m_6469_(source, amount)
    }

    /** True while [target] carries an unexpired drowning mark. */
    fun isDrowning(target: LivingEntity): Boolean {
        // An expired entry that tick has not pruned yet still reports false.
        val mark = marked[target] ?: return false
        return mark.expiresAt > target.m_9236_().m_46467_()
    }

    /**
     * Drops every mark at once, with no final damage or particles.
     */
    fun clear() {
        marked.clear()
    }
}
