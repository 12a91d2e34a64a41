/*
 * Tracks marked entities in a weak map from entity to a Mark that holds the expiry time, the
 * casting player and the detonations left. apply creates or refreshes a mark, and tick runs once
 * per server level to prune expired or dead marks, shed bite particles and pull endermen onto each
 * target. tryDetonate is the damage hook: it deals catalyst damage, plays burstFx and spends one
 * detonation. The detonating map guards it, because the damage it deals can lead straight back
 * into it.
 */
package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.registry.HexloveParticles
import io.github.zallenex.hexlove.registry.HexloveSounds
import java.util.WeakHashMap
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.monster.EnderMan
import net.minecraft.world.phys.AABB

/**
 * Parasite: the target is marked for a while. While marked it sheds bite particles and
 * periodically draws nearby endermen onto itself; incoming damage can set off a limited
 * number of catalyst detonations through [tryDetonate].
 */
object SpellParasite {
    const val DEFAULT_TICKS = 80
    const val CATALYST_DAMAGE = 2.0f
    const val ENDERMAN_AGGRO_RADIUS = 16.0
    const val MAX_DETONATIONS = 3
    private const val ENDERMAN_SCAN_INTERVAL_TICKS = 20L
    private const val BURST_PARTICLE_COUNT = 24

    /**
     * The fields are mutable so that apply and tryDetonate update a mark in place rather than
     * replacing the map entry.
     */
    private class Mark(
        var expiresAt: Long,
        var caster: ServerPlayer?,
        var detonationsLeft: Int = MAX_DETONATIONS
    )

    private val marked = WeakHashMap<LivingEntity, Mark>()

    // Guards against re-entry while the catalyst damage is being dealt.
    private val detonating = WeakHashMap<LivingEntity, Boolean>()

    fun clear() {
        marked.clear()
        detonating.clear()
    }

    /**
     * Reapplying keeps the later expiry and replaces the caster only when a new one is given. It
     * always refills detonations to MAX_DETONATIONS.
     */
    fun apply(caster: ServerPlayer?, target: LivingEntity, ticks: Int = DEFAULT_TICKS) {
        val until = target.m_9236_().m_46467_() + ticks
        val existing = marked[target]
        if (existing != null) {
            if (until > existing.expiresAt) existing.expiresAt = until
            if (caster != null) existing.caster = caster
            existing.detonationsLeft = MAX_DETONATIONS
        } else {
            marked[target] = Mark(until, caster)
        }
    }

    fun isMarked(target: LivingEntity): Boolean {
        val mark = marked[target] ?: return false
        return mark.expiresAt > target.m_9236_().m_46467_()
    }

    /**
     * Null when the target is unmarked, when no caster was recorded, or when that caster is no
     * longer alive.
     */
    fun casterOf(target: LivingEntity): ServerPlayer? =
        marked[target]?.caster?.takeIf { it.m_6084_() }

    fun forget(target: LivingEntity) {
        marked.remove(target)
    }

    /**
     * Returns true only when catalyst damage was dealt. It refuses non-positive damage, a missing
     * or expired mark, a call made while this target is already detonating, and a mark with no
     * detonations left.
     */
    fun tryDetonate(target: LivingEntity, incoming: Float): Boolean {
        if (incoming <= 0.0f) return false
        val mark = marked[target] ?: return false
        val level = target.m_9236_() as? ServerLevel ?: return false
        if (mark.expiresAt <= level.m_46467_()) return false
        if (detonating[target] == true) return false
        if (mark.detonationsLeft <= 0) return false
        // Set before the damage is dealt, so a nested call caused by that damage returns false at
        // the check above.
        detonating[target] = true
        try {
            val source = level.m_269111_().m_269425_()
            target.m_6469_(source, CATALYST_DAMAGE)
            burstFx(level, target)
            // With MAX_DETONATIONS at 3, the third successful detonation leaves 0 and removes the
            // mark entirely.
            mark.detonationsLeft = mark.detonationsLeft - 1
            if (mark.detonationsLeft <= 0) marked.remove(target)
        } finally {
            // The finally block clears the guard even if dealing damage throws, so the target is
            // never left blocked from detonating.
            detonating.remove(target)
        }
        return true
    }

    fun quietFadeFx(target: LivingEntity) {
        val level = target.m_9236_() as? ServerLevel ?: return
        level.m_8767_(
            HexloveParticles.PARASITE_BITE.value as ParticleOptions,
            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.9, target.m_20189_(),
            5, 0.2, 0.15, 0.2, 0.02
        )
    }

    fun tick(level: ServerLevel) {
        if (marked.isEmpty()) return
        val now = level.m_46467_()
        val iter = marked.entries.iterator()
        while (iter.hasNext()) {
            val (target, mark) = iter.next()
            if (mark.expiresAt <= now || !target.m_6084_()) {
                iter.remove(); continue
            }
            if (target.m_9236_() !== level) continue
            // This uses level time alone, so every marked target sheds a particle on the same
            // ticks, once every 8.
            if (now % 8L == 0L) {
                level.m_8767_(
                    HexloveParticles.PARASITE_BITE.value as ParticleOptions,
                    target.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * target.m_20205_(),
                    target.m_20186_() + target.m_20206_() * (0.6 + level.f_46441_.m_188500_() * 0.5),
                    target.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * target.m_20205_(),
                    1, 0.0, 0.0, 0.0, 0.02
                )
            }
            // Offset by entity id so scans of different targets are spread over ticks.
            if ((now + target.m_19879_()) % ENDERMAN_SCAN_INTERVAL_TICKS == 0L) {
                // For an entity with id 7 this runs at times 13, 33, 53 and so on, since (13 + 7)
                // % 20 == 0.
                enrageNearbyEndermen(level, target)
            }
        }
    }

    private fun enrageNearbyEndermen(level: ServerLevel, target: LivingEntity) {
        val box = AABB.m_165882_(target.m_20182_(), 32.0, 32.0, 32.0)
        // The box only narrows the search. The predicate then keeps live endermen within
        // ENDERMAN_AGGRO_RADIUS by comparing squared distance with 16 * 16 = 256, which avoids a
        // square root.
        val nearby = level.m_6443_(EnderMan::class.java, box) { e ->
            e.m_6084_() && e.m_20280_(target) <= ENDERMAN_AGGRO_RADIUS * ENDERMAN_AGGRO_RADIUS
        }
        if (nearby.isEmpty()) return
        for (man in nearby) {
            // Endermen bound by another effect are left alone.
            if (ThreadStore.trance(man) == null && ThreadStore.hollow(man) == null &&
                ThreadStore.graft(man) == null
            ) {
                man.m_6710_(target)
                man.m_6703_(target)
            }
        }
    }

    private fun burstFx(level: ServerLevel, target: LivingEntity) {
        val cx = target.m_20185_()
        val cy = target.m_20186_() + target.m_20206_() * 0.9
        val cz = target.m_20189_()
        val rng: RandomSource = level.f_46441_
        // Particles flung outward in random directions over a sphere.
        for (i in 0 until BURST_PARTICLE_COUNT) {
            val theta = rng.m_188500_() * Math.PI * 2
            // acos(2u - 1) spreads directions evenly over the sphere instead of bunching them at
            // the poles, and speeds fall between 0.35 and 0.65.
            val phi = Math.acos(2.0 * rng.m_188500_() - 1.0)
            val speed = 0.35 + rng.m_188500_() * 0.3
            val vx = Math.sin(phi) * Math.cos(theta) * speed
            val vy = Math.cos(phi) * speed
            val vz = Math.sin(phi) * Math.sin(theta) * speed
            // With a count of 0, the three offset arguments act as this particle's velocity
            // direction, scaled by the final 1.0.
            level.m_8767_(
                HexloveParticles.PARASITE_BURST.value as ParticleOptions,
                cx, cy, cz, 0, vx, vy, vz, 1.0
            )
        }
        level.m_8767_(
            HexloveParticles.PARASITE_BITE.value as ParticleOptions, cx, cy, cz, 6,
            target.m_20205_() * 0.4, target.m_20206_() * 0.3, target.m_20205_() * 0.4, 0.1
        )
        level.m_6263_(
            null, cx, cy, cz, HexloveSounds.PARASITE_BURST.value as SoundEvent,
            SoundSource.HOSTILE, 0.65f, 1.0f
        )
    }
}
