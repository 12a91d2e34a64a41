package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.entity.MiniZombie
import io.github.zallenex.hexlove.registry.HexloveEntities
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import java.util.UUID
import java.util.WeakHashMap

/**
 * Adds an on-hit timer to individual targets: marking a mob keeps it marked
 * for [MARK_DURATION_TICKS]. If the marked mob dies before the timer expires,
 * a [MiniZombie] rises from its body on the caster's side.
 *
 * Marks are stored in a [WeakHashMap] keyed by the living entity. A new mark
 * replaces the previous one rather than stacking.
 */
object ZombieMarks {

    /** 3 seconds. */
    private const val MARK_DURATION_TICKS = 3L * 20L

    /**
     * Only the caster's UUID is stored, and the player is looked up again when the mob dies.
     */
    private data class Mark(val casterId: UUID, val expireAtGameTime: Long)

    private val marked = WeakHashMap<LivingEntity, Mark>()

    fun mark(target: LivingEntity, caster: ServerPlayer) {
        val level = target.level() as? ServerLevel ?: return
        /**
         * This overwrites any earlier mark, resetting both the caster and the timer.
         */
        marked[target] = Mark(
            caster.uuid,
            level.gameTime + MARK_DURATION_TICKS
        )
    }

    /**
     * If [target] carries a valid Zombie mark and hasn't expired, spawn a
     * [MiniZombie] owned by the caster at the target's position and remove the
     * mark. No-op otherwise.
     */
    fun raiseIfMarked(target: LivingEntity) {
        // The mark is removed before any check, so every death consumes it, even when no minion
        // rises.
        val mark = marked.remove(target) ?: return
        val level = target.level() as? ServerLevel ?: return
        // The expiry is inclusive. A mark set at 1000 expires at 1060, so a death at 1060 still
        // raises a minion and a death at 1061 does not.
        if (level.gameTime > mark.expireAtGameTime) return
        // If this level's lookup cannot find the caster, nothing rises.
        val caster = level.getPlayerByUUID(mark.casterId) as? ServerPlayer ?: return

        val minion = (HexloveEntities.MINI_ZOMBIE.value as EntityType<MiniZombie>).create(level) ?: return
        val at = target.position()
        // The position must be set before the minion is added to the level.
        minion.setPos(at.x, at.y, at.z)
        minion.rememberSummoner(caster.uuid)
        level.addFreshEntity(minion)

        // A small particle puff where the zombie rose.
        level.sendParticles(
            ParticleTypes.f_123762_,
            at.x, at.y + 0.4, at.z,
            12, 0.35, 0.4, 0.35, 0.02
        )
        level.sendParticles(
            ParticleTypes.f_123748_,
            at.x, at.y + 1.1, at.z,
            2, 0.2, 0.2, 0.2, 0.0
        )
    }

    fun clear() {
        marked.clear()
    }
}
