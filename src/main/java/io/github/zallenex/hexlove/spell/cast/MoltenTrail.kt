package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.entity.SummonedByPlayer
import io.github.zallenex.hexlove.registry.HexloveParticles
import java.util.UUID
import java.util.WeakHashMap
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.ExperienceOrb
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Molten gel puddles: lingering pools on the ground. Entities standing in one are set on fire
 * and slowed, while the caster (if a player) gets fire resistance and a short speed boost instead.
 *
 * Stamping close to an existing puddle of the same caster refreshes that puddle's duration
 * rather than adding a duplicate.
 */
object MoltenTrail {
    /** Ticks a puddle lingers after it is stamped or refreshed. */
    const val PUDDLE_TICKS: Long = 80L

    const val BURN_TICKS: Int = 100

    /** Duration of the slowness applied each tick to entities standing in the gel. */
    private const val SLOW_TICKS: Int = 20

    const val STAMP_STEP: Double = 0.55

    /** Base radius of a new puddle; [RADIUS_JITTER] adds a random extra on top. */
    private const val BASE_RADIUS: Double = 0.55
    private const val RADIUS_JITTER: Double = 0.18

    const val GEL_FRICTION: Float = 0.985f

    const val FADE_IN_TICKS: Long = 10L
    const val FADE_OUT_TICKS: Long = 14L

    // --- Storage -------------------------------------------------------------------------------

    private val perLevel = HashMap<ResourceKey<Level>, HashMap<Int, Puddle>>()
    private var nextId = 0

    /** One gel puddle stamped by [casterId]. */
    class Puddle(
        val id: Int,
        val x: Double, val y: Double, val z: Double,
        val radius: Double,
        val casterId: UUID?,
        val bornAt: Long,
        var expiresAt: Long,
    )

    /** Entity marked for burned loot, with the caster who marked it and when the mark expires. */
    private class Burnt(val casterId: UUID?, val expiresAt: Long)
    /**
     * Weak keys let entries disappear once an entity is no longer referenced elsewhere, even if
     * the entry is never consumed.
     */
    private val burnedLoot = WeakHashMap<LivingEntity, Burnt>()

    /**
     * Client-side check whether an entity stands on gel, used by [hasGelUnder] on the client.
     * When null, the client reports no gel.
     */
    @JvmField var clientGelCheck: ((Entity) -> Boolean)? = null

    // --- Newly added puddles --------------------------------------------------------------------

    /** Puddles created since the last [drainAddedFor], per dimension. */
    private val pendingAdded = HashMap<ResourceKey<Level>, MutableList<Puddle>>()

    /** Returns and clears the [Puddle]s queued for [dim]. */
    fun drainAddedFor(dim: ResourceKey<Level>): List<Puddle> {
        val b = pendingAdded[dim] ?: return emptyList()
        if (b.isEmpty()) return emptyList()
        // Returning a copy means clearing the shared list leaves the caller's result untouched.
        val out = ArrayList(b)
        b.clear()
        return out
    }

    // --- Write access ---------------------------------------------------------------------------

    /**
     * Stamp gel at a single point, merging into [casterId]'s own puddle if one is already nearby
     * (refreshing its duration instead of adding a duplicate).
     *
     * The gel is placed on the block top found below [pos]; if no surface is found within
     * [GROUND_SEARCH_DEPTH] blocks, nothing is stamped.
     */
    fun stampAt(level: ServerLevel, pos: Vec3, casterId: UUID?) {
        val ground = groundAt(level, pos) ?: return
        val now = level.gameTime
        val dim = level.dimension()
        val byId = perLevel[dim]

        // refresh an existing same-caster puddle rather than stack a duplicate.
        if (byId != null) {
            val mergeSq = MERGE_DISTANCE_SQ
            for (p in byId.values) {
                if (p.casterId != casterId) continue
                val dx = ground.x - p.x
                val dz = ground.z - p.z
                // Merge needs the same caster (two null casters count as the same), under 0.1
                // blocks of horizontal distance (0.01 squared) and under 0.6 blocks of height
                // difference.
                if (dx * dx + dz * dz <= mergeSq && abs(ground.y - p.y) < 0.6) {
                    // maxOf means a refresh can extend a puddle's life but never shorten it.
                    p.expiresAt = maxOf(p.expiresAt, now + PUDDLE_TICKS)
                    return
                }
            }
        }

        val radius = BASE_RADIUS + level.random.nextDouble() * RADIUS_JITTER
        // Ids stay unique until clear() resets the counter to 0.
        val id = nextId++
        val puddle = Puddle(
            id = id, x = ground.x, y = ground.y, z = ground.z,
            radius = radius, casterId = casterId,
            bornAt = now, expiresAt = now + PUDDLE_TICKS,
        )
        perLevel.getOrPut(dim) { HashMap() }[id] = puddle
        // This queue grows until drainAddedFor is called for the dimension.
        pendingAdded.getOrPut(dim) { ArrayList() }.add(puddle)

        emitFormationParticles(level, from = pos, ground = ground, radius = radius)
    }

    /**
     * Lay a gel puddle of the given [radius] centred near [centre] on the block top below it.
     * Scatters [stampAt] calls in a disc; nearby stamps merge into existing puddles.
     */
    fun stampPuddle(level: ServerLevel, centre: Vec3, radius: Double, casterId: UUID?) {
        // Stamp count follows the disc area and is clamped to 4..48. For example, radius 2 gives
        // 16 stamps and radius 0.5 gives 1, which is raised to 4.
        val count = (radius * radius * 4).toInt().coerceIn(4, 48)
        val rand = level.random
        for (i in 0 until count) {
            val a = rand.nextDouble() * Math.PI * 2.0
            // Taking sqrt of the random value spreads stamps evenly over the disc's area instead
            // of clustering them at the centre.
            val d = sqrt(rand.nextDouble()) * radius
            val cx = centre.x + cos(a) * d
            val cz = centre.z + sin(a) * d
            stampAt(level, Vec3(cx, centre.y, cz), casterId)
        }
    }

    /**
     * Gel formation feedback: drips fall from above to the block top and splat into a spreading
     * pool of bubbles.
     *
     * @param from the stamp point.
     * @param ground the block-top the gel settles on.
     */
    private fun emitFormationParticles(level: ServerLevel, from: Vec3, ground: Vec3, radius: Double) {
        val rand = level.random

        // falling column: starts at the stamp point if it is meaningfully above the ground,
        // otherwise 1.6 blocks above the ground.
        val fromY = if (from.y > ground.y + 0.5) from.y else ground.y + 1.6
        val drips = 3 + rand.nextInt(3)
        // The floor of 0.2 keeps sqrt off tiny or negative drops. For example, a 1.6-block fall
        // gives sqrt(1.6) * 0.11 ≈ 0.14 of extra downward speed.
        val fallV = kotlin.math.sqrt((fromY - ground.y).coerceAtLeast(0.2)) * 0.11
        for (i in 0 until drips) {
            val ox = (rand.nextDouble() - 0.5) * radius * 1.4
            val oz = (rand.nextDouble() - 0.5) * radius * 1.4
            // With a count of 0, Minecraft treats the three offsets as a motion vector scaled by
            // the last argument, so each call sends one moving particle.
            level.sendParticles(
                HexloveParticles.MOLTEN_GEL_BUBBLE.value,
                ground.x + ox * 0.3, fromY - rand.nextDouble() * 0.2, ground.z + oz * 0.3,
                0, ox * 0.06, -(0.2 + fallV + rand.nextDouble() * 0.05), oz * 0.06, 1.0,
            )
        }

        // splat: a ring of upward bubbles at the ground wherever the blob lands.
        val sparks = 4 + rand.nextInt(4)
        for (i in 0 until sparks) {
            val a = rand.nextDouble() * Math.PI * 2.0
            val speed = 0.09 + rand.nextDouble() * 0.14
            val vy = 0.05 + rand.nextDouble() * 0.11
            level.sendParticles(
                HexloveParticles.MOLTEN_GEL_BUBBLE.value,
                ground.x, ground.y + 0.06, ground.z,
                0, cos(a) * speed, vy, sin(a) * speed, 1.0,
            )
        }

        // settle: a few quiet low bubbles rising out of the pool as it spreads.
        level.sendParticles(
            HexloveParticles.MOLTEN_GEL_BUBBLE.value,
            ground.x, ground.y + 0.03, ground.z,
            2, radius * 0.4, 0.02, radius * 0.4, 0.01,
        )
    }

    // --- Burned-loot registry --------------------------------------------------------------------

    /** Mark [target] as burned by [casterId]; the mark lasts 200 ticks. */
    fun markForBurnedLoot(target: LivingEntity, casterId: UUID?) {
        // Marking again overwrites the caster and restarts the 200-tick window.
        burnedLoot[target] = Burnt(casterId, target.level().gameTime + 200)
    }

    /** Returns the caster UUID who burned [target] (if any) and consumes the registry entry. */
    fun consumeBurnedLoot(target: LivingEntity): UUID? {
        val entry = burnedLoot.remove(target) ?: return null
        // The entry is removed even when it has expired, so a stale mark is cleared and yields
        // null.
        if (entry.expiresAt < target.level().gameTime) return null
        return entry.casterId
    }

    /** Two ticks from now, destroys item entities and XP orbs in a 3-block box around [at]. */
    fun scheduleLootBurn(level: ServerLevel, at: Vec3) {
        SpellSchedule.scheduleTask(level, 2) { later ->
            val box = AABB.ofSize(at, 3.0, 3.0, 3.0)
            for (item in later.getEntitiesOfClass(ItemEntity::class.java, box) { it.isAlive }) {
                later.sendParticles(
                    HexloveParticles.LAVA_GEYSER_SPARK.value,
                    item.x, item.y + 0.2, item.z, 4, 0.15, 0.25, 0.15, 0.05,
                )
                // discard removes the item outright, without the drop or pickup path.
                item.discard()
            }
            // Remove XP orbs too.
            for (orb in later.getEntitiesOfClass(ExperienceOrb::class.java, box) { it.isAlive }) {
                orb.discard()
            }
        }
    }

    // --- Tick -----------------------------------------------------------------------------------

    fun tick(server: MinecraftServer) {
        if (perLevel.isEmpty()) return
        for ((key, puddles) in perLevel) {
            // An unloaded level is skipped and its puddles are kept. They expire on the first tick
            // after the level is available again.
            val level = server.getLevel(key) ?: continue
            tickLevel(level, puddles)
        }
    }

    private fun tickLevel(level: ServerLevel, puddles: HashMap<Int, Puddle>) {
        val now = level.gameTime

        // 1) Expire old puddles + 2) idle bubble dribble.
        val expIt = puddles.entries.iterator()
        while (expIt.hasNext()) {
            val p = expIt.next().value
            // A puddle is removed on the tick where now reaches expiresAt, so it lives exactly
            // PUDDLE_TICKS ticks after its last stamp or refresh.
            if (p.expiresAt <= now) { expIt.remove(); continue }
            applyPuddle(level, p, now)

            // feedback: a slow bubble churn across the pool so it reads as live, bubbly gel.
            if ((now + p.id) % 12L == 0L) {
                level.sendParticles(
                    HexloveParticles.MOLTEN_GEL_BUBBLE.value,
                    p.x + (level.random.nextDouble() - 0.5) * p.radius,
                    p.y + 0.04,
                    p.z + (level.random.nextDouble() - 0.5) * p.radius,
                    0, (level.random.nextDouble() - 0.5) * 0.04,
                    0.03 + level.random.nextDouble() * 0.04,
                    (level.random.nextDouble() - 0.5) * 0.04, 1.0,
                )
            }
        }
    }

    /**
     * Find every living entity overlapping puddle [p]. The caster, if a player, gets fire
     * resistance and a speed boost; any other entity that isn't a player summon is set on fire
     * and slowed.
     */
    private fun applyPuddle(level: ServerLevel, p: Puddle, now: Long) {
        // The broad-phase box is 0.35 wider than the radius, more than withinPuddle's 0.3 margin,
        // so the exact test below never loses a candidate to the box.
        val extend = p.radius + 0.35
        val box = AABB(p.x - extend, p.y - 0.15, p.z - extend, p.x + extend, p.y + 1.4, p.z + extend)
        for (target in level.getEntitiesOfClass(LivingEntity::class.java, box) { it.isAlive }) {
            if (!withinPuddle(p, target.x, target.y, target.z)) continue
            // A puddle with no caster matches nobody, so every non-summon standing in it burns.
            val isCaster = p.casterId != null && target.uuid == p.casterId
            // A caster that is not a Player falls through to the burning branch.
            if (isCaster && target is Player) {
                // Both effects are re-added every tick with short durations, so they lapse soon
                // after the caster leaves the gel. Amplifier 2 is Speed III.
                target.addEffect(MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, false, false, true))
                target.addEffect(MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20, 2, false, false, true))
            } else if (target !is SummonedByPlayer) {
                // Igniting only when not already burning stops the fire timer from being reset
                // every tick.
                if (!target.isOnFire) target.setSecondsOnFire(5)
                // Short slowness, refreshed each tick while they stand in the gel.
                SpellImpact.effect(target, MobEffects.MOVEMENT_SLOWDOWN, SLOW_TICKS, 0)
            }
        }
    }

    /**
     * Horizontal distance test against the puddle's radius plus a margin, within a vertical
     * band around the puddle's surface.
     */
    private fun withinPuddle(p: Puddle, ex: Double, ey: Double, ez: Double): Boolean {
        val dx = ex - p.x
        val dz = ez - p.z
        val extend = p.radius + 0.3
        // For example, a radius of 0.6 reaches 0.9 blocks from the centre.
        if (dx * dx + dz * dz > extend * extend) return false
        return ey >= p.y - 0.35 && ey <= p.y + 0.5
    }

    /**
     * Is [entity] standing inside one of its own molten gel puddles? On the client this defers
     * to [clientGelCheck].
     */
    @JvmStatic
    fun hasGelUnder(entity: Entity): Boolean {
        val level = entity.level()
        if (level.isClientSide) return clientGelCheck?.invoke(entity) ?: false

        val puddles = perLevel[level.dimension()] ?: return false
        val ex = entity.x
        val ey = entity.y
        val ez = entity.z
        for (p in puddles.values) {
            // Only the entity's own puddles count. Puddles with a null caster never match, since
            // an entity's uuid is never null.
            if (p.casterId != entity.uuid) continue
            if (withinPuddle(p, ex, ey, ez)) return true
        }
        return false
    }

    /**
     * Top Y of a surface at [pos] that gel can rest on: the collision shape's top, or, for
     * blocks without collision, the outline's top if it is no taller than [THIN_DECOR_MAX].
     * Blocks holding any fluid give null.
     */
    @JvmStatic
    fun surfaceTopOf(level: BlockGetter, pos: BlockPos): Double? {
        val state = level.getBlockState(pos)
        // Any fluid, waterlogged blocks included, gives null, so groundAt keeps searching below
        // and gel settles under the fluid.
        if (!state.fluidState.isEmpty) return null
        val col = state.getCollisionShape(level, pos)
        // A collision top can be above 1, for example on a fence, so gel may rest above the
        // block's own cell.
        if (!col.isEmpty) return pos.y + col.max(Direction.Axis.Y)
        val visual = state.getShape(level, pos)
        if (visual.isEmpty) return null
        val top = visual.max(Direction.Axis.Y)
        // For example, a carpet-height outline of 1/16 counts as floor.
        return if (top <= THIN_DECOR_MAX) pos.y + top else null
    }

    /**
     * Thin outline-only decor (no collision) up to this height counts as a floor; anything
     * taller doesn't.
     */
    private const val THIN_DECOR_MAX = 0.25

    /**
     * Resolve the block-top the gel rests on by walking the column down from [point] until
     * [surfaceTopOf] finds a surface, up to [GROUND_SEARCH_DEPTH] blocks.
     */
    private fun groundAt(level: ServerLevel, point: Vec3): Vec3? {
        // Flooring, rather than toInt's truncation toward zero, keeps negative coordinates in the
        // right block, so -0.5 maps to -1.
        val bp = BlockPos.MutableBlockPos(
            Math.floor(point.x).toInt(),
            Math.floor(point.y).toInt(),
            Math.floor(point.z).toInt(),
        )
        // walk down at most GROUND_SEARCH_DEPTH while surfaceTopOf finds no surface.
        repeat(GROUND_SEARCH_DEPTH) {
            val topY = surfaceTopOf(level, bp)
            // Only Y is snapped to the surface. X and Z keep the exact stamp position.
            if (topY != null) return Vec3(point.x, topY, point.z)
            // The search starts at the block containing the point, so the 12 checks include that
            // block.
            bp.setY(bp.y - 1)
        }
        return null
    }

    /** How far below the hit we'll search for actual solid ground before giving up. */
    private const val GROUND_SEARCH_DEPTH = 12

    /** Stamps this close to an existing same-caster puddle refresh it instead of stacking. */
    private const val MERGE_DISTANCE_SQ = 0.1 * 0.1

    /** Drops all puddle and burned-loot state. */
    fun clear() {
        // Resetting nextId here lets ids repeat after a clear.
        perLevel.clear()
        burnedLoot.clear()
        pendingAdded.clear()
        nextId = 0
    }
}
