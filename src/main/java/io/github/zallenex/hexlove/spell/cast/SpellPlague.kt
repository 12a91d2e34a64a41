/*
 * Runs a spreading infection on living entities that are neither Player nor SummonedByPlayer.
 * apply marks a target with an expiry tick and effects; tick, called per ServerLevel, deals
 * periodic damage, lays timed trail tiles under infected entities, spreads the mark to close
 * neighbours and to entities standing on trail tiles, and turns expired marks into immunity
 * windows. scheduleBoil consumes a mark by spawning a boil entity that carries the mark's caster,
 * and plaguedFor reports ids of marked entities in one level. All levels share the three maps held
 * by the object, and clear empties all of them.
 */
package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.entity.SummonedByPlayer
import io.github.zallenex.hexlove.entity.spell.SpellPlagueBoilEntity
import io.github.zallenex.hexlove.registry.HexloveEffects
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.registry.HexloveParticles
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import java.util.WeakHashMap

object SpellPlague {

    /**
     * Default mark length, also used as the duration of both effects that apply adds.
     */
    const val INFECT_TICKS = 120
    /**
     * Damage lands when now is a multiple of 20, whenever the infection began, so a 120-tick mark
     * covers at most six hits.
     */
    private const val DOT_STEP = 20L
    private const val DOT_DAMAGE = 1.0f
    /**
     * Set when a mark expires in tick; while it lasts, apply refuses the entity and both spreading
     * paths skip it.
     */
    const val IMMUNITY_TICKS = 140
    /**
     * The neighbour query box has sides of CHAIN_RADIUS * 2.0 = 3.0, and the m_20270_ check
     * against 1.5 then drops entities outside the radius.
     */
    private const val CHAIN_RADIUS = 1.5
    /**
     * An infected entity rewrites its tile's expiry to now + 80 on every tick, so a tile stays
     * infectious for 80 ticks after it is last stepped on.
     */
    private const val TRAIL_TILE_TICKS = 80L
    /**
     * Half-size on x and z of the box that tick scans for entities standing on trail tiles.
     */
    private const val WORLD_HALF_EXTENT = 3.0E7

    /**
     * caster is null for trail infections, and expiresAt is mutable so that a re-infection extends
     * the mark in place and keeps the first caster.
     */
    private data class Mark(val caster: ServerPlayer?, var expiresAt: Long)

    /**
     * Floored block coordinates; data-class equality lets tiles computed in two places match as
     * map keys.
     */
    internal data class TrailKey(val x: Int, val y: Int, val z: Int)

    /**
     * Keys are weak, so entities with no other references can drop out; tick also removes entries
     * for entities that fail m_6084_.
     */
    private val marked: WeakHashMap<LivingEntity, Mark> = WeakHashMap()

    /**
     * Value is the tick at which immunity ends; an entity counts as immune while that value is
     * greater than now.
     */
    internal val immune: WeakHashMap<LivingEntity, Long> = WeakHashMap()

    /**
     * Per-dimension map from tile to expiry tick; tick prunes and reads only the map for the
     * calling level's dimension.
     */
    private val trailTiles: HashMap<ResourceKey<Level>, HashMap<TrailKey, Long>> = HashMap()

    /**
     * Returns true once the mark and effects are set. An existing mark only has its expiry moved,
     * e.g. marked at now=100 it expires at 220, and re-applying at 150 moves it to 270. Only a new
     * mark emits particles and a sound.
     */
    fun apply(caster: ServerPlayer?, target: LivingEntity, ticks: Int = INFECT_TICKS): Boolean {
        if (target is Player) return false
        if (target is SummonedByPlayer) return false
        val now = target.m_9236_().m_46467_()
        val immuneUntil = immune[target] ?: 0L
        if (immuneUntil > now) return false

        /**
         * Read before the insert below, so the one-time burst can tell a new mark from a refresh.
         */
        val wasClean = !marked.containsKey(target)
        val newExpiry = now + ticks
        val existing = marked[target]
        if (existing != null) {
            existing.expiresAt = newExpiry
        } else {
            marked[target] = Mark(caster, newExpiry)
        }

        target.m_7292_(MobEffectInstance(MobEffects.f_19613_, ticks, 0, false, true, true))

        target.m_7292_(MobEffectInstance(HexloveEffects.PLAGUE.value, ticks, 0, true, true, true))

        if (wasClean) {
            // On a non-server level the mark and effects still apply, but no particles or sound
            // play.
            val level = target.m_9236_() as? ServerLevel
            if (level != null) {
                level.m_8767_(
                    HexloveParticles.PLAGUE_SPORE.value,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(),
                    12, target.m_20205_() * 0.5, target.m_20206_() * 0.3, target.m_20205_() * 0.5, 0.02
                )
                level.m_8767_(
                    ParticleTypes.f_175833_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(),
                    6, target.m_20205_() * 0.6, target.m_20206_() * 0.4, target.m_20205_() * 0.6, 0.0
                )
                level.m_6263_(
                    null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_12548_,
                    SoundSource.HOSTILE,
                    0.45F, 0.7F
                )
            }
        }
        return true
    }

    /**
     * Returns without change if the target is unmarked or the entity cannot be created; in that
     * case the mark survives. Because a successful spawn removes the mark, tick's expiry branch
     * never runs for it, so no immunity is granted.
     */
    fun scheduleBoil(level: ServerLevel, target: LivingEntity) {
        val mark = marked[target] ?: return
        @Suppress("UNCHECKED_CAST")
        val type = HexloveEntities.SPELL_PLAGUE_BOIL.value as EntityType<SpellPlagueBoilEntity>
        val boil = type.m_20615_(level) ?: return
        boil.m_6034_(target.m_20185_(), target.m_20186_() + 0.6, target.m_20189_())
        boil.init(mark.caster)
        level.m_7967_(boil)
        marked.remove(target)
        level.m_8767_(
            HexloveParticles.PLAGUE_SPORE.value,
            boil.m_20185_(), boil.m_20186_(), boil.m_20189_(), 10, 0.5, 0.3, 0.5, 0.03
        )
        level.m_8767_(
            HexloveParticles.PLAGUE_DRIP.value,
            boil.m_20185_(), boil.m_20186_(), boil.m_20189_(), 6, 0.5, 0.2, 0.5, 0.02
        )
        level.m_6263_(
            null, boil.m_20185_(), boil.m_20186_(), boil.m_20189_(),
            SoundEvents.f_12552_,
            SoundSource.HOSTILE,
            0.7F, 0.6F
        )
    }

    /**
     * Reads only and prunes nothing: entities that fail m_6084_, have expired marks or belong to
     * another level are skipped.
     */
    fun plaguedFor(level: ServerLevel): List<Int> {
        if (marked.isEmpty()) return emptyList()
        val now = level.m_46467_()
        val out = ArrayList<Int>(marked.size)
        for ((e, m) in marked) {
            if (!e.m_6084_()) continue
            if (m.expiresAt <= now) continue
            if (e.m_9236_() !== level) continue
            out.add(e.m_19879_())
        }
        return out
    }

    fun tick(level: ServerLevel) {
        val now = level.m_46467_()
        val dim = level.m_46472_()

        // Immunity pruning is not limited to this level, so any level's tick clears expired
        // entries for all of them.
        if (immune.isNotEmpty()) {
            immune.entries.removeAll { it.value <= now || !it.key.m_6084_() }
        }
        val trailMap = trailTiles[dim]
        if (trailMap != null && trailMap.isNotEmpty()) {
            trailMap.entries.removeAll { it.value <= now }
        }

        if (marked.isNotEmpty()) {
            // Iterates over a copy because the loop removes marks and apply adds new ones;
            // entities infected during this pass are first processed on the next tick.
            val iter = ArrayList(marked.entries)
            for ((target, meta) in iter) {
                if (!target.m_6084_()) {
                    marked.remove(target)
                    continue
                }
                // Left for the tick of the level the entity is in.
                if (target.m_9236_() !== level) continue

                // Expired infections grant a short immunity window
                if (meta.expiresAt <= now) {
                    marked.remove(target)
                    immune[target] = now + IMMUNITY_TICKS
                    continue
                }

                if (now % DOT_STEP == 0L) {
                    target.m_6469_(level.m_269111_().m_269425_(), DOT_DAMAGE)
                }

                // Mark the block tile under the target as an infectious trail
                val tileY = kotlin.math.floor(target.m_20186_() - 0.05).toInt()
                val tile = TrailKey(
                    kotlin.math.floor(target.m_20185_()).toInt(),
                    tileY,
                    kotlin.math.floor(target.m_20189_()).toInt()
                )
                // trailMap was read before this loop, so on the first tick for a dimension the new
                // map is not scanned until the next call.
                val perDimTrail = trailTiles.getOrPut(dim) { HashMap() }
                perDimTrail[tile] = now + TRAIL_TILE_TICKS

                val rng = level.f_46441_
                val trailBurst = 2 + rng.m_188503_(2)
                for (i in 0 until trailBurst) {
                    level.m_8767_(
                        HexloveParticles.PLAGUE_TRAIL.value,
                        target.m_20185_() + (rng.m_188500_() - 0.5) * 0.6,
                        target.m_20186_() + 0.05 + rng.m_188500_() * 0.05,
                        target.m_20189_() + (rng.m_188500_() - 0.5) * 0.6,
                        1, 0.0, 0.0, 0.0, 0.0
                    )
                }

                // Cadence per effect: every 2 ticks here and below, and every 8 ticks for drips.
                if (now % 2L == 0L) {
                    level.m_8767_(
                        ParticleTypes.f_175833_,
                        target.m_20185_(), target.m_20186_() + 0.1, target.m_20189_(),
                        1, 0.35, 0.1, 0.35, 0.0
                    )
                }

                if (now % 2L == 0L) {
                    level.m_8767_(
                        HexloveParticles.PLAGUE_SPORE.value,
                        target.m_20185_() + (rng.m_188500_() - 0.5) * target.m_20205_() * 0.9,
                        target.m_20186_() + rng.m_188500_() * target.m_20206_() * 0.9,
                        target.m_20189_() + (rng.m_188500_() - 0.5) * target.m_20205_() * 0.9,
                        1, 0.0, 0.02, 0.0, 0.005
                    )
                }

                if (now % 8L == 0L) {
                    level.m_8767_(
                        HexloveParticles.PLAGUE_DRIP.value,
                        target.m_20185_() + (rng.m_188500_() - 0.5) * target.m_20205_() * 0.7,
                        target.m_20186_() + target.m_20206_() * 0.5,
                        target.m_20189_() + (rng.m_188500_() - 0.5) * target.m_20205_() * 0.7,
                        1, 0.0, 0.0, 0.0, 0.0
                    )
                }

                // Spread to nearby living entities within the chain radius
                if (now % 10L == 0L) {
                    // Every 10 ticks, with a box of 3.0 on each axis around the target's position.
                    val box = AABB.m_165882_(target.m_20182_(), CHAIN_RADIUS * 2.0, CHAIN_RADIUS * 2.0, CHAIN_RADIUS * 2.0)
                    val neighbours = level.m_6443_(LivingEntity::class.java, box) { e ->
                        e !== target && e.m_6084_() && e !is Player && e !is SummonedByPlayer
                    }
                    for (n in neighbours) {
                        val nImm = immune[n] ?: 0L
                        if (nImm > now) continue
                        // Skipping marked neighbours stops the chain from endlessly extending each
                        // other's expiry.
                        if (marked.containsKey(n)) continue
                        if (n.m_20270_(target).toDouble() > CHAIN_RADIUS) continue
                        // Chained infections inherit the original caster and the default
                        // INFECT_TICKS.
                        apply(meta.caster, n)
                    }
                }
            }
        }

        // Infect any eligible entity standing on an active trail tile in this dimension
        if (trailMap != null && trailMap.isNotEmpty()) {
            // Every 8 ticks, over the full height between m_141937_ and m_151558_, with the
            // predicate filtering out marked, immune and excluded entities.
            if (now % 8L == 0L) {
                val infectBox = AABB(
                    -WORLD_HALF_EXTENT, level.m_141937_().toDouble(), -WORLD_HALF_EXTENT,
                    WORLD_HALF_EXTENT, level.m_151558_().toDouble(), WORLD_HALF_EXTENT
                )
                val candidates = level.m_6443_(LivingEntity::class.java, infectBox) { e ->
                    e.m_6084_()
                        && !marked.containsKey(e)
                        && e !is Player
                        && e !is SummonedByPlayer
                        && (immune[e] ?: 0L) <= now
                }
                for (e in candidates) {
                    // Same flooring as the trail write above, so positions map to matching keys.
                    val feetY = kotlin.math.floor(e.m_20186_() - 0.05).toInt()
                    val tile = TrailKey(
                        kotlin.math.floor(e.m_20185_()).toInt(),
                        feetY,
                        kotlin.math.floor(e.m_20189_()).toInt()
                    )
                    if (trailMap[tile] != null) {
                        // Trail infections carry no caster, so a boil scheduled from one receives
                        // null.
                        apply(null, e)
                    }
                }
            }
        }
    }

    /**
     * Empties state for every dimension at once.
     */
    fun clear() {
        marked.clear()
        immune.clear()
        trailTiles.clear()
    }
}
