package io.github.zallenex.hexlove.spell.cast

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.codex.ThreadCodex
import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.entity.spell.SpellAreaEntity
import io.github.zallenex.hexlove.entity.spell.SpellAuraEntity
import io.github.zallenex.hexlove.entity.spell.SpellBeamEntity
import io.github.zallenex.hexlove.entity.spell.SpellBoltEntity
import io.github.zallenex.hexlove.entity.spell.SpellTouchEntity
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.soul.LaudanumBank
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.SpellStats
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.HumanoidArm
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import kotlin.math.PI

object SpellCast {

    const val RAIN_HEIGHT = 7.0

    /** Suppress flag read by [launchNow]. */
    const val HOGLIN_SUPPRESS_DEFAULT_BOLT = "hoglin.suppress_default_bolt"

    /** Flag set when a spell is charged (held cast). */
    const val CHARGED_FLAG = "charged"

    /**
     * Attempts to cast [spell]. Returns true on success (laudanum deducted).
     * Returns false only if the caster could not pay. If the spell carries a
     * Stray thread, freezes the launch into a stasis and returns true —
     * laudanum is charged up front.
     */
    fun cast(level: ServerLevel, caster: ServerPlayer, spell: Spell, charged: Boolean): Boolean {
        val stats = spell.stats()
        val merchantStacks = MerchantDiscount.stacks(caster)
        val cost = debtFor(stats.cost, merchantStacks)

        // Payment comes before discovery, the stasis and the launch. A failed spend returns with
        // nothing else changed. Creative casters skip payment entirely.
        if (!caster.isCreative && !LaudanumBank.spend(caster, cost)) return false

        // Mark the discount as consumed if a villager thread was used.
        val usedVillager = spell.allThreads.any { it.donor.namespace == "minecraft" && it.donor.path == "villager" }
        // This records the discounted cost that was actually charged.
        if (usedVillager) MerchantDiscount.rememberLastCast(caster, cost)

        // Codex discovery.
        ThreadCodex.discover(caster, spell)

        val muzzle = muzzleOf(caster)
        val aim = aimPoint(caster, stats.range)
        val frozen = spell.activeMods().any { it.first.path == "stray" }

        if (frozen) {
            // Sample rider speed now if the spell carries a horse thread.
            val horseThread = spell.allThreads.any { it.donor.path == "horse" }
            // NaN is the agreed marker for "no snapshot", and launchNow tests for it with isNaN.
            val snapshot = if (horseThread) RiderSpeed.horizontal(caster) else Double.NaN
            // The stasis path returns true after payment, with nothing launched yet.
            SpellStasis.freeze(level, caster, spell, charged, merchantStacks, muzzle, aim, snapshot)
            return true
        }

        // freezeAnchor stays false here, so no override anchors are set for a fresh cast.
        launchNow(level, caster, spell, charged, muzzle, aim, merchantStacks, precomputedStats = stats)
        return true
    }

    /**
     * Fires [spell] immediately with the provided anchors. Shared by [cast]
     * (fresh aim) and [SpellStasis] (replay of a frozen aim).
     *
     * When [frozenRiderSpeed] is not NaN, the value is written into
     * `ctx.flags["horse.frozen_speed"]` before the onCast hooks run.
     */
    fun launchNow(
        level: ServerLevel,
        caster: ServerPlayer,
        spell: Spell,
        charged: Boolean,
        muzzle: Vec3,
        aim: Vec3,
        merchantStacks: Int,
        auraAnchor: Vec3 = caster.position(),
        rainAnchor: Vec3? = null,
        freezeAnchor: Boolean = false,
        frozenRiderSpeed: Double = Double.NaN,
        precomputedStats: SpellStats? = null
    ) {
        // Reuse the caller's already-computed stats when given. The rain anchor falls back to
        // a raycast from the caster when none is supplied.
        val stats = precomputedStats ?: spell.stats()
        val rainColumn = rainAnchor ?: raycastToGround(caster, stats.range)

        val ctx = SpellCtx(level, caster, spell, stats)
        // The overrides are only set for replays. spawnExtraBolt and touchStrike read them, so
        // later shots reuse the frozen anchors.
        if (freezeAnchor) {
            ctx.overrideMuzzle = muzzle
            ctx.overrideAim = aim
        }
        // Stash the snapshot BEFORE firing onCast hooks so they read the right value.
        // NaN = "no snapshot".
        if (!frozenRiderSpeed.isNaN()) ctx.flags["horse.frozen_speed"] = frozenRiderSpeed
        if (charged) ctx.setFlag(CHARGED_FLAG)

        // Populate scale:<path> flags for every mod thread before onCast hooks run.
        for ((mod, thread) in spell.activeMods()) {
            // Each mod's scale is exposed as a "scale:<path>" flag before the hooks run.
            ctx.setFlag("scale:${mod.path}", thread.scale)
        }

        spell.fireHooks(ctx) { it.onCast(ctx) }

        // Compose the cast cosmetics once; every launched entity reuses them.
        val core = SpellFx.castCore(ctx)
        val shell = SpellFx.castShell(ctx)
        val trail = SpellFx.trailMask(ctx)
        val shape = SpellFx.shapeOf(spell)

        when (spell.form) {
            SpellForm.BOLT -> {
                // An onCast hook can set this flag to stop the default fan of bolts.
                if (!ctx.flag(HOGLIN_SUPPRESS_DEFAULT_BOLT)) {
                    fanFrom(ctx, muzzle, aim) { dir ->
                        val bolt = newBolt(level, caster, ctx, core, shell, trail, shape)
                        bolt.setPos(muzzle.x, muzzle.y, muzzle.z)
                        bolt.deltaMovement = dir.scale(ctx.stats.speed)
                        level.addFreshEntity(bolt)
                    }
                }
            }
            SpellForm.TOUCH -> {
                // A fresh TOUCH fans from the eyes toward the live look point, not from the muzzle;
                // a replay fans from its frozen muzzle toward the aim it was given.
                val touchOrigin = ctx.overrideMuzzle ?: caster.getEyePosition()
                val touchAim = ctx.overrideAim ?: aimPoint(caster, ctx.stats.range)
                fanFrom(ctx, touchOrigin, touchAim) { dir -> touchStrike(ctx, muzzle, dir, core, shell, trail, shape) }
            }
            SpellForm.BEAM -> {
                val beam = SpellBeamEntity(HexloveEntities.SPELL_BEAM.value, level)
                beam.setPos(muzzle.x, muzzle.y, muzzle.z)
                beam.owner = caster
                beam.publish(ctx, core, shell, trail, shape)
                level.addFreshEntity(beam)
            }
            SpellForm.AURA -> {
                val aura = SpellAuraEntity(HexloveEntities.SPELL_AURA.value, level)
                aura.setPos(auraAnchor.x, auraAnchor.y, auraAnchor.z)
                aura.owner = caster
                aura.publish(ctx, core, shell, trail, shape)
                level.addFreshEntity(aura)
            }
            SpellForm.RAIN -> {
                val area = SpellAreaEntity(HexloveEntities.SPELL_AREA.value, level)
                // Duration is in seconds and becomes ticks at 20 per second, so 2.5 becomes 50.
                val lifetime = (ctx.stats.duration * 20).toInt()
                // Derive tick cadence from the spell's tick rate: a higher rate shortens the period.
                val periodTicks = maxOf(1, (20.0 / ctx.stats.tickRate).toInt())
                area.initArea(AreaKind.RAIN_CLOUD.ordinal, rainColumn, ctx.stats.width, lifetime, periodTicks)
                // The rain source count is clamped to 1..16.
                area.markRainSource(ctx.stats.count.coerceIn(1, 16))
                area.owner = caster
                area.rememberCast(ctx)
                area.publish(ctx, core, shell, trail, shape)
                level.addFreshEntity(area)
            }
            else -> Unit
        }

        // The burst and sounds play for every form, including forms that spawn nothing.
        SpellFx.burst(level, muzzle, core, 6, 0.15)
        SpellSounds.playCast(level, muzzle, spell.form)
        SpellSounds.playCoreSig(level, muzzle, spell.core.donor)
        for ((i, mod) in spell.mods.withIndex()) SpellSounds.playModSig(level, muzzle, mod.donor, i)
    }

    /** Spawns one additional bolt along the caster's current look, using the same
     *  visual / shape as the original cast. Honours the same `overrideMuzzle`/`overrideAim`
     *  anchors as the initial cast. */
    fun spawnExtraBolt(ctx: SpellCtx) {
        val level = ctx.level
        val caster = ctx.caster
        // A dead caster spawns no bolt, burst or sound.
        if (!caster.isAlive) return
        val core = SpellFx.castCore(ctx)
        val shell = SpellFx.castShell(ctx)
        val trail = SpellFx.trailMask(ctx)
        val shape = SpellFx.shapeOf(ctx.spell)
        val muzzle = ctx.overrideMuzzle ?: muzzleOf(caster)
        val aim = ctx.overrideAim ?: aimPoint(caster, ctx.stats.range)
        val dir = aim.subtract(muzzle).let {
            // When aim and muzzle coincide, the caster's look direction is used instead of
            // normalizing a zero vector.
            if (it.lengthSqr() > 1.0e-6) it.normalize() else caster.lookAngle
        }
        val bolt = newBolt(level, caster, ctx, core, shell, trail, shape)
        bolt.setPos(muzzle.x, muzzle.y, muzzle.z)
        bolt.deltaMovement = dir.scale(ctx.stats.speed)
        level.addFreshEntity(bolt)
        SpellFx.burst(level, muzzle, core, 3, 0.12)
        SpellSounds.playCast(level, muzzle, SpellForm.BOLT)
    }

    private fun fanFrom(ctx: SpellCtx, muzzle: Vec3, aim: Vec3, spawn: (Vec3) -> Unit) {
        // The projectile count is clamped to 1..12, so a zero or negative count still fires once.
        val n = ctx.stats.count.coerceIn(1, 12)
        val base = aim.subtract(muzzle).let {
            if (it.lengthSqr() > 1.0e-6) it.normalize() else ctx.caster.lookAngle
        }
        if (n == 1) { spawn(base); return }
        // The fan is spread evenly across the spread angle and centred on the aim. With n = 3 and
        // spread 30, start is -15 and step is 15, giving yaws of -15, 0 and 15 degrees. n == 1
        // returns early, so n - 1 is never zero here.
        val step = ctx.stats.spread / (n - 1)
        val start = -ctx.stats.spread / 2.0
        for (i in 0 until n) spawn(rotateYaw(base, start + step * i))
    }

    /**
     * Projects the cast origin from the caster's hand, offset sideways by
     * which arm is the main arm.
     */
    fun muzzleOf(caster: Player): Vec3 {
        val look = caster.lookAngle
        val flatLook = Vec3(look.x, 0.0, look.z)
        // Looking straight up or down flattens the look to zero length, so +Z stands in to keep
        // the cross product defined.
        val forward = if (flatLook.lengthSqr() > 1.0e-6) flatLook.normalize() else Vec3(0.0, 0.0, 1.0)
        val right = forward.cross(Vec3(0.0, 1.0, 0.0)).normalize()
        // The sign of the sideways offset flips with the main arm.
        val side = if (caster.mainArm == HumanoidArm.RIGHT) 1.0 else -1.0
        return caster.position().add(0.0, caster.eyeHeight * 0.78, 0.0)
            .add(forward.scale(0.55))
            .add(right.scale(0.32 * side))
            .add(look.scale(0.2))
    }

    /** Public alias for [aimPoint]. */
    fun aimPointOf(caster: Player, range: Double): Vec3 = aimPoint(caster, range)

    /**
     * Allocates and spawns a single [SpellBoltEntity] flying along [velocity].
     * Keeps visuals, owner wiring, trail and hook context consistent with the
     * cast pipeline.
     *
     * A [damageScale] other than 1.0 is marked on the bolt as its pellet scale.
     */
    fun spawnBolt(
        ctx: SpellCtx,
        from: Vec3,
        velocity: Vec3,
        coreColour: Int,
        shellColour: Int,
        trailMask: Int,
        shape: SpellShape,
        damageScale: Double = 1.0,
    ): SpellBoltEntity {
        val level = ctx.level
        val bolt = newBolt(level, ctx.caster, ctx, coreColour, shellColour, trailMask, shape)
        bolt.setPos(from.x, from.y, from.z)
        bolt.deltaMovement = velocity
        // The pellet scale is only marked when it differs from 1.0.
        if (damageScale != 1.0) bolt.markPelletScale(damageScale)
        level.addFreshEntity(bolt)
        return bolt
    }

    /** First-person aim: where the caster's look ray first meets a block, or the end of
     *  [range]. Block clip only — entities are ignored. */
    private fun aimPoint(caster: Player, range: Double): Vec3 {
        val eyes = caster.getEyePosition()
        val end = eyes.add(caster.lookAngle.scale(range))
        val hit = caster.level().clip(
            ClipContext(eyes, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)
        )
        // When no block is hit, the aim is the full-range endpoint.
        return if (hit.type == HitResult.Type.BLOCK) hit.location else end
    }

    /**
     * Resolves a TOUCH-form strike instantly: a ray from the eye until it meets a wall
     * (ignored when the `touch.through_blocks` flag is set), striking the nearest living body
     * within a width-thick slab along it. A body hit deals potency × touch multiplier plus
     * knockback after the onHit hooks; a miss ends at the wall or the ray's end. Ends with
     * the onEnd hooks.
     */
    fun touchStrike(ctx: SpellCtx, muzzle: Vec3, dir: Vec3, core: Int, shell: Int, trail: Int,
                    shape: SpellShape) {
        val caster = ctx.caster
        val level = ctx.level
        val range = ctx.stats.range
        // A frozen cast strikes from its stored muzzle, not from the caster's current eyes.
        val eyes = ctx.overrideMuzzle ?: caster.getEyePosition()
        val end = eyes.add(dir.scale(range))
        val throughBlocks = ctx.flag("touch.through_blocks")

        // The wall, unless the strike passes through blocks: stop the ray and the search there.
        val wallHit = if (throughBlocks) null else level.clip(
            ClipContext(eyes, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)
        ).takeIf { it.type == HitResult.Type.BLOCK }
        val limit = wallHit?.location ?: end

        val climbs = ctx.spell.allThreads.any { it.donor.path == "spider" }

        // Prefer the nearest body along the segment within a width-thick slab.
        val slab = ctx.stats.width.coerceAtLeast(0.35)
        // This box is only a coarse filter around the segment. The exact distance test in the
        // predicate decides the hit.
        val segmentAabb = AABB(eyes, limit).inflate(slab)
        val victim = level.getEntitiesOfClass(
            LivingEntity::class.java, segmentAabb
        ) { e ->
            e !== caster && e.isAlive &&
                (e !is Player || (!e.isSpectator && !e.abilities.invulnerable)) &&
                distanceToSegment(eyes, limit, e.position().add(0.0, e.bbHeight * 0.5, 0.0)) <=
                slab + e.bbWidth * 0.5
        }.minByOrNull { it.position().distanceToSqr(eyes) }

        // The hit state is reset and the target is set before any hook runs, so onHit and onEnd
        // see this strike rather than a previous one.
        ctx.motile = null
        ctx.target = victim
        if (victim != null) {
            ctx.point = victim.position().add(0.0, victim.bbHeight * 0.5, 0.0)
            // Damage is stored on ctx before onHit runs, and hurt reads ctx.damage afterwards, so
            // hooks can change the damage dealt.
            ctx.damage = ctx.stats.potency * SpellForm.TOUCH.potencyMultiplier
            ctx.everHit = true
            ctx.spell.fireHooks(ctx) { it.onHit(ctx) }
            SpellImpact.hurt(ctx, victim, ctx.damage)
            SpellImpact.knock(ctx, victim, muzzle, ctx.stats.knockback)
        } else {
            // Miss: the strike ends at the wall, or at full reach.
            ctx.point = limit
            // With no wall hit, hitBlock is set to null.
            ctx.hitBlock = wallHit?.blockPos
            SpellSounds.playEnd(level, limit, SpellForm.TOUCH)
        }
        spawnTouchVisual(ctx, muzzle, ctx.point, victim != null, core, shell, trail, shape)

        // With a spider thread, a strike ending at a wall places or consumes the caster's anchor.
        if (climbs) applySpiderTouch(ctx, wallHit)

        ctx.spell.fireHooks(ctx) { it.onEnd(ctx) }
    }

    /** The webbing of a TOUCH strike at a wall. With no anchor yet, it places one there and
     *  marks it with a ring of particles; with an existing anchor, it tries to consume it into
     *  the wall point and places a fresh anchor if that fails. No wall, nothing happens. */
    private fun applySpiderTouch(ctx: SpellCtx, wallHit: BlockHitResult?) {
        val caster = ctx.caster
        val already = SpellSpiderAnchor.active(caster)
        // With no wall, neither placing nor consuming happens.
        if (wallHit == null) return
        val face = wallHit.direction.normal
        // The anchor point is nudged 0.03 off the hit face along its normal, so it sits just
        // outside the block.
        val surface = wallHit.location.add(face.x * 0.03, face.y * 0.03, face.z * 0.03)
        if (already != null) {
            // Try to consume the existing anchor into this wall; otherwise place a new one.
            if (!SpellSpiderAnchor.consumeInto(caster, surface)) SpellSpiderAnchor.place(caster, surface)
        } else {
            SpellSpiderAnchor.place(caster, surface)
            // announce the new anchor with a small ring of particles
            val world = ctx.level
            // Twelve steps of pi/6 cover one full turn.
            repeat(12) { i ->
                val ang = i * (Math.PI / 6.0)
                val r = 0.4
                val ox = kotlin.math.cos(ang) * r
                val oy = kotlin.math.sin(ang) * r
                world.sendParticles(
                    ConjureParticleOptions(0xFFFFFF),
                    surface.x + face.x * 0.02, surface.y, surface.z + face.z * 0.02, 1, ox, oy, 0.0, 0.02
                )
            }
        }
    }

    /** Spawns the strike's visual from hand to where it landed. It follows the caster unless
     *  the muzzle is overridden by a frozen anchor, in which case it stays put. */
    private fun spawnTouchVisual(ctx: SpellCtx, muzzle: Vec3, endPoint: Vec3, hit: Boolean,
                                 core: Int, shell: Int, trail: Int, shape: SpellShape) {
        val level = ctx.level
        val e = SpellTouchEntity(HexloveEntities.SPELL_TOUCH.value, level)
        e.owner = ctx.caster
        // With a frozen muzzle the visual gets no entity to follow and stays at the stored point.
        val riding = if (ctx.overrideMuzzle != null) null else ctx.caster
        e.initTouch(riding, muzzle, endPoint, hit)
        e.publish(ctx, core, shell, trail, shape)
        level.addFreshEntity(e)
    }

    /** Allocates a bolt with cosmetics + owner applied. Caller sets
     *  position, velocity and adds it to the level. */
    fun newBolt(
        level: ServerLevel, caster: ServerPlayer, ctx: SpellCtx,
        core: Int, shell: Int, trail: Int, shape: SpellShape
    ): SpellBoltEntity {
        val bolt = SpellBoltEntity(HexloveEntities.SPELL_BOLT.value, level)
        bolt.owner = caster
        bolt.publish(ctx, core, shell, trail, shape)
        return bolt
    }

    /**
     * Each cost unit is 1000 debt and each merchant stack takes off 500, with a floor of 1000.
     * Cost 3 with 2 stacks gives 3000 - 1000 = 2000. Cost 1 with 5 stacks gives -1500, which is
     * raised to 1000. A cost of zero or less is free.
     */
    fun debtFor(baseCost: Int, merchantStacks: Int): Int {
        // 1000 per cost unit, minus 500 per merchant stack, never below 1000.
        if (baseCost <= 0) return 0
        val baseDebt = baseCost * 1_000
        val discount = merchantStacks * 500
        return (baseDebt - discount).coerceAtLeast(1_000)
    }

    /** First-person ray-cast against block outlines: where the caster's look lands within [range]. */
    fun raycastToGround(caster: ServerPlayer, range: Double): Vec3 {
        val eyes = caster.getEyePosition()
        val end = eyes.add(caster.lookAngle.scale(range))
        // OUTLINE clips against block outlines, unlike the COLLIDER clip used for aiming. When
        // nothing is hit, location is the ray's end.
        val ctx = ClipContext(eyes, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, caster)
        return caster.level().clip(ctx).location
    }

    /** Rotate [v] by [degrees] around the world Y axis. */
    internal fun rotateYaw(v: Vec3, degrees: Double): Vec3 {
        val rad = degrees * (PI / 180.0)
        val cos = kotlin.math.cos(rad)
        val sin = kotlin.math.sin(rad)
        // Rotating about the Y axis leaves y and the vector's length unchanged.
        return Vec3(v.x * cos - v.z * sin, v.y, v.x * sin + v.z * cos)
    }

    /** Distance from [p] to the segment between [a] and [b]. */
    fun distanceToSegment(a: Vec3, b: Vec3, p: Vec3): Double {
        val ab = b.subtract(a)
        val lenSq = ab.lengthSqr()
        // When the two endpoints coincide, the segment is treated as a point, which avoids
        // dividing by zero.
        if (lenSq < 1.0e-6) return p.distanceTo(a)
        // t is clamped to 0..1, so points beyond either end measure to that endpoint.
        val t = (p.subtract(a).dot(ab) / lenSq).coerceIn(0.0, 1.0)
        return p.distanceTo(a.add(ab.scale(t)))
    }
}
