package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.registry.HexloveParticles
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.LivingEntity
import java.util.WeakHashMap

/**
 * Vampirism. Marked targets "bleed" wither-style dark-red particles that
 * drift above them until the mark expires.
 */
object SpellVampirism {

    /**
     * HEAL_MIN and HEAL_MAX are bounds exposed to callers and are never read in this object.
     */
    const val HEAL_MIN = 2
    const val HEAL_MAX = 4
    /**
     * At 20 ticks per second, this is 120 ticks.
     */
    const val DEFAULT_TICKS = 20 * 6 // 6s

    private class Mark(var expiresAt: Long, var caster: ServerPlayer?)
    private val marked = WeakHashMap<LivingEntity, Mark>()

    fun apply(caster: ServerPlayer?, target: LivingEntity, ticks: Int = DEFAULT_TICKS) {
        val until = target.level().gameTime + ticks
        val existing = marked[target]
        if (existing != null) {
            // Re-marking only extends a mark and never shortens it. With a mark until 200,
            // re-applying 20 ticks at time 150 gives 170, so the mark stays at 200.
            if (until > existing.expiresAt) existing.expiresAt = until
            // A null caster keeps the previously recorded caster.
            if (caster != null) existing.caster = caster
        } else {
            marked[target] = Mark(until, caster)
        }
    }

    fun isMarked(target: LivingEntity): Boolean {
        val mark = marked[target] ?: return false
        return mark.expiresAt > target.level().gameTime
    }

    /**
     * Live caster for a marked target, or null if the target isn't marked, the
     * mark expired, or the caster is no longer alive.
     */
    fun casterOf(target: LivingEntity): ServerPlayer? {
        val mark = marked[target] ?: return null
        // A mark that has expired but is not yet pruned by tick counts as unmarked.
        if (mark.expiresAt <= target.level().gameTime) return null
        val c = mark.caster ?: return null
        return if (c.isAlive) c else null
    }

    /** Removes the mark from the target. */
    fun forget(target: LivingEntity) {
        marked.remove(target)
    }

    fun tick(level: ServerLevel) {
        if (marked.isEmpty()) return
        val now = level.gameTime
        val it = marked.entries.iterator()
        while (it.hasNext()) {
            val (target, mark) = it.next()
            // Expired or dead targets are pruned only here. Removing through the iterator is what
            // lets the loop drop entries while walking the map.
            if (mark.expiresAt <= now || !target.isAlive) {
                it.remove(); continue
            }
            // Sparse dark-red droplets above the marked target. Rate-limited to
            // every 5 ticks, count = 1..2, radius ~ 25-85% of the marked entity's
            // bounding box width.
            if (target.level() !== level) continue
            if (now % 5L != 0L) continue
            val topY = target.y + target.bbHeight + 0.2
            val drops = 1 + level.random.nextInt(2)
            repeat(drops) {
                val angle = level.random.nextDouble() * Math.PI * 2
                // With a width of 0.6, the radius falls between 0.15 and 0.51.
                val radius = target.bbWidth * (0.25 + level.random.nextDouble() * 0.60)
                level.sendParticles(
                    HexloveParticles.WITHER_BLOOD_DROP.value,
                    target.x + Math.cos(angle) * radius,
                    topY + level.random.nextDouble() * 0.35,
                    target.z + Math.sin(angle) * radius,
                    1, 0.0, 0.0, 0.0, 0.0
                )
            }
        }
    }

    fun clear() = marked.clear()
}
