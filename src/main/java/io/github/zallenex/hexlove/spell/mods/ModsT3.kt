/*
 * Builds the tier-three thread mods and the helpers they share; most are bound from separate
 * config objects, while camel and bee wire their behaviour inline here. Camel runs in two stages
 * over one spell context: onHit spends a hump and marks the context loaded, opening quicksand at
 * once for AURA and RAIN, while point forms wait for onTick to call tryPointQuicksand. String
 * flags on the SpellCtx keep each one-shot effect to one firing per context. The remaining
 * functions are particle trails, a per-caster echo throttle and a spherical entity query for the
 * mod configs to call.
 */
package io.github.zallenex.hexlove.spell.mods

import at.petrak.hexcasting.common.particles.ConjureParticleOptions

import io.github.zallenex.hexlove.entity.AngryBee
import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.ThreadMod
import io.github.zallenex.hexlove.spell.TrailStyle
import io.github.zallenex.hexlove.spell.cast.CamelHump
import io.github.zallenex.hexlove.spell.cast.SpellCast
import io.github.zallenex.hexlove.spell.cast.SpellFx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellSchedule
import io.github.zallenex.hexlove.spell.mod

import java.util.WeakHashMap

import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

internal object ModsT3 {

    // ── animals ───────────────────────────────────────────────────────────────
    private val FOX = mod("fox", FoxModConfig)
    private val GOAT = mod("goat", ModsT3GoatMod)
    private val POLAR_BEAR = mod("polar_bear", PolarBearMod)
    private val DOLPHIN = mod("dolphin", DolphinModConfig)
    private val TURTLE = mod("turtle", TurtleMod)
    private val FROG = mod("frog", FrogModConfig)
    private val TADPOLE = mod("tadpole", TadpoleMod)
    private val OCELOT = mod("ocelot", ModsT3OcelotMod)
    /**
     * Last game time a parrot echo was scheduled per caster; weak keys mean an entry does not by
     * itself keep a player object reachable.
     */
    private val parrotEchoedAt = WeakHashMap<ServerPlayer, Long>()
    private val PARROT = mod("parrot", ModsT3ParrotMod)
    private val PANDA = mod("panda", ModsT3PandaMod)

    // ── pack ──────────────────────────────────────────────────────────────────
    private val LLAMA = mod("llama", ModsT3LlamaMod)
    /**
     * CAMEL_LOADED guards the hump spend, and CAMEL_PIT_DONE later guards the point-form pit, so a
     * camel cast opens at most one pit per context.
     */
    private val CAMEL = mod("camel") {
        CamelModConfig(this)
        onHit { ctx ->
            if (ctx.flag(CAMEL_LOADED)) return@onHit
            // When no hump is available the flag stays unset, so a later hit in the same context
            // tries to consume again.
            if (!CamelHump.consume(ctx.caster)) return@onHit
            ctx.setFlag(CAMEL_LOADED)
            SpellFx.addTrail(ctx, TrailStyle.QUICKSAND)
            // AURA centres on the aim or the caster with range as radius; RAIN centres on the aim
            // or a ground raycast with width as radius; other forms are left to the tick path.
            when (ctx.spell.form) {
                SpellForm.AURA -> openQuicksand(ctx, ctx.overrideAim ?: ctx.caster.m_20182_(), ctx.stats.range)
                SpellForm.RAIN -> openQuicksand(ctx, ctx.overrideAim ?: SpellCast.raycastToGround(ctx.caster, ctx.stats.range), ctx.stats.width)
                else -> Unit
            }
        }
        // Runs every tick but does nothing until onHit has set CAMEL_LOADED.
        onTick { ctx -> tryPointQuicksand(ctx) }
    }
    private val TROPICAL_FISH = mod("tropical_fish", TropicalFishMod)
    private val PUFFERFISH = mod("pufferfish", PufferfishMod)
    private val GLOW_SQUID = mod("glow_squid", GlowSquidModConfig)
    private val MOOSHROOM = mod("mooshroom", ModsT3MooshroomMod)

    // ── summon ────────────────────────────────────────────────────────────────
    private val BEE = mod("bee") {
        form = SpellForm.AURA; trail = TrailStyle.SPARK; shape = SpellShape.SPIKED
        damage(1.0); speed(1.0); cost(1)
        onHit { ctx ->
            val target = ctx.target ?: return@onHit
            SpellImpact.effect(target, MobEffects.f_19614_, 60, 0)
            // The effect lands on every target hit, but the summon below runs once per context.
            if (ctx.flag("bee_cast_done")) return@onHit
            ctx.setFlag("bee_cast_done")
            val lvl = ctx.level
            val caster = ctx.caster
            val type = HexloveEntities.ANGRY_BEE.value as EntityType<AngryBee>
            // One plus a random draw bounded by 2, so one or two bees.
            val count = 1 + lvl.f_46441_.m_188503_(2)
            val spawnBase = ctx.overrideMuzzle ?: caster.m_20182_().m_82520_(0.0, caster.m_20192_() * 0.85, 0.0)
            // horizontal direction toward the aim point, else the caster's look
            val forward = ctx.overrideAim?.m_82546_(spawnBase)?.let {
                val flat = Vec3(it.f_82479_, 0.0, it.f_82481_)
                if (flat.m_82556_() > 1e-6) flat.m_82541_() else null
            } ?: caster.m_20154_().let {
                val flat = Vec3(it.f_82479_, 0.0, it.f_82481_)
                if (flat.m_82556_() > 1e-6) flat.m_82541_() else Vec3(0.0, 0.0, 1.0)
            }
            repeat(count) { idx ->
                val bee = type.m_20615_(lvl) ?: return@repeat
                // Fans bees symmetrically about forward: with two bees idx 0 gives -0.35 rad and
                // idx 1 gives +0.35; a single bee gets 0.
                val angle = (idx - (count - 1) * 0.5) * 0.7
                val (fx, fz) = forward.f_82479_ to forward.f_82481_
                // Rotates the flat forward vector by angle in the XZ plane; the result stays unit
                // length, so the scaled offset places each bee 0.7 blocks from spawnBase.
                val rx = fx * cos(angle) - fz * sin(angle)
                val rz = fx * sin(angle) + fz * cos(angle)
                val jitter = Vec3(rx, 0.0, rz).m_82490_(0.7)
                val spawn = spawnBase.m_82549_(jitter)
                bee.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, caster.m_146908_(), 0f)
                // Launch velocity points from the spawn to the target's mid-height, normalised and
                // scaled to 0.55.
                bee.m_20256_(target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(spawn).m_82541_().m_82490_(0.55))
                lvl.m_7967_(bee)
                // Anger is set after the bee is added to the level, tying it to the target and the
                // caster's UUID.
                AngryBee.angerAt(bee, target, caster.m_20148_())
            }
            SpellFx.ring(lvl, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.6, 0.0), Vec3(0.0, 1.0, 0.0), 1.2, 0xE0C43A, 14)
            lvl.m_8767_(ConjureParticleOptions(0xF4D74A), spawnBase.f_82479_, spawnBase.f_82480_, spawnBase.f_82481_, 8, 0.35, 0.15, 0.35, 0.04)
        }
    }

    // ── defense ───────────────────────────────────────────────────────────────
    private val STRAY = mod("stray", StrayMod)
    private val IRON_GOLEM = mod("iron_golem", ModsT3IronGolemMod)

    /**
     * Flag keys stored on SpellCtx; they must stay distinct from other mods' flags sharing the
     * context.
     */
    private const val CAMEL_LOADED = "camel.loaded"
    private const val CAMEL_PIT_DONE = "camel.pit"

    /**
     * Fixed order of every mod value declared above.
     */
    fun all(): List<ThreadMod> = listOf(
        FOX, GOAT, POLAR_BEAR,
        DOLPHIN, TURTLE, FROG, TADPOLE, OCELOT, PARROT, PANDA,
        LLAMA, CAMEL, TROPICAL_FISH, PUFFERFISH, GLOW_SQUID, MOOSHROOM,
        BEE,
        STRAY, IRON_GOLEM,
    )

    /**
     * Pit radii for the point forms; AURA and RAIN take theirs from stats instead.
     */
    private const val QUICKSAND_BOLT_RADIUS = 2.2
    private const val QUICKSAND_TOUCH_RADIUS = 2.6
    private const val QUICKSAND_BEAM_RADIUS = 1.8
    private const val QUICKSAND_MIN_RADIUS = 1.5
    private const val QUICKSAND_MAX_RADIUS = 8.0

    internal fun tryPointQuicksand(ctx: SpellCtx) {
        if (!ctx.flag(CAMEL_LOADED)) return
        if (ctx.flag(CAMEL_PIT_DONE)) return
        val radius = when (ctx.spell.form) {
            SpellForm.BOLT -> QUICKSAND_BOLT_RADIUS
            SpellForm.TOUCH -> QUICKSAND_TOUCH_RADIUS
            SpellForm.BEAM -> QUICKSAND_BEAM_RADIUS
            // AURA and RAIN were already handled in onHit, so they leave without setting
            // CAMEL_PIT_DONE; the when is exhaustive, so a new SpellForm must be placed here to
            // compile.
            SpellForm.AURA, SpellForm.RAIN -> return
        }
        // Set before opening, so the pit cannot open twice even if openQuicksand re-enters tick
        // logic.
        ctx.setFlag(CAMEL_PIT_DONE)
        openQuicksand(ctx, ctx.point, radius)
    }

    private fun openQuicksand(ctx: SpellCtx, at: Vec3, radius: Double) {
        val ground = groundUnder(ctx, at)
        // Clamps stat-driven radii: a range of 12 becomes 8, a width of 1 becomes 1.5.
        val r = radius.coerceIn(QUICKSAND_MIN_RADIUS, QUICKSAND_MAX_RADIUS)
        ModsT1.spawnAreaAt(ctx, AreaKind.QUICKSAND, ground, r, 100, 100)
    }

    private const val QUICKSAND_GROUND_PROBE = 6.0

    private fun groundUnder(ctx: SpellCtx, at: Vec3): Vec3 {
        // Looks up to six blocks straight down from the point.
        val probe = at.m_82492_(0.0, QUICKSAND_GROUND_PROBE, 0.0)
        val hit = ctx.level.m_45547_(
            ClipContext(at, probe, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, ctx.caster),
        )
        // Without a block hit in that span the pit opens at the original point, which may be
        // mid-air.
        return if (hit.m_6662_() == HitResult.Type.BLOCK) hit.m_82450_() else at
    }

    private const val GOAT_DASHED = "goat.dashed"
    private const val PANDA_SNEEZED = "panda.sneezed"

    // recasts the spell at most once every 40 ticks per caster
    internal fun scheduleEcho(ctx: SpellCtx) {
        // The -1000 default makes the first echo for a caster always pass; after an echo at tick
        // 80, a request at tick 100 is dropped since 20 < 40.
        val now = ctx.level.m_46467_()
        val last = parrotEchoedAt[ctx.caster] ?: -1000L
        if (now - last < 40L) return
        parrotEchoedAt[ctx.caster] = now
        // The recast fires 30 ticks later, inside the 40-tick window, so the echo's own cast
        // cannot trigger another echo.
        SpellSchedule.scheduleCastFromCtx(ctx, 30)
    }

    internal fun foxItemTrail(ctx: SpellCtx, from: Vec3, to: Vec3) {
        // Five steps give six particles, including both endpoints.
        val steps = 5
        val stepVec = to.m_82546_(from).m_82490_(1.0 / steps)
        val orange = ConjureParticleOptions(0xE8722C)
        for (i in 0..steps) {
            val p = from.m_82549_(stepVec.m_82490_(i.toDouble()))
            ctx.level.m_8767_(orange, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.0)
        }
    }

    internal fun polarBearIce(ctx: SpellCtx, target: LivingEntity) {
        ctx.level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(), 10, 0.35, 0.35, 0.35, 0.02)
        SpellFx.ring(ctx.level, target.m_20182_().m_82520_(0.0, 0.15, 0.0), Vec3(0.0, 1.0, 0.0), 0.7, 0xBFE9FF, 12)
    }

    internal fun frogTongue(ctx: SpellCtx, from: Vec3, to: Vec3) {
        // Ten steps give eleven particles with zero spread, a tighter line than the fox trail.
        val steps = 10
        val stepVec = to.m_82546_(from).m_82490_(1.0 / steps)
        val pink = ConjureParticleOptions(0xE86690)
        for (i in 0..steps) {
            val p = from.m_82549_(stepVec.m_82490_(i.toDouble()))
            ctx.level.m_8767_(pink, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0)
        }
    }

    internal fun pufferfishBurst(ctx: SpellCtx, at: Vec3) {
        // Two concentric rings, outer 3.0 and inner 1.4, plus a burst of scattered particles.
        SpellFx.ring(ctx.level, at, Vec3(0.0, 1.0, 0.0), 3.0, 0xE0C43A, 24)
        SpellFx.ring(ctx.level, at, Vec3(0.0, 1.0, 0.0), 1.4, 0xFFF3A6, 14)
        ctx.level.m_8767_(ConjureParticleOptions(0xE0C43A), at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.4, 0.4, 0.4, 0.12)
    }

    internal fun nearbyLiving(
        ctx: SpellCtx, at: Vec3, radius: Double,
        exclude: Set<LivingEntity> = emptySet(),
    ): List<LivingEntity> {
        // The box is a cube of side 2×radius centred on at; the filter then trims it to a sphere
        // and drops dead entities, excluded ones and the caster.
        val box = AABB.m_165882_(at, radius * 2, radius * 2, radius * 2)
        return ctx.level.m_6443_(LivingEntity::class.java, box) { mob ->
            mob.m_6084_() && mob !in exclude && mob !== ctx.caster &&
                mob.m_20238_(at) <= radius * radius
        }
    }
}
