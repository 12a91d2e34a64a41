/*
 * A spell projectile whose physics and effects run on the server while the client only eases
 * toward synced positions and records a trail. On the server, each tick ages the bolt and runs the
 * onMove hooks, then applies width and gravity and sweeps its velocity in short substeps. In each
 * substep it checks terrain first (bounce or stop) and then living entities (hit, and stop once
 * pierce is used up). Results are passed through the shared SpellCtx (motile, point, target,
 * damage, hitBlock, flags), which hooks and SpellImpact read. The mark* methods set the drop,
 * shard and pellet fields that the tick, hit and end paths branch on.
 */
package io.github.zallenex.hexlove.entity.spell

import io.github.zallenex.hexlove.spell.Motile
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.BlockDamageAccumulator
import io.github.zallenex.hexlove.spell.cast.HoglinShotgun
import io.github.zallenex.hexlove.spell.cast.SpellFx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellSounds
import io.github.zallenex.hexlove.spell.cast.SpellTrails
import net.minecraft.core.Direction
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.ProjectileUtil
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.EntityHitResult
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

/** hits, bounces, knockback and FX all run on the server. the client only
 *  extrapolates between sync packets. */
class SpellBoltEntity(type: EntityType<out SpellBoltEntity>, level: Level) :
    AbstractSpellEntity(type, level), Motile {

    /** rain drop. */
    private var isDropFlag = false
    /** one shard of a shatter. */
    private var isShardFlag = false
    /**
     * Multiplier applied to every hit's damage in onTargetHit; markShard and markPelletScale set
     * it, and it stays 1.0 otherwise.
     */
    var damageScale = 1.0
        private set
    /** only every third rain drop seeks. */
    var homingAllowed = true
        private set
    /** depth given to a shard. */
    var magmaDepth = 0
        private set
    /**
     * -1.0 means unset; any positive value replaces ctx.stats.width before widthScale is applied,
     * and it is saved under "bw".
     */
    private var baseWidthOverride = -1.0

    companion object {
        /** lifetime of a rain drop, in ticks. */
        const val DROP_MAX_TTL = 60
        /** lifetime of a block-ignoring bolt, in ticks. */
        const val PHANTOM_MAX_TTL = 400

        /**
         * Maximum number of positions kept in trailPoints; older entries are dropped from the
         * tail.
         */
        const val TRAIL_POINTS = 14
        /**
         * Used twice: on the server as the longest substep a tick may take, and on the client as
         * the fraction of the sync error closed each tick.
         */
        const val SYNC_CORRECTION = 0.25

        /** Rabbit: ground bounce tuning. */
        const val RABBIT_BOUNCE_SIZE_GAIN = 1.2
        /**
         * Multiplies ctx.stats.potency on each ground bounce, so it compounds: two bounces give
         * 1.45 × 1.45 ≈ 2.10 times the starting potency.
         */
        const val RABBIT_BOUNCE_DAMAGE_GAIN = 1.45
        /**
         * Fraction of range taken off travelled per ground bounce: with range 20 and travelled 15,
         * travelled becomes 7, and it never drops below 0.
         */
        const val RABBIT_BOUNCE_RANGE_REFUND = 0.4
        const val RABBIT_BOUNCE_HORIZONTAL_KEEP = 0.7
        const val RABBIT_BOUNCE_VERTICAL_KEEP = 0.75
    }

    /**
     * Ids of entities already hit, so one target is not hit twice; its size is compared with the
     * pierce stat.
     */
    private val hitEntities = LinkedHashSet<Int>()

    private var localAge = 0
    private var localTravelled = 0.0
    private var localGravity = 0.03
    private var localIgnoresBlocks = false
    private var localWidthScale = 1.0
    private var localReturning = false
    private val localFlags = HashMap<String, Double>()
    /**
     * Newest position first; it is only filled on the client.
     */
    val trailPoints: ArrayDeque<Vec3> = ArrayDeque()
    /** mark as a hoglin shotgun pellet. */
    private var isHoglinPelletFlag = false
    val isShard: Boolean get() = isShardFlag
    val isHoglinPellet: Boolean get() = isHoglinPelletFlag

    override fun currentPos(): Vec3 = m_20182_()
    override fun currentVelocity(): Vec3 = m_20184_()
    override fun setVelocity(v: Vec3) { m_20256_(v) }
    override var age: Int
        get() = localAge
        set(value) { localAge = value }
    override var travelled: Double
        get() = localTravelled
        set(value) { localTravelled = value }
    override var ignoresBlocks: Boolean
        get() = localIgnoresBlocks
        set(value) { localIgnoresBlocks = value }
    override var gravity: Double
        get() = localGravity
        set(value) { localGravity = value }
    override var widthScale: Double
        get() = localWidthScale
        set(value) { localWidthScale = value }
    override var returning: Boolean
        get() = localReturning
        set(value) {
            // Clearing only when returning turns on lets a returning bolt hit its earlier targets
            // again, while setting true a second time keeps the set.
            if (value && !localReturning) hitEntities.clear()
            localReturning = value
        }
    override val flags: MutableMap<String, Double> get() = localFlags

    /** configure as rain drop with a fixed width; only every third drop may home. */
    fun markDrop(width: Double, dropIndex: Int = 0) {
        isDropFlag = true
        baseWidthOverride = width
        // Indices 0, 3 and 6 may home, while 1, 2, 4 and 5 may not.
        homingAllowed = dropIndex % 3 == 0
    }

    /**
     * Configures one shatter shard: damageScale scales its hits, width fixes its size, and depth
     * is stored in magmaDepth.
     */
    fun markShard(scale: Double, width: Double, depth: Int = 0) {
        isShardFlag = true
        damageScale = scale
        baseWidthOverride = width
        magmaDepth = depth
    }

    /** scale a hoglin shotgun pellet. */
    fun markPelletScale(scale: Double) {
        damageScale = scale
        isHoglinPelletFlag = true
    }

    override fun m_8119_() {
        super.m_8119_()
        // The client branch only moves toward synced positions and draws the trail; none of the
        // hit or bounce logic below runs there.
        if (m_9236_().f_46443_) {
            clientTick()
            return
        }
        // A bolt with no ctx cannot resolve hits, so it is removed at once without hooks or
        // effects.
        val ctx = this.ctx ?: run { m_146870_(); return }
        // Set every tick so the hooks fired below see this bolt as the moving body.
        ctx.motile = this

        // The drop check comes first, so a block-ignoring drop still gets 60 ticks; ordinary bolts
        // have no age limit and end only by range, terrain or pierce.
        val ttl = when {
            isDropFlag -> DROP_MAX_TTL
            ignoresBlocks -> PHANTOM_MAX_TTL
            else -> Int.MAX_VALUE
        }
        age += 1
        // For a drop, age 61 is the first value past the limit, so it moves for 60 ticks.
        if (age > ttl) {
            ctx.point = m_20182_()
            endWith()
            return
        }
        // The hooks run before width and gravity are read, so changes they make to widthScale,
        // gravity or velocity take effect this same tick.
        ctx.spell.fireHooks(ctx) { it.onMove(ctx) }
        // Example: an override of 0.5 with widthScale 1.2 gives 0.6; without an override the stats
        // width is scaled instead.
        val dim = (if (baseWidthOverride > 0) baseWidthOverride else ctx.stats.width) * widthScale
        // Changes of 0.01 or less leave renderWidth as it is.
        if (Math.abs(dim.toFloat() - renderWidth) > 0.01f) renderWidth = dim.toFloat()
        if (gravity != 0.0) m_20256_(m_20184_().m_82520_(0.0, -gravity, 0.0))

        val start = m_20182_()
        val vel = m_20184_()
        // Example: speed 0.9 gives ceil(3.6) = 4 substeps of 0.225; zero speed still gives one
        // substep.
        val steps = maxOf(1, Math.ceil(vel.m_82553_() / SYNC_CORRECTION).toInt())
        val step = vel.m_82490_(1.0 / steps)
        var from = start
        // Sweeping short segments means a fast bolt cannot skip past a thin block or a small
        // entity between two ticks.
        for (i in 0 until steps) {
            val to = from.m_82549_(step)

            // terrain first (block-ignoring bolts skip it).
            if (!ignoresBlocks) {
                val clip = m_9236_().m_45547_(
                    ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)
                )
                if (clip.m_6662_() == HitResult.Type.BLOCK) {
                    val face = clip.m_82434_()
                    // tryBounce has already changed the velocity; the bolt is placed 0.05 off the
                    // struck face so the next tick does not clip the same block again.
                    if (tryBounce(ctx, face, clip.m_82450_())) {
                        // still bouncing; continue from the impact
                        val n = clip.m_82434_().m_122436_()
                        m_146884_(clip.m_82450_().m_82520_(n.m_123341_() * 0.05, n.m_123342_() * 0.05, n.m_123343_() * 0.05))
                        // Only the distance up to the start of this substep counts, and the rest
                        // of this tick's movement is dropped.
                        travelled += from.m_82546_(start).m_82553_()
                        bounceFx(clip.m_82450_())
                        return
                    }
                    // A terminal block hit records the block and point for the onEnd hooks before
                    // the bolt is removed.
                    ctx.hitBlock = clip.m_82425_()
                    ctx.point = clip.m_82450_()
                    m_146884_(clip.m_82450_())
                    endWith()
                    return
                }
            }

            // drops take the nearest entity on the swept segment; others use the projectile sweep
            val radius = if (isDropFlag) 0.6 else dim.toFloat().toDouble()
            val hitBox = AABB(from, to).m_82400_(radius)
            val hit = if (isDropFlag) {
                findDropHit(from, to, hitBox, ctx)
            } else {
                // The filter leaves out the caster and anything already hit, so at most one new
                // target is taken per substep.
                ProjectileUtil.m_37304_(
                    m_9236_(), this, from, to, hitBox
                ) { t -> t is LivingEntity && t != ctx.caster && t.m_19879_() !in hitEntities }
            }
            if (hit != null) {
                val target = hit.m_82443_() as LivingEntity
                hitEntities.add(target.m_19879_())
                onTargetHit(target, hit.m_82450_())
                // Pierce counts extra targets: with pierce 0 the first hit ends the bolt, and with
                // pierce 2 the third hit does.
                if (hitEntities.size > ctx.stats.pierce) {
                    endWith()
                    return
                }
            }
            from = to
        }

        // The position is set once after the sweep, and the whole tick's distance is added to
        // travelled.
        m_146884_(from)
        val moved = from.m_82546_(start).m_82553_()
        travelled += moved

        // A returning bolt is never ended by range here; it ends by age, terrain or pierce.
        if (!returning && travelled >= ctx.stats.range) {
            ctx.point = m_20182_()
            endWith()
        }
    }

    /** server sync: remember the target and derive the per-tick velocity from consecutive updates. */
    override fun m_6453_(x: Double, y: Double, z: Double, yRot: Float, xRot: Float, steps: Int, teleport: Boolean) {
        val incoming = Vec3(x, y, z)
        syncPrev?.let { syncVelocity = incoming.m_82546_(it) }
        syncPrev = incoming
        syncTarget = incoming
        m_19915_(yRot, xRot)
        // Snapping on teleport or near-zero velocity keeps a stopped or newly synced bolt from
        // drifting.
        if (teleport || syncVelocity.m_82556_() < 1.0E-9) m_6034_(x, y, z)
    }

    private fun clientTick() {
        advanceClientPosition()
        // record the interpolated position for the trail.
        trailPoints.addFirst(m_20182_())
        while (trailPoints.size > TRAIL_POINTS) trailPoints.removeLast()
        SpellTrails.emit(
            m_9236_(), m_20182_(), syncVelocity, trailMask, shellColour, coreColour, f_19797_,
        )
    }

    private var syncTarget: Vec3? = null
    private var syncPrev: Vec3? = null
    private var syncVelocity: Vec3 = Vec3.f_82478_

    /**
     * Extrapolates by the synced velocity and then closes a quarter of the gap to the target.
     * Example: at speed 0.5 the limit is max(2, 1.5) = 2, so an error of 3 snaps the bolt to the
     * target.
     */
    private fun advanceClientPosition() {
        val target = syncTarget ?: return
        var position = m_20182_().m_82549_(syncVelocity)
        val correction = target.m_82546_(position)
        val limit = maxOf(2.0, syncVelocity.m_82553_() * 3.0)
        position = if (correction.m_82556_() > limit * limit) target else {
            position.m_82549_(correction.m_82490_(SYNC_CORRECTION))
        }
        m_6034_(position.f_82479_, position.f_82480_, position.f_82481_)
    }

    /**
     * Damage is potency × form multiplier × damageScale. The onHit hooks run after it is stored
     * and before it is applied, so a hook may still change ctx.damage.
     */
    private fun onTargetHit(target: LivingEntity, hitPoint: Vec3) {
        val ctx = this.ctx ?: return
        // drops use the rain form's multiplier; scale stacks
        val potencyMul = if (isDropFlag) SpellForm.RAIN.potencyMultiplier else SpellForm.BOLT.potencyMultiplier
        ctx.target = target
        ctx.point = hitPoint
        ctx.damage = ctx.stats.potency * potencyMul * damageScale
        ctx.everHit = true
        ctx.spell.fireHooks(ctx) { it.onHit(ctx) }
        // hoglin pellets resolve their hit through the shotgun
        if (isHoglinPelletFlag) {
            // Pellets route their damage through the shotgun, and the plain hurt and knockback
            // below are skipped.
            HoglinShotgun.pelletHit(ctx, target, ctx.damage, m_20182_())
        } else {
            SpellImpact.hurt(ctx, target, ctx.damage)
            SpellImpact.knock(ctx, target, m_20182_(), ctx.stats.knockback)
        }
        // Particles can only be spawned from a server level, so a client reaching here gets no
        // effects.
        val level = m_9236_() as? ServerLevel ?: return
        SpellFx.burst(level, hitPoint, coreColour, 8, 0.25)
        SpellFx.ring(level, hitPoint, m_20184_().m_82541_(), (renderWidth * 2.0).coerceAtLeast(0.4), shellColour, 10)
    }

    /** small spark puff at a bounce point. */
    private fun bounceFx(at: Vec3) {
        val level = m_9236_() as? ServerLevel ?: return
        SpellFx.burst(level, at, shellColour, 4, 0.12)
    }

    /** nearest living entity on the drop's swept segment; skips already-hit entities. */
    private fun findDropHit(from: Vec3, to: Vec3, box: AABB, ctx: SpellCtx): EntityHitResult? {
        var best: EntityHitResult? = null
        var bestDist = Double.MAX_VALUE
        for (entity in m_9236_().m_6249_(this, box) { candidate ->
            candidate is LivingEntity && candidate != ctx.caster &&
                candidate.m_19879_() !in hitEntities && candidate.m_6084_()
        }) {
            val living = entity as LivingEntity
            val bb = living.m_20191_().m_82400_(0.5)
            val point = bb.m_82371_(from, to).orElse(null) ?: continue
            val dist = from.m_82557_(point)
            if (dist < bestDist) {
                bestDist = dist
                best = EntityHitResult(living, point)
            }
        }
        return best
    }

    /** slimy one bounces off anything; rabbity one bounces ground only, with compounding size and damage. */
    private fun tryBounce(ctx: SpellCtx, face: Direction, hitLocation: Vec3): Boolean {
        // The flag holds an age limit: bouncing off any face is allowed while age is still below
        // it, and a missing flag counts as 0.
        val slimyActive = (ctx.flags["bounces.any_until"] ?: 0.0) > age
        val horizontal = face.m_122434_() != Direction.Axis.Y
        val floorHit = face == Direction.UP
        // Counts are stored as doubles in ctx.flags, truncated to ints here, and lowered by one
        // each time they are used.
        val rabbitBounces = (ctx.flags["bounces.ground"] ?: 0.0).toInt()
        val spiderBounces = (ctx.flags["bounces.wall"] ?: 0.0).toInt()
        // Slimy comes first, so while it is active no ground or wall counts are used. Ceiling hits
        // (face DOWN) can only bounce through slimy.
        val canBounce = when {
            // slimy always bounces
            slimyActive -> true
            // This branch returns itself, so the damped reflect below runs once and the general
            // reflect after the when is skipped.
            floorHit && rabbitBounces > 0 -> {
                ctx.flags["bounces.ground"] = (rabbitBounces - 1).toDouble()
                // Width compounds too: after two ground bounces widthScale is 1.2 × 1.2 = 1.44
                // times its earlier value.
                widthScale *= RABBIT_BOUNCE_SIZE_GAIN
                ctx.stats.potency *= RABBIT_BOUNCE_DAMAGE_GAIN
                // refund some remaining distance so successive bounces keep travelling
                travelled = (travelled - ctx.stats.range * RABBIT_BOUNCE_RANGE_REFUND).coerceAtLeast(0.0)
                // keep most horizontal momentum and damp the vertical rebound.
                reflect(face, keepFactor = RABBIT_BOUNCE_HORIZONTAL_KEEP, vertical = RABBIT_BOUNCE_VERTICAL_KEEP)
                return true
            }
            horizontal && spiderBounces > 0 -> {
                ctx.flags["bounces.wall"] = (spiderBounces - 1).toDouble()
                reflect(face)
                // drop a strand along the redirected flight so the bounce reads as a net.
                val exit = m_20184_()
                if (exit.m_82556_() > 1.0E-9) {
                    val strandLevel = m_9236_() as? ServerLevel
                    if (strandLevel != null) {
                        val faceNormal = Vec3(
                            face.m_122436_().m_123341_().toDouble(),
                            face.m_122436_().m_123342_().toDouble(),
                            face.m_122436_().m_123343_().toDouble(),
                        )
                        // The strand starts 0.03 off the wall and probes up to 12 blocks along the
                        // new direction. A blocking face pulls the probe end back 0.15, and the
                        // strand length is at least 1.5.
                        val anchor = hitLocation.m_82549_(faceNormal.m_82490_(0.03))
                        val direction = exit.m_82541_()
                        val probeStart = anchor.m_82549_(direction.m_82490_(0.05))
                        val probeEnd = anchor.m_82549_(direction.m_82490_(12.0))
                        val probe = m_9236_().m_45547_(ClipContext(
                            probeStart, probeEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this,
                        ))
                        val end = if (probe.m_6662_() == HitResult.Type.BLOCK) {
                            val normal = probe.m_82434_().m_122436_()
                            probe.m_82450_().m_82520_(normal.m_123341_() * 0.15, normal.m_123342_() * 0.15, normal.m_123343_() * 0.15)
                        } else probeEnd
                        val length = anchor.m_82554_(end).coerceAtLeast(1.5)
                        SpellWebStrandEntity.spawn(
                            strandLevel, ctx.caster as Player, anchor, anchor.m_82549_(direction.m_82490_(length)),
                        )
                    }
                }
                return true
            }
            else -> false
        }
        // Only the slimy case reaches here; it uses the default reflect, which damps floor and
        // ceiling rebounds to 0.6 and flips wall hits at full speed.
        if (!canBounce) return false
        reflect(face)
        return true
    }

    /**
     * Mirrors the velocity part along the face axis. Example: v = (0.4, -0.5, 0) on a floor with
     * the defaults becomes (0.4, 0.3, 0).
     */
    private fun reflect(
        face: Direction,
        keepFactor: Double = 1.0,
        vertical: Double = 0.6,
    ) {
        val v = m_20184_()
        m_20256_(when (face.m_122434_()) {
            Direction.Axis.X -> Vec3(-v.f_82479_, v.f_82480_, v.f_82481_)
            Direction.Axis.Y -> Vec3(v.f_82479_ * keepFactor, -v.f_82480_ * vertical, v.f_82481_ * keepFactor)
            Direction.Axis.Z -> Vec3(v.f_82479_, v.f_82480_, -v.f_82481_)
            else -> v
        })
    }

    /**
     * Only ordinary bolts fire onEnd; drops and shards do not. A sniff drop that stopped on a
     * block adds to BlockDamageAccumulator instead.
     */
    private fun endWith() {
        val ctx = this.ctx
        val everHit = ctx?.everHit ?: false
        if (ctx != null && !isDropFlag && !isShardFlag) {
            ctx.motile = this
            ctx.spell.fireHooks(ctx) { it.onEnd(ctx) }
        } else if (ctx != null && isDropFlag && ctx.flag("sniff") && ctx.hitBlock != null) {
            // sniff drops feed the block damage accumulator
            val level = m_9236_() as? ServerLevel
            if (level != null) BlockDamageAccumulator.hit(level, ctx.hitBlock!!)
        }
        val level = m_9236_() as? ServerLevel
        if (level != null) {
            SpellFx.burst(level, m_20182_(), shellColour, 5, 0.2)
            // Drops always play the rain drop sound. Ordinary bolts play the end sound only if
            // nothing was hit, and shards are silent.
            if (isDropFlag) {
                // every drop plays a rain drop sound where it lands
                SpellSounds.playRainDrop(level, m_20182_())
            } else if (!everHit && !isShardFlag) {
                SpellSounds.playEnd(level, m_20182_(), SpellForm.BOLT)
            }
        }
        // Removal comes last, after the hooks and effects have read the final position.
        m_146870_()
    }

    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        tag.m_128379_("drop", isDropFlag)
        tag.m_128379_("shard", isShardFlag)
        tag.m_128347_("bw", baseWidthOverride)
    }

    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        isDropFlag = tag.m_128471_("drop")
        isShardFlag = tag.m_128471_("shard")
        // A missing "bw" key restores the unset value -1.0, just as a saved -1.0 does.
        baseWidthOverride = if (tag.m_128441_("bw")) tag.m_128459_("bw") else -1.0
    }
}
