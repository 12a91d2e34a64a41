package io.github.zallenex.hexlove.spell.cast

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import java.util.WeakHashMap

/**
 * **Starve** — denies healing from food. While marked, Regeneration is stripped from the target each
 * server tick; for players, Saturation is forced to 0 and Hunger is capped at [NO_REGEN_FOOD], below
 * the level vanilla natural regeneration needs.
 */
object SpellStarve {

    /** Below Hunger 18, so natural regen never fires. */
    private const val NO_REGEN_FOOD = 17

    /** entity → server gameTime at which the Starve ends. */
    private val marked: WeakHashMap<LivingEntity, Long> = WeakHashMap()

    fun apply(target: LivingEntity, ticks: Int) {
        val until = target.m_9236_().m_46467_() + ticks
        // Keeps the later end time, so reapplying never shortens a Starve. Example: marked until
        // 1200, applying 100 ticks at 1050 gives 1150, and 1200 is kept.
        marked[target] = maxOf(marked[target] ?: 0L, until)
        // Strip Regeneration so it can't out-heal the Starve.
        target.m_21195_(MobEffects.f_19605_)
    }

    fun tick(level: ServerLevel) {
        if (marked.isEmpty()) return
        val now = level.m_46467_()
        val iter = marked.entries.iterator()
        while (iter.hasNext()) {
            val (target, until) = iter.next()
            // Expired or dead targets are dropped even when they are in another level.
            if (until <= now || !target.m_6084_()) { iter.remove(); continue }
            // Targets in another level are left for that level's tick.
            if (target.m_9236_() !== level) continue
            target.m_21195_(MobEffects.f_19605_)
            val food = (target as? Player)?.m_36324_()
            if (food != null) {
                // Zero saturation leaves no stored reserve to drive healing.
                food.m_38717_(0f)
                // Only lowers Hunger; values of 17 or less are left as they are.
                if (food.m_38702_() > NO_REGEN_FOOD) food.m_38705_(NO_REGEN_FOOD)
            }
            if (now % 10L == 0L) { // ~2 Hz particles
                level.m_8767_(
                    ParticleTypes.f_123783_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.7, target.m_20189_(),
                    3, 0.25, 0.25, 0.25, 0.0,
                )
            }
        }
    }

    /** Clears every active Starve. */
    fun clear() = marked.clear()
}
