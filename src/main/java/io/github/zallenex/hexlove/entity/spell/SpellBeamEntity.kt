package io.github.zallenex.hexlove.entity.spell

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.client.ClientBridges
import io.github.zallenex.hexlove.spell.Motile
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.BlockDamageAccumulator
import io.github.zallenex.hexlove.spell.cast.SpellFx
import io.github.zallenex.hexlove.spell.cast.SpellHoming
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellSounds
import net.minecraft.core.BlockPos
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin

/**
 * BEAM: a spring-driven tip pulled from the caster's muzzle toward the aim, with a trailing middle control
 * for the curve. The path is clipped to blocks, may bounce off walls, and each hit tick damages what it crosses.
 */
class SpellBeamEntity(
    type: EntityType<out SpellBeamEntity>,
    level: Level,
) : AbstractSpellEntity(type, level), Motile {

    /**
     * endPos is the spring-driven tip before block clipping; lastVisibleEnd is the clipped tip
     * last synced. The zero vector doubles as "not set yet", so a visible end exactly at the world
     * origin counts as unset at expiry.
     */
    private var endPos: Vec3 = Vec3.f_82478_
    private var lastVisibleEnd: Vec3 = Vec3.f_82478_
    private var endVel: Vec3 = Vec3.f_82478_

    /** Wall-bounce points for this tick (up to [MAX_BOUNCES]), built on the server and synced.
     *  Empty ⇒ no bounce this tick. */
    internal val bouncePoints = ArrayList<Vec3>(MAX_BOUNCES)
    /** Bounce count read once from the cast flags. -1 ⇒ not yet read. */
    private var bouncesAvailable = -1
    /** Spawn the wall-bounce strands only once per cast. */
    private var strandsSpawned = false

    /** Middle control point, springing toward three quarters of the way to the tip's target. */
    private var bendPos: Vec3 = Vec3.f_82478_
    private var bendVel: Vec3 = Vec3.f_82478_
    /**
     * Starts at 0, so the first hit lands once localAge reaches the tick interval. With tickRate 4
     * the interval is 5 and the first hit comes on age 5.
     */
    private var lastHitTick = 0
    /**
     * Starts well below any age, so the first sniff check never matches it.
     */
    private var lastSniffTick = -100

    // Motile state
    private var localAge = 0
    private var localTravelled = 0.0
    private var localIgnoresBlocks = false
    private var localWidthScale = 1.0
    private var localReturning = false
    private val localFlags = HashMap<String, Double>()

    /** Client-side previous and current synced values. */
    var clientPrevEnd: Vec3 = Vec3.f_82478_; private set
    var clientEnd: Vec3 = Vec3.f_82478_; private set
    var clientPrevBend: Vec3 = Vec3.f_82478_; private set
    var clientBend: Vec3 = Vec3.f_82478_; private set
    var clientPrevRadius = 0f; private set
    var clientRadius = 0f; private set

    /**
     * Subtracted from the tip velocity on every non-rigid tick before damping; rigid beams ignore
     * it.
     */
    override var gravity: Double = 0.0

    override var age: Int
        get() = localAge
        set(value) { localAge = value }

    override var travelled: Double
        get() = localTravelled
        set(value) { localTravelled = value }
    override var ignoresBlocks: Boolean
        get() = localIgnoresBlocks
        set(value) { localIgnoresBlocks = value }
    override var widthScale: Double
        get() = localWidthScale
        set(value) { localWidthScale = value }
    override var returning: Boolean
        get() = localReturning
        set(value) { localReturning = value }
    override val flags: MutableMap<String, Double> get() = localFlags

    /**
     * Motile callers see the unclipped spring tip, not the visible end.
     */
    override fun currentPos(): Vec3 = endPos
    override fun currentVelocity(): Vec3 = endVel
    /**
     * onMove hooks run before stepEnd, so a velocity set here is integrated on the same tick.
     */
    override fun setVelocity(v: Vec3) { this.endVel = v }

    override fun m_8097_() {
        super.m_8097_()
        f_19804_.m_135372_(END_X, 0f)
        f_19804_.m_135372_(END_Y, 0f)
        f_19804_.m_135372_(END_Z, 0f)
        f_19804_.m_135372_(BEND_X, 0f)
        f_19804_.m_135372_(BEND_Y, 0f)
        f_19804_.m_135372_(BEND_Z, 0f)
        f_19804_.m_135372_(RADIUS, 0f)
        // Zigzag amplitude in blocks ×100; 0 ⇒ no zigzag.
        f_19804_.m_135372_(ZIGZAG, 0.toByte())
        f_19804_.m_135372_(BOUNCE_COUNT, 0.toByte())
        for (i in 0 until MAX_BOUNCES) {
            f_19804_.m_135372_(BOUNCE_X[i], 0f)
            f_19804_.m_135372_(BOUNCE_Y[i], 0f)
            f_19804_.m_135372_(BOUNCE_Z[i], 0f)
        }
    }

    fun getSyncedEnd(): Vec3 =
        Vec3(
            f_19804_.m_135370_(END_X).toDouble(),
            f_19804_.m_135370_(END_Y).toDouble(),
            f_19804_.m_135370_(END_Z).toDouble(),
        )

    fun getSyncedBend(): Vec3 =
        Vec3(
            f_19804_.m_135370_(BEND_X).toDouble(),
            f_19804_.m_135370_(BEND_Y).toDouble(),
            f_19804_.m_135370_(BEND_Z).toDouble(),
        )

    fun getSyncedRadius(): Float = f_19804_.m_135370_(RADIUS)
    /**
     * Masked to read the byte unsigned, so synced values 128..255 don't come back negative.
     */
    fun getSyncedBounceCount(): Int = f_19804_.m_135370_(BOUNCE_COUNT).toInt() and 0xFF
    /**
     * i must be below MAX_BOUNCES. Slots at or past getSyncedBounceCount() keep points from
     * earlier ticks, because the server writes only the first bouncePoints.size slots.
     */
    fun syncedBouncePoint(i: Int): Vec3 = Vec3(
        f_19804_.m_135370_(BOUNCE_X[i]).toDouble(),
        f_19804_.m_135370_(BOUNCE_Y[i]).toDouble(),
        f_19804_.m_135370_(BOUNCE_Z[i]).toDouble(),
    )
    /**
     * Amplitude in hundredths of a block: 40 means 0.4 blocks, and 255 (2.55 blocks) is the
     * largest value that can be synced.
     */
    fun getSyncedZigzag(): Int = f_19804_.m_135370_(ZIGZAG).toInt() and 0xFF

    override fun m_8119_() {
        super.m_8119_()

        if (m_9236_().f_46443_) {
            // Start the looping hum once.
            if (!loopStarted) {
                val loopEv = ClientBridges.loopEventFor(SpellForm.BEAM)
                if (loopEv != null) ClientBridges.startSpellFormLoop(this, loopEv, 0.32f)
                loopStarted = true
            }
            // On the first client tick the current value is still zero. Seeding prev from the
            // synced value stops the first frame from interpolating out of the world origin. The
            // bend is handled the same way.
            clientPrevEnd = if (clientEnd == Vec3.f_82478_) getSyncedEnd() else clientEnd
            clientEnd = getSyncedEnd()
            clientPrevBend = if (clientBend == Vec3.f_82478_) getSyncedBend() else clientBend
            clientBend = getSyncedBend()
            clientPrevRadius = clientRadius
            clientRadius = getSyncedRadius()
            return
        }

        // A server-side beam without a cast context despawns at once.
        val c = ctx ?: run { m_146870_(); return }
        val caster = c.caster
        // Lifetime in ticks is duration × 20, with a floor of 4. Duration 1.5 gives 30 ticks;
        // duration 0.1 gives 2, which is raised to 4.
        val life = (c.stats.duration * 20).toInt().coerceAtLeast(4)
        // The increment comes before the check, so ages 1..life run and the beam expires on tick
        // life + 1.
        localAge++
        if (localAge > life) {
            // Expired: fire the end hooks at the last visible tip, then despawn.
            val detPos = if (lastVisibleEnd != Vec3.f_82478_) lastVisibleEnd else endPos
            // Hooks read motile and point from the context, so both are set before onEnd fires.
            c.motile = this; c.point = detPos
            c.spell.fireHooks(c) { it.onEnd(c) }
            SpellSounds.playEnd(m_9236_(), detPos, SpellForm.BEAM)
            m_146870_(); return
        }

        val muzzle = c.overrideMuzzle ?: muzzleOf(caster)
        m_146884_(muzzle)

        // With life 30 and age 3, phase is 0.1, which is inside GROW (0.18). The length envelope
        // there is 1 − (1 − 0.556)³ ≈ 0.91 of range.
        val phase = localAge.toDouble() / life
        val baseReach = c.stats.range * lengthEnvelope(phase)

        // Because age was already incremented, age 1 is the first server tick.
        if (localAge == 1) {
            // First tick: start both controls at the muzzle.
            endPos = muzzle
            endVel = Vec3.f_82478_
            bendPos = muzzle
            bendVel = Vec3.f_82478_
        }

        // Move tip & integrate
        c.motile = this
        c.spell.fireHooks(c) { it.onMove(c) }
        stepEnd(c, caster, muzzle, baseReach)
        // stepBend must run after stepEnd because it reads endIdealCache, which stepEnd writes. In
        // the other order the bend would chase last tick's ideal, and on the first tick it would
        // chase the zero vector.
        stepBend(c, muzzle)

        // ZIGZAG: amplitude in blocks from the cast flag; 0 ⇒ a smooth path.
        val zigzagBlocks = c.flags[BEAM_ZIGZAG_FLAG] ?: 0.0
        val zigzagAmp = zigzagBlocks.toFloat()

        // Clip against blocks before syncing so the client and the hit test share the same visible ray.
        val renderEnd: Vec3
        val renderBend: Vec3
        if (localIgnoresBlocks) {
            renderEnd = endPos; renderBend = bendPos
        } else {
            val reach = c.stats.range
            // The aim cast starts at the eye rather than the lowered muzzle, unless an override
            // muzzle replaces both.
            val start = c.overrideMuzzle ?: caster.m_146892_()
            // Aim toward the override aim when set, otherwise along the caster's look.
            val aim = c.overrideAim
            val dir = if (aim != null) {
                val a = aim.m_82546_(muzzle)
                // If the override aim sits on the muzzle there is no direction, so the look
                // direction is used instead.
                if (a.m_82556_() > 1e-6) a.m_82541_() else caster.m_20154_()
            } else caster.m_20154_()
            val clipped = clipBeamToBlocks(caster, muzzle, bendPos, endPos, reach, zigzagAmp, start, dir)
            renderEnd = clipped.first
            renderBend = clipped.second
        }

        // Radius follows the width stat and the envelope; synced so the client draws the width that hits.
        val radius = (c.stats.width * widthScale * radiusEnvelope(phase)).toFloat()

        // Wall bounces are recomputed each tick while a wall cuts the beam short.
        val didClip = !localIgnoresBlocks && renderEnd.m_82557_(endPos) > 0.01
        // Cleared every tick, so bounces vanish as soon as no wall cuts the beam.
        bouncePoints.clear()
        if (didClip) {
            // Read once, on the first clipped tick, then fixed for the cast. The value is clamped
            // to 0..MAX_BOUNCES, so negative flags give no bounces.
            if (bouncesAvailable < 0) bouncesAvailable =
                (c.flags["bounces.wall"] ?: 0.0).toInt().coerceIn(0, MAX_BOUNCES)
            if (bouncesAvailable > 0) computeReflections(caster, muzzle, renderBend, renderEnd, c.stats.range, bouncesAvailable)
        }

        // Spawn the bounce strands once, on the first tick a bounce exists.
        if (!strandsSpawned && bouncePoints.isNotEmpty()) {
            strandsSpawned = true
            spawnBounceStrands(caster, renderEnd)
        }

        // Positions are synced as floats, so the client sees them rounded compared with the
        // server's doubles.
        f_19804_.m_135381_(END_X, renderEnd.f_82479_.toFloat())
        f_19804_.m_135381_(END_Y, renderEnd.f_82480_.toFloat())
        f_19804_.m_135381_(END_Z, renderEnd.f_82481_.toFloat())
        // Recorded so expiry hooks fire at the tip the client last drew.
        lastVisibleEnd = renderEnd
        f_19804_.m_135381_(BEND_X, renderBend.f_82479_.toFloat())
        f_19804_.m_135381_(BEND_Y, renderBend.f_82480_.toFloat())
        f_19804_.m_135381_(BEND_Z, renderBend.f_82481_.toFloat())
        f_19804_.m_135381_(RADIUS, radius)
        // 0.4 blocks is sent as 40. 3 blocks would be 300, which clamps to 255, so the client sees
        // 2.55 while the server still uses 3.
        f_19804_.m_135381_(ZIGZAG, (zigzagBlocks * 100.0).toInt().coerceIn(0, 255).toByte())
        f_19804_.m_135381_(BOUNCE_COUNT, bouncePoints.size.toByte())
        for (i in bouncePoints.indices) {
            f_19804_.m_135381_(BOUNCE_X[i], bouncePoints[i].f_82479_.toFloat())
            f_19804_.m_135381_(BOUNCE_Y[i], bouncePoints[i].f_82480_.toFloat())
            f_19804_.m_135381_(BOUNCE_Z[i], bouncePoints[i].f_82481_.toFloat())
        }

        // 20 / tickRate rounded down, minimum 1: tickRate 4 gives every 5 ticks, and 30 gives
        // every tick. A tickRate of 0 gives Int.MAX_VALUE, so no hit tick ever fires.
        val tickInterval = maxOf(1, (20.0 / c.stats.tickRate).toInt())
        if (localAge - lastHitTick >= tickInterval) {
            lastHitTick = localAge
            c.spell.fireHooks(c) { it.onTick(c) }
            hitTick(c, muzzle, renderBend, renderEnd, radius.toDouble(), zigzagAmp)
        }

        // SNIFF: damage blocks along the beam (or just past its visible end), at most once per tick.
        if (c.flag("sniff") && localAge != lastSniffTick) {
            lastSniffTick = localAge
            sniffAlongBeam(muzzle, bendPos, endPos, renderEnd)
        }

        // Muzzle particles only on every third tick.
        if (localAge % 3 == 0) muzzleFx(muzzle, renderEnd)
        // Same test as didClip, repeated after the hit and sniff steps.
        val willHitWall = !localIgnoresBlocks && renderEnd.m_82557_(endPos) > 0.01
        if (willHitWall) impactFx(renderEnd, muzzle)
    }

    private fun muzzleOf(caster: Player): Vec3 =
        caster.m_146892_().m_82492_(0.0, MUZZLE_DROP, 0.0)

    /** The tip snaps to the aim point when rigid, otherwise springs toward it with momentum + gravity. */
    private fun stepEnd(c: SpellCtx, caster: Player, muzzle: Vec3, reach: Double) {
        // An override aim is rescaled onto the current reach: a target 20 blocks away with reach
        // 10 yields a point 10 blocks along that line. A target within 0.0001 of the muzzle is
        // used as is.
        val crosshair = c.overrideAim?.let { ta ->
            val diff = ta.m_82546_(muzzle)
            val len = diff.m_82553_()
            if (len < 0.0001) ta else muzzle.m_82549_(diff.m_82490_(reach / len))
        } ?: (caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(reach)))
        // A homing point farther than reach is pulled in to reach. A nearer one is kept, so homing
        // can shorten the beam.
        val homed = SpellHoming.beamAim(c, localAge)
        // A homing aim point is held within the current reach.
        val ideal = if (homed == null) crosshair else {
            val span = homed.m_82546_(muzzle)
            if (span.m_82553_() > reach) muzzle.m_82549_(span.m_82541_().m_82490_(reach)) else homed
        }

        // Cached for stepBend later this tick.
        endIdealCache = ideal

        // Rigid: the velocity is set to the jump so travelled and currentVelocity still reflect
        // the snap. The tether is not applied.
        if (c.flag("beam.rigid")) {
            val oldPos = endPos
            endVel = ideal.m_82546_(oldPos)
            endPos = ideal
            localTravelled += endVel.m_82553_()
            return
        }

        // Speed 1 gives 0.085. Speed 10 would give 0.85 but is capped at 0.55; speed 0 is raised
        // to 0.05.
        val stiffness = (0.085 * c.stats.speed).coerceIn(0.05, 0.55)
        var newVel = endVel.m_82549_(ideal.m_82546_(endPos).m_82490_(stiffness))
        newVel = newVel.m_82520_(0.0, -gravity, 0.0)
        // Damping comes after gravity, so gravity's pull decays along with the spring momentum.
        endVel = newVel.m_82490_(DAMPING)

        endPos = endPos.m_82549_(endVel)
        localTravelled += endVel.m_82553_()

        // Hard tether: keep the tip within 1.15× the range of the muzzle.
        val offset = endPos.m_82546_(muzzle)
        val maxReach = c.stats.range * 1.15
        if (offset.m_82553_() > maxReach) {
            endPos = muzzle.m_82549_(offset.m_82541_().m_82490_(maxReach))
        }
    }

    /** The middle control trails the tip a touch — the softer, bouncier second arm. */
    private fun stepBend(c: SpellCtx, muzzle: Vec3) {
        // Three quarters of the way to the tip's ideal: with the ideal 20 blocks ahead, the bend
        // aims 15 blocks ahead.
        val ideal = muzzle.m_82549_(endIdealCache.m_82546_(muzzle).m_82490_(0.75))

        if (c.flag("beam.rigid")) {
            bendVel = ideal.m_82546_(bendPos)
            bendPos = ideal
            return
        }

        // Speed 1 gives 0.22, clamped to 0.14..0.75. The bend is stiffer than the tip but keeps
        // more velocity (0.8 against 0.74).
        val stiffness = (0.22 * c.stats.speed).coerceIn(0.14, 0.75)
        bendVel = bendVel.m_82549_(ideal.m_82546_(bendPos).m_82490_(stiffness)).m_82490_(BEND_DAMPING)
        bendPos = bendPos.m_82549_(bendVel)
    }

    /**
     * Zero until the first stepEnd writes it.
     */
    private var endIdealCache: Vec3 = Vec3.f_82478_

    /** Stop the segment at the first solid block it hits. */
    private fun clipToBlocks(from: Vec3, to: Vec3): Vec3 {
        if (from.m_82557_(to) < 1e-6) return to
        val clip = m_9236_().m_45547_(
            ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)
        )
        return if (clip.m_6662_() == HitResult.Type.BLOCK) clip.m_82450_() else to
    }

    /** Stop the beam at solid blocks. Casts along the caster's aim from the eye as well as along the beam's
     *  own path, and the nearer block hit wins. Returns the visible end and a bend halfway to it, or the
     *  unclipped end and bend when nothing is hit. */
    private fun clipBeamToBlocks(
        caster: Player, from: Vec3, bend: Vec3, to: Vec3, reach: Double, zigzagAmp: Float,
        eyeOrigin: Vec3, eyeDir: Vec3,
    ): Pair<Vec3, Vec3> {
        // The aim cast runs one block past full range, so a wall just beyond range still stops the
        // beam. Its strike counts only within one block past the current tip, so it never lengthens
        // a beam that is still short.
        val aimPoses = eyeOrigin.m_82549_(eyeDir.m_82490_(reach + 1.0))
        val aimClip = m_9236_().m_45547_(
            ClipContext(eyeOrigin, aimPoses, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)
        )
        val aimHit = (if (aimClip.m_6662_() == HitResult.Type.BLOCK) aimClip.m_82450_() else null)
            ?.takeIf { from.m_82554_(it) <= from.m_82554_(to) + 1.0 }

        // Zigzag: clip the sampled zigzag path segment by segment and stop at the first strike;
        // if it misses, fall back to the aim cast.
        if (zigzagAmp > 0.001f) {
            val pts = samplePath(from, bend, to, zigzagAmp, 12)
            var prev = pts[0]
            for (i in 1 until pts.size) {
                val clip = m_9236_().m_45547_(
                    ClipContext(prev, pts[i], ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)
                )
                if (clip.m_6662_() == HitResult.Type.BLOCK) {
                    val hit = clip.m_82450_()
                    // The returned bend is the midpoint of the straight line from muzzle to hit,
                    // so a clipped beam draws nearly straight.
                    return hit to from.m_82549_(hit.m_82546_(from).m_82490_(0.5))
                }
                prev = pts[i]
            }
            if (aimHit != null) {
                return aimHit to from.m_82549_(aimHit.m_82546_(from).m_82490_(0.5))
            }
            // Nothing struck: the unclipped tip and bend are returned.
            return to to bend
        }
        // This sweep follows the straight chord from muzzle to tip, not the curve. It is skipped
        // when the two coincide.
        val sweepClip = if (from.m_82557_(to) > 1e-6) {
            val sClip = m_9236_().m_45547_(
                ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)
            )
            if (sClip.m_6662_() == HitResult.Type.BLOCK) sClip.m_82450_() else null
        } else null

        val hitPose = when {
            aimHit == null -> sweepClip
            sweepClip == null -> aimHit
            // Both casts struck a block: stop at the nearer strike.
            else -> if (from.m_82557_(aimHit) < from.m_82557_(sweepClip)) aimHit else sweepClip
        }
        if (hitPose != null) {
            return hitPose to from.m_82549_(hitPose.m_82546_(from).m_82490_(0.5))
        }
        return to to bend
    }

    /** Damage and knock back every living entity within reach of the sampled beam path and its bounces. */
    private fun hitTick(c: SpellCtx, from: Vec3, bend: Vec3, to: Vec3, radius: Double, zigzagAmp: Float) {
        // Hits are applied on the server only.
        val sl = m_9236_() as? ServerLevel ?: return
        // Victim reach is the beam radius plus the zigzag swing.
        val capR = radius + zigzagAmp
        // Victims are tested against the sampled beam path plus its bounce segments.
        val main = samplePath(from, bend, to, zigzagAmp, HIT_SAMPLES)
        // Bounce points are merged here only to size the search box. Distances below keep the main
        // path and bounces apart.
        val chain = if (bouncePoints.isEmpty()) main else ArrayList<Vec3>(main.size + bouncePoints.size).apply {
            addAll(main)
            addAll(bouncePoints)
        }
        // Entities outside this box grown by capR are never tested.
        val scan = curveBounds(chain).m_82400_(capR)

        // The caster is never hit. Candidates count when their distance to the main path or any
        // bounce segment is within capR plus a size allowance.
        var victims: List<LivingEntity> = sl.m_6443_(LivingEntity::class.java, scan) { it ->
            it !== c.caster && it.m_6084_() &&
                (it !is Player || (!it.m_5833_() && !it.m_150110_().f_35934_)) &&
                distanceToBeamPath(main, bouncePoints, it.m_20182_().m_82520_(0.0, it.m_20206_() * 0.5, 0.0)) <=
                capR + it.m_20205_() * 0.5
        }
        // pierce > 0 keeps only the N victims nearest the muzzle: pierce 2 with five in the beam
        // hits two. Zero or less means no limit.
        if (c.stats.pierce > 0) {
            victims = victims.sortedBy { it.m_20182_().m_82557_(from) }.take(c.stats.pierce)
        }

        // Ring axis: the beam chord, or straight up when it is degenerate.
        val axisDelta = to.m_82546_(from)
        // A degenerate chord falls back to straight up so the ring still has an axis.
        val axis = if (axisDelta.m_82556_() > 1e-6) axisDelta.m_82541_() else Vec3(0.0, 1.0, 0.0)

        for (tgt in victims) {
            c.target = tgt
            c.point = tgt.m_20182_().m_82520_(0.0, tgt.m_20206_() * 0.5, 0.0)
            // Damage is reset for each victim before the hooks, so a hook that changes c.damage
            // affects only the current target.
            c.damage = c.stats.potency * SpellForm.BEAM.potencyMultiplier
            c.everHit = true
            c.spell.fireHooks(c) { it.onHit(c) }
            SpellImpact.hurt(c, tgt, c.damage)
            SpellImpact.knock(c, tgt, from, c.stats.knockback)
            SpellFx.burst(sl, c.point, coreColour, count = 3, spread = 0.2)
        }
        // One ring per hit tick, at the last bounce point or else the visible end, and only when
        // something was hit.
        val reflectEnd = bouncePoints.lastOrNull() ?: to
        if (victims.isNotEmpty()) SpellFx.ring(sl, reflectEnd, axis, capR + 0.2, shellColour, points = 8)
    }

    /** Shortest distance from [p] to the main polyline or to the bounce segments chained from its end. */
    private fun distanceToBeamPath(mainPolyline: List<Vec3>, bounces: List<Vec3>, p: Vec3): Double {
        // The main polyline needs at least two points, or this returns Double.MAX_VALUE.
        // samplePath always yields steps + 1 points.
        var best = distanceToPolyline(mainPolyline, p)
        if (bounces.isNotEmpty()) {
            // The first bounce segment runs from the end of the main path to the first bounce
            // point.
            var prev = mainPolyline.last()
            for (bp in bounces) {
                val d = distanceToSegment(prev, bp, p)
                if (d < best) best = d
                prev = bp
            }
        }
        return best
    }

    /**
     * Fill [bouncePoints] by reflecting the beam off the wall it hit and re-casting from there, up to
     * [maxBounces] times. The first wall normal is probed a little past the beam end; a re-cast that
     * misses adds its far end and stops.
     */
    private fun computeReflections(caster: Player, muzzle: Vec3, mainBend: Vec3, mainEnd: Vec3, fullReach: Double, maxBounces: Int) {
        // The incoming direction is approximated by the straight line from bend to visible end,
        // not the curve's tangent.
        val mainDelta = mainEnd.m_82546_(mainBend)
        if (mainDelta.m_82556_() < 1e-6) return
        val incoming = mainDelta.m_82541_()
        // 1. Determine the normal of the MAIN terminating surface
        val probeEndMain = mainEnd.m_82549_(incoming.m_82490_(PROBE_OVERSHOOT))
        // The probe runs from the bend past the end and falls back to a probe from the muzzle.
        // With no wall normal there are no bounces this tick.
        val mainNormal = wallNormalAt(caster, mainBend, probeEndMain)
            ?: wallNormalAt(caster, muzzle, mainEnd.m_82549_(incoming.m_82490_(PROBE_OVERSHOOT)))
            ?: return

        // 2. Reflect and re-cast for each remaining bounce
        var rayDir = reflect(incoming, mainNormal)
        // Starts 0.03 off the wall along its normal so the re-cast doesn't begin inside the block
        // it left.
        var rayStart = mainEnd.m_82549_(mainNormal.m_82490_(0.03))
        // Bounces share what is left of the range: range 20 with the wall 12 blocks from the
        // muzzle leaves 8. Each leg subtracts its own length.
        var currentReflectDist = fullReach - muzzle.m_82554_(mainEnd)

        for (i in 0 until maxBounces) {
            // Stops once less than 0.1 blocks remain.
            if (currentReflectDist <= 0.1 || rayDir.m_82556_() <= 1e-6) break

            val rayEnd = rayStart.m_82549_(rayDir.m_82490_(currentReflectDist))
            val subClip = m_9236_().m_45547_(ClipContext(rayStart, rayEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster))

            if (subClip.m_6662_() == HitResult.Type.BLOCK) {
                val hit = subClip.m_82450_()
                bouncePoints.add(hit)

                // Stop after the last allowed bounce.
                if (i == maxBounces - 1) break

                val face = subClip.m_82434_().m_122436_()
                val normal = Vec3(face.m_123341_().toDouble(), face.m_123342_().toDouble(), face.m_123343_().toDouble())
                val travelled = rayStart.m_82554_(hit)
                currentReflectDist -= travelled

                rayDir = reflect(rayDir, normal)
                rayStart = hit.m_82549_(normal.m_82490_(0.03))
            } else {
                // A re-cast that misses ends at the far end of the remaining reach, so the last
                // point may lie in open air.
                bouncePoints.add(rayEnd)
                break
            }
        }
    }

    /**
     * Spawn one [SpellWebStrandEntity] per bounce segment, chained from the main wall hit through each
     * bounce point. Segments shorter than 1.5 blocks get no strand.
     */
    private fun spawnBounceStrands(caster: Player, mainWall: Vec3) {
        val sl = m_9236_() as? ServerLevel ?: return
        var head = mainWall
        for (seg in bouncePoints) {
            // Segments under 1.5 blocks get no strand, but head still advances so the next segment
            // starts at the right point.
            if (seg.m_82546_(head).m_82553_() >= 1.5) {
                SpellWebStrandEntity.spawn(sl, caster, head, seg)
            }
            head = seg
        }
    }

    /**
     * Standard mirror reflection. It relies on n being unit length, which the axis-aligned face
     * normals are.
     */
    private fun reflect(d: Vec3, n: Vec3): Vec3 = d.m_82546_(n.m_82490_(2.0 * d.m_82526_(n)))

    private fun wallNormalAt(caster: Player, from: Vec3, to: Vec3): Vec3? {
        if (from.m_82557_(to) < 1e-6) return null
        val clip = m_9236_().m_45547_(ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster))
        if (clip.m_6662_() != HitResult.Type.BLOCK) return null
        val face = clip.m_82434_().m_122436_()
        return Vec3(face.m_123341_().toDouble(), face.m_123342_().toDouble(), face.m_123343_().toDouble())
    }

    private fun sniffAlongBeam(from: Vec3, bend: Vec3, end: Vec3, visibleEnd: Vec3) {
        val sl = m_9236_() as? ServerLevel ?: return
        // Block-ignoring beams sample the smooth path (zigzag 0) and damage each distinct solid
        // block once. The SNIFF_PHANTOM_MAX cap counts every distinct position seen, air included,
        // so fewer than 6 solid blocks may be hit.
        if (localIgnoresBlocks) {
            val seen = HashSet<Long>(HIT_SAMPLES)
            for (p in samplePath(from, bend, end, 0f, HIT_SAMPLES)) {
                val bp = BlockPos.m_274446_(p)
                if (!seen.add(bp.m_121878_())) continue
                val state = sl.m_8055_(bp)
                if (!state.m_60795_()) {
                    BlockDamageAccumulator.hit(sl, bp)
                    if (seen.size >= SNIFF_PHANTOM_MAX) return
                }
            }
            return
        }
        // Otherwise probes run past the visible end along bend → visible end, at 0.15, 0.65, 1.15
        // and 1.65 blocks.
        val tail = visibleEnd.m_82546_(bend)
        if (tail.m_82556_() < 1e-6) return
        val dir = tail.m_82541_()
        val seen = HashSet<Long>(8)
        for (i in 0 until SNIFF_BEAM_DEPTH) {
            val bp = BlockPos.m_274446_(visibleEnd.m_82549_(dir.m_82490_(0.15 + i * 0.5)))
            if (!seen.add(bp.m_121878_())) continue
            val state = sl.m_8055_(bp)
            if (!state.m_60795_()) BlockDamageAccumulator.hit(sl, bp)
        }
    }

    private fun muzzleFx(from: Vec3, to: Vec3) {
        val sl = m_9236_() as? ServerLevel ?: return
        SpellFx.burst(sl, from, coreColour, count = 2, spread = 0.1)
        SpellFx.burst(sl, to, shellColour, count = 2, spread = 0.12)
    }

    /** A ring of sparks and a back-spray where the beam strikes a wall. */
    private fun impactFx(hitPoint: Vec3, muzzle: Vec3) {
        val sl = m_9236_() as? ServerLevel ?: return
        val incoming = hitPoint.m_82546_(muzzle)
        if (incoming.m_82556_() < 1e-6) return
        val n = incoming.m_82541_()
        // The helper axis is up unless the beam is near vertical; this keeps the cross product
        // from collapsing.
        val tangent = if (kotlin.math.abs(n.f_82480_) < 0.9) Vec3(0.0, 1.0, 0.0) else Vec3(1.0, 0.0, 0.0)
        val uu = n.m_82537_(tangent).m_82541_()
        val vv = n.m_82537_(uu).m_82541_()
        // Pulled 0.05 back toward the muzzle so the particles start outside the struck block.
        val origin = hitPoint.m_82546_(n.m_82490_(0.05))
        val rng = sl.f_46441_

        // Eight sparks at 45° steps across the beam, each with speed 0.15..0.30 and alternating
        // colours.
        val ringN = 8
        for (i in 0 until ringN) {
            val ang = i * (Math.PI * 2.0 / ringN)
            val outward = 0.15 + rng.m_188500_() * 0.15
            val ox = (uu.f_82479_ * kotlin.math.cos(ang) + vv.f_82479_ * kotlin.math.sin(ang)) * outward
            val oy = (uu.f_82480_ * kotlin.math.cos(ang) + vv.f_82480_ * kotlin.math.sin(ang)) * outward
            val oz = (uu.f_82481_ * kotlin.math.cos(ang) + vv.f_82481_ * kotlin.math.sin(ang)) * outward
            val col = if (i % 2 == 0) shellColour else coreColour
            sl.m_8767_(
                ConjureParticleOptions(col),
                origin.f_82479_, origin.f_82480_, origin.f_82481_,
                0, ox, oy, oz, 1.0
            )
        }

        // Back-spray: jitter of ±0.3 per axis plus 0.18..0.30 back toward the muzzle.
        val backN = 6
        for (i in 0 until backN) {
            val sx = (rng.m_188500_() - 0.5) * 0.6
            val sy = (rng.m_188500_() - 0.5) * 0.6
            val sz = (rng.m_188500_() - 0.5) * 0.6
            val bk = n.m_82490_(-0.18 - rng.m_188500_() * 0.12)
            val col = if (rng.m_188499_()) shellColour else coreColour
            sl.m_8767_(
                ConjureParticleOptions(col),
                origin.f_82479_, origin.f_82480_, origin.f_82481_,
                0, sx + bk.f_82479_, sy + bk.f_82480_, sz + bk.f_82481_, 1.0
            )
        }

        // A soft inward pop.
        SpellFx.burst(sl, origin, coreColour, count = 3, spread = 0.08)
    }

    companion object {
        /** Path samples used for hits and block clipping. */
        const val HIT_SAMPLES = 12
        /** Most blocks a sniff hits along a block-ignoring beam. */
        const val SNIFF_PHANTOM_MAX = 6
        /** Probes past the visible end per sniff. */
        const val SNIFF_BEAM_DEPTH = 4
        /** Fraction of the chord where the first control point of the smooth path sits. */
        const val BEZIER_C1_ON_STRAIGHT = 0.28
        /** Number of zigzag waves along the beam. */
        const val ZIGZAG_WAVES = 5.0
        /** Cast flag holding the zigzag amplitude in blocks; 0 ⇒ off. */
        const val BEAM_ZIGZAG_FLAG = "beam.zigzag"
        /** Hard ceiling on wall bounces. */
        const val MAX_BOUNCES = 3
        /** Blocks the muzzle sits below the eye position. */
        private const val MUZZLE_DROP = 0.35

        /** Fractions of life the beam grows (ease-out) / fades (ease-in). */
        private const val GROW = 0.18
        /**
         * The last 24% of life eases the length back to zero.
         */
        private const val FADE = 0.24

        /** Head-velocity carry-over per tick — the whip flop. Lower = flops less. */
        private const val DAMPING = 0.74
        /**
         * Higher than DAMPING, so the bend keeps more of its velocity and swings more.
         */
        private const val BEND_DAMPING = 0.8
        /** Blocks past the beam end at which the wall normal is probed for the first bounce. */
        private const val PROBE_OVERSHOOT = 0.5

        // Synced visible end, bend, radius, zigzag and bounce points.
        val END_X: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellBeamEntity::class.java, EntityDataSerializers.f_135029_)
        val END_Y: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellBeamEntity::class.java, EntityDataSerializers.f_135029_)
        val END_Z: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellBeamEntity::class.java, EntityDataSerializers.f_135029_)
        val BEND_X: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellBeamEntity::class.java, EntityDataSerializers.f_135029_)
        val BEND_Y: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellBeamEntity::class.java, EntityDataSerializers.f_135029_)
        val BEND_Z: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellBeamEntity::class.java, EntityDataSerializers.f_135029_)
        val RADIUS: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellBeamEntity::class.java, EntityDataSerializers.f_135029_)
        val ZIGZAG: EntityDataAccessor<Byte> =
            SynchedEntityData.m_135353_(SpellBeamEntity::class.java, EntityDataSerializers.f_135027_)
        val BOUNCE_COUNT: EntityDataAccessor<Byte> =
            SynchedEntityData.m_135353_(SpellBeamEntity::class.java, EntityDataSerializers.f_135027_)
        /**
         * One accessor per bounce slot. MAX_BOUNCES sets how many are registered and therefore the
         * largest count that can be synced.
         */
        val BOUNCE_X: List<EntityDataAccessor<Float>> = List(MAX_BOUNCES) {
            SynchedEntityData.m_135353_(SpellBeamEntity::class.java, EntityDataSerializers.f_135029_)
        }
        val BOUNCE_Y: List<EntityDataAccessor<Float>> = List(MAX_BOUNCES) {
            SynchedEntityData.m_135353_(SpellBeamEntity::class.java, EntityDataSerializers.f_135029_)
        }
        val BOUNCE_Z: List<EntityDataAccessor<Float>> = List(MAX_BOUNCES) {
            SynchedEntityData.m_135353_(SpellBeamEntity::class.java, EntityDataSerializers.f_135029_)
        }

        /** Quadratic Bézier sample at parameter [t] ∈ 0..1. */
        fun bezier(a: Vec3, b: Vec3, c: Vec3, t: Double): Vec3 {
            // At t = 0.5 the result is 0.25a + 0.5b + 0.25c.
            val u = 1.0 - t
            return Vec3(
                u * u * a.f_82479_ + 2.0 * u * t * b.f_82479_ + t * t * c.f_82479_,
                u * u * a.f_82480_ + 2.0 * u * t * b.f_82480_ + t * t * c.f_82480_,
                u * u * a.f_82481_ + 2.0 * u * t * b.f_82481_ + t * t * c.f_82481_,
            )
        }

        /**
         * Returns steps + 1 points including both ends. steps must be at least 1, or i / steps is
         * NaN.
         */
        fun sampleCurve(a: Vec3, b: Vec3, c: Vec3, steps: Int): List<Vec3> {
            val out = ArrayList<Vec3>(steps + 1)
            for (i in 0..steps) out.add(bezier(a, b, c, i.toDouble() / steps))
            return out
        }

        /** The beam polyline. Without zigzag it is a cubic Bézier from [from] through a control on the chord
         *  and [bend] to [to]; with zigzag it is a triangle wave across the straight chord, eased to zero at
         *  both ends. */
        fun samplePath(from: Vec3, bend: Vec3, to: Vec3, zigzagAmp: Float, steps: Int): List<Vec3> {
            val out = ArrayList<Vec3>(steps + 1)
            // The zigzag swings sideways across the chord. A vertical chord has no such sideways
            // vector and falls back to the x axis.
            if (zigzagAmp > 0.001f) {
                val d = to.m_82546_(from)
                val up = Vec3(0.0, 1.0, 0.0)
                val perp = d.m_82537_(up)
                val side = if (perp.m_82556_() < 1e-6) Vec3(1.0, 0.0, 0.0) else perp.m_82541_()
                for (i in 0..steps) {
                    val t = i.toDouble() / steps
                    val center = from.m_82549_(d.m_82490_(t))
                    // Ramps over the first and last sixth of the path: t = 1/12 gives 0.5, and the
                    // middle gives 1.
                    val env = (t * 6.0).coerceIn(0.0, 1.0) * ((1.0 - t) * 6.0).coerceIn(0.0, 1.0)
                    val phase = t * ZIGZAG_WAVES
                    // A triangle wave in −1..1: fractional phase 0 gives 1, 0.25 gives 0, and 0.5
                    // gives −1. There are five waves along the beam.
                    val tri = kotlin.math.abs((phase - floor(phase)) * 2.0 - 1.0) * 2.0 - 1.0
                    out.add(center.m_82549_(side.m_82490_(tri * zigzagAmp * env)))
                }
                return out
            } else {
                for (i in 0..steps) {
                    val t = i.toDouble() / steps
                    val oneMinusT = 1.0 - t
                    val a0 = oneMinusT * oneMinusT * oneMinusT
                    val a1 = 3.0 * (oneMinusT * oneMinusT) * t
                    val a2 = 3.0 * oneMinusT * (t * t)
                    val a3 = t * t * t
                    // The first control sits 28% along the chord and bend is the third, making
                    // this a cubic with four points.
                    val c1x = from.f_82479_ + (to.f_82479_ - from.f_82479_) * BEZIER_C1_ON_STRAIGHT
                    val c1y = from.f_82480_ + (to.f_82480_ - from.f_82480_) * BEZIER_C1_ON_STRAIGHT
                    val c1z = from.f_82481_ + (to.f_82481_ - from.f_82481_) * BEZIER_C1_ON_STRAIGHT
                    out.add(
                        Vec3(
                            a0 * from.f_82479_ + a1 * c1x + a2 * bend.f_82479_ + a3 * to.f_82479_,
                            a0 * from.f_82480_ + a1 * c1y + a2 * bend.f_82480_ + a3 * to.f_82480_,
                            a0 * from.f_82481_ + a1 * c1z + a2 * bend.f_82481_ + a3 * to.f_82481_,
                        )
                    )
                }
            }
            return out
        }

        /** Shortest distance from [p] to the polyline [points]. */
        fun distanceToPolyline(points: List<Vec3>, p: Vec3): Double {
            // Fewer than two points yields Double.MAX_VALUE.
            var best = Double.MAX_VALUE
            for (i in 0 until points.size - 1) best = min(best, distanceToSegment(points[i], points[i + 1], p))
            return best
        }

        fun curveBounds(points: List<Vec3>): AABB {
            // An empty list leaves min above max, which gives an inverted box.
            var minX = Double.MAX_VALUE; var minY = Double.MAX_VALUE; var minZ = Double.MAX_VALUE
            var maxX = -Double.MAX_VALUE; var maxY = -Double.MAX_VALUE; var maxZ = -Double.MAX_VALUE
            for (p in points) {
                minX = min(minX, p.f_82479_); maxX = kotlin.math.max(maxX, p.f_82479_)
                minY = min(minY, p.f_82480_); maxY = kotlin.math.max(maxY, p.f_82480_)
                minZ = min(minZ, p.f_82481_); maxZ = kotlin.math.max(maxZ, p.f_82481_)
            }
            return AABB(minX, minY, minZ, maxX, maxY, maxZ)
        }

        /** Length envelope: ease-out in, hold, ease-in out — the end racks OUT to full reach and back in. */
        fun lengthEnvelope(phase: Double): Double {
            // ease-out cubic over the grow window, ease-in quad over the fade window
            return if (phase < GROW) {
                // Phase 0.09 gives t = 0.5 and a length of 1 − 0.125 = 0.875.
                val t = (phase / GROW).coerceIn(0.0, 1.0)
                1.0 - (1.0 - t) * (1.0 - t) * (1.0 - t)
            } else if (phase > 1.0 - FADE) {
                // Phase 0.88 gives t = 0.5 and a length of 0.25.
                val t = ((1.0 - phase) / FADE).coerceIn(0.0, 1.0)
                t * t
            } else {
                1.0
            }
        }

        /** Radius envelope: the length envelope with a brief swell over the first part of the beam's life. */
        fun radiusEnvelope(phase: Double): Double {
            val len = lengthEnvelope(phase)

            // The swell spans the first 36% of life and peaks at ×1.35 at phase 0.18, just as the
            // length reaches full.
            val inflate = if (phase < GROW * 2) {
                val t = (phase / (GROW * 2)).coerceIn(0.0, 1.0)
                1.0 + 0.35 * sin(t * Math.PI)
            } else {
                1.0
            }

            return len * inflate
        }

        private fun distanceToSegment(a: Vec3, b: Vec3, p: Vec3): Double {
            val ab = b.m_82546_(a)
            val lengthSq = ab.m_82556_()
            // A zero-length segment measures straight to a.
            if (lengthSq < 1e-6) return p.m_82554_(a)
            // t is clamped so the nearest point stays on the segment, not on its extension.
            val t = (p.m_82546_(a).m_82526_(ab) / lengthSq).coerceIn(0.0, 1.0)
            return p.m_82554_(a.m_82549_(ab.m_82490_(t)))
        }
    }
}
