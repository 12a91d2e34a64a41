package io.github.zallenex.hexlove.spell.mods

import at.petrak.hexcasting.common.particles.ConjureParticleOptions

import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.entity.spell.SpellBoltEntity
import io.github.zallenex.hexlove.entity.spell.SpellLavaGeyserEntity
import io.github.zallenex.hexlove.entity.spell.SpellPinEntity
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.ThreadMod
import io.github.zallenex.hexlove.spell.TrailStyle
import io.github.zallenex.hexlove.spell.mod
import io.github.zallenex.hexlove.spell.cast.MoltenTrail
import io.github.zallenex.hexlove.spell.cast.SpellCast
import io.github.zallenex.hexlove.spell.cast.SpellFx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellSchedule
import io.github.zallenex.hexlove.spell.cast.SpellStun

import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Tier IV thread mods, plus the spawn and effect helpers their hooks share.
 */
object ModsT4 {

    private val PILLAGER = mod("pillager", PillagerSpec)

    /**
     * Watch [target] tick by tick; as soon as it has run into a wall, stun it and pin it in place.
     */
    internal fun schedulePinCheck(ctx: SpellCtx, target: LivingEntity) {
        val level = ctx.level
        // Only the int key is kept. Each tick looks the target up again, so a target that is gone
        // or no longer living ends the chain quietly.
        val victimId = target.m_19879_()
        val startTick = level.m_46467_()
        SpellSchedule.scheduleTask(level, 1) {
            // The first check runs one tick later. The window closes 20 ticks after the start, so
            // a target that hits nothing within it is never pinned.
            checkPinTick(it, victimId, startTick, startTick + 20, false)
        }
    }

    internal fun checkPinTick(
        l: ServerLevel,
        victimId: Int,
        startTick: Long,
        endTick: Long,
        everCollided: Boolean,
    ) {
        val target = l.m_6815_(victimId) as? LivingEntity ?: return
        if (!target.m_6084_()) return
        val nowCollided = everCollided || target.horizontalCollision
        // The stun and the pin both last 40 ticks. After a collision nothing is rescheduled, so
        // the pin is placed at most once per check chain.
        if (nowCollided) {
            SpellStun.apply(target, 40)
            spawnPin(l, target, 40)
        } else if (l.m_46467_() < endTick) {
            SpellSchedule.scheduleTask(l, 1) { checkPinTick(it, victimId, startTick, endTick, nowCollided) }
        }
    }

    private val VINDICATOR = mod("vindicator", VindicatorSpec)

    private val WITCH = mod("witch", WitchSpec)

    private val GUARDIAN = mod("guardian", ModsT4GuardianMod)

    private val RAVAGER = mod("ravager", RavagerSpec)

    private val VEX = mod("vex", VexSpec)

    // Evoker — on hit, two fangs erupt on opposite sides of the target at 0.6× damage.
    private val EVOKER = mod("evoker") {
        ModsT4EvokerMod(this)
        onHit { ctx ->
            val target = ctx.target ?: return@onHit
            if (!SpellImpact.once(ctx, "evoker_fangs")) return@onHit // one burst per cast

            val level = ctx.level
            val basePos = target.m_20182_()
            val angle0 = level.f_46441_.m_188501_() * 3.1415927f * 2.0f

            // fangs hit for 0.6× the spell's damage; the original value is restored afterwards
            val prevAmp = ctx.damage
            // For example, 10 damage becomes 6 while the two fangs spawn and goes back to 10
            // afterwards.
            ctx.damage = prevAmp * 0.6
            for (i in 0 until 2) {
                // With i = 0 and i = 1 the fangs sit at angle0 and angle0 + π, both 0.9 blocks
                // out, so they are diametrically opposite.
                val a = angle0 + i * 3.1415927f        // half-turns apart — two fangs framing the hit
                val fx = basePos.f_82479_ + Math.cos(a.toDouble()).toFloat() * 0.9
                val fz = basePos.f_82481_ + Math.sin(a.toDouble()).toFloat() * 0.9
                ModsT1.spawnAreaAt(ctx, AreaKind.EVOKER_FANG, Vec3(fx, basePos.f_82480_, fz), 0.9, 40, 45)
            }
            ctx.damage = prevAmp
        }
    }

    private val PIGLIN = mod("piglin", PiglinSpec)

    private val ZOMBIFIED_PIGLIN = mod("zombified_piglin", ZombifiedPiglinMod)

    private val HOGLIN = mod("hoglin", ModsT4HoglinMod)

    private val STRIDER = mod("strider", StriderSpec)

    // Flag keys used by the Strider mod.
    private const val TRAIL_LAST_X = "strider.last_x"
    private const val TRAIL_LAST_Z = "strider.last_z"
    private const val STRIDER_IMPACT_DONE = "strider.impact"

    // Radius of the lava puddle stamped on a Strider impact.
    private const val PUDDLE_RADIUS = 1.3

    /** Once per cast: stamp a lava puddle at [at] and raise a lava geyser there. */
    internal fun striderImpact(ctx: SpellCtx, at: Vec3) {
        // The flag is checked and then set, so later impact hooks in the same cast neither stamp a
        // second puddle nor raise another geyser.
        if (ctx.flag(STRIDER_IMPACT_DONE)) return
        ctx.setFlag(STRIDER_IMPACT_DONE)
        MoltenTrail.stampPuddle(ctx.level, at, PUDDLE_RADIUS, ctx.caster.m_20148_())
        spawnGeyser(ctx, at)
    }

    private fun spawnGeyser(ctx: SpellCtx, point: Vec3) {
        val server = ctx.level
        @Suppress("UNCHECKED_CAST")
        val type = HexloveEntities.SPELL_LAVA_GEYSER.value as EntityType<SpellLavaGeyserEntity>
        // If the entity can't be created, the geyser is skipped without an error.
        val geyser = type.m_20615_(server) ?: return
        geyser.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_)
        // geyser strength: the larger of damage and potency, at least 3
        geyser.init(ctx.caster, ctx.damage.coerceAtLeast(ctx.stats.potency).coerceAtLeast(3.0))
        server.m_7967_(geyser)
    }

    // Blaze — an ember bolt that schedules two follow-up bolts and sets whatever it hits on fire.
    private val BLAZE = mod("blaze") {
        form = SpellForm.BOLT
        trail = TrailStyle.FLAME
        shape = SpellShape.EMBER
        damageMul(0.4)
        speed(1.0)

        onCast { ctx ->
            if (ctx.spell.form != SpellForm.BOLT) return@onCast
            // two extra bolts, BLAZE_BURST_STEP ticks apart
            for (i in 1 until 3) {
                // The delays are 10 and 20 ticks. Each task uses the same ctx captured at cast
                // time.
                SpellSchedule.scheduleTask(ctx.level, BLAZE_BURST_STEP * i) {
                    SpellCast.spawnExtraBolt(ctx)
                }
            }
        }
        onHit { ctx -> ctx.target?.m_20254_(3) }
    }

    /**
     * Being const, this value is inlined, so declaring it below BLAZE has no effect on
     * initialisation order.
     */
    private const val BLAZE_BURST_STEP = 10 // ticks between burst bolts

    private val GHAST = mod("ghast", ModsT4GhastMod)

    private val MAGMA_CUBE = mod("magma_cube", ModsT4MagmaCubeMod)

    private val ZOGLIN = mod("zoglin", ZoglinMod)

    private val WITHER_SKELETON = mod("wither_skeleton", WitherSkeletonMod)

    private val MULE = mod("mule", ModsT4MuleMod)

    private val TRADER_LLAMA = mod("trader_llama", TraderLlamaSpec)

    private val SNOW_GOLEM = mod("snow_golem", SnowGolemSpec)

    private const val MAGMA_MAX_DEPTH = 3
    private const val MAGMA_SPLIT_BASE = 4
    private const val MAGMA_DAMAGE_FALLOFF = 0.4

    fun all(): List<ThreadMod> = listOf(
        PILLAGER, VINDICATOR, WITCH, GUARDIAN, RAVAGER, VEX, EVOKER, PIGLIN, ZOMBIFIED_PIGLIN, HOGLIN, STRIDER,
        BLAZE, GHAST, MAGMA_CUBE, ZOGLIN, WITHER_SKELETON, MULE, TRADER_LLAMA, SNOW_GOLEM,
    )

    private fun spawnPin(level: ServerLevel, target: LivingEntity, ticks: Int) {
        @Suppress("UNCHECKED_CAST")
        val type = HexloveEntities.SPELL_PIN.value as EntityType<SpellPinEntity>
        val pin = type.m_20615_(level) ?: return
        pin.attach(target, ticks)
        level.m_7967_(pin)
    }

    /**
     * Launch [count] small shards from [from], fanned radially outward and a little upward. They take
     * the cast's colours (and the look of the cast's bolt, if any) and are marked as shards with
     * [damageScale], [SHARD_WIDTH] and [depth].
     */
    internal fun spawnShards(ctx: SpellCtx, from: Vec3, count: Int, damageScale: Double, depth: Int = 0) {
        val level = ctx.level
        @Suppress("UNCHECKED_CAST")
        val type = HexloveEntities.SPELL_BOLT.value as EntityType<SpellBoltEntity>
        val parent = ctx.motile as? SpellBoltEntity
        val rng = level.f_46441_
        repeat(count) { i ->
            val a = i.toDouble() / count * 2 * Math.PI + rng.m_188500_() * 0.4
            // The upward component lies between 0.25 and 0.6 before normalising.
            val pitch = 0.25 + rng.m_188500_() * 0.35
            // Normalising makes every shard leave at exactly 0.55 whatever its pitch.
            val dir = Vec3(cos(a), pitch, sin(a)).m_82541_()
            val shard = SpellBoltEntity(type, level)
            shard.owner = ctx.caster
            shard.publish(
                ctx,
                coreColour = SpellFx.castCore(ctx),
                shellColour = SpellFx.castShell(ctx),
                trailMask = SpellFx.trailMask(ctx),
                shape = SpellShape.SEGMENTED,
            )
            // The look is inherited only when the cast's motile is itself a bolt.
            parent?.let { shard.inheritLook(it) }
            shard.markShard(damageScale, SHARD_WIDTH, depth)
            shard.renderWidth = SHARD_WIDTH.toFloat()
            shard.m_6034_(from.f_82479_, from.f_82480_ + 0.2, from.f_82481_)
            shard.m_20256_(dir.m_82490_(0.55))
            level.m_7967_(shard)
        }
        SpellFx.burst(level, from, SpellFx.castShell(ctx), 10, 0.3)
    }

    /** Width of shard projectiles. */
    private const val SHARD_WIDTH = 0.16

    /** A grey conjure puff at [at1] plus a ring facing the caster's look. */
    internal fun vexBurst(ctx: SpellCtx, at1: Vec3) {
        val grey = ConjureParticleOptions(0x8899AA)
        ctx.level.m_8767_(grey, at1.f_82479_, at1.f_82480_, at1.f_82481_, 20, 0.5, 0.5, 0.5, 0.05)
        SpellFx.ring(ctx.level, at1, ctx.caster.m_20154_(), 0.9, 0xB8C6D6, points = 14)
    }

    /**
     * Where the vex dart ends: the centre of the nearest other living entity around the caster's
     * look ray within range, or the ray's end when there is none.
     */
    internal fun vexEndpoint(ctx: SpellCtx): Vec3 {
        val caster = ctx.caster
        val eyes = caster.m_146892_()
        val range = ctx.stats.range.toDouble()
        val end = eyes.m_82549_(caster.m_20154_().m_82490_(range))

        // The box spans the whole eye-to-end segment grown by 1.5, so targets off to the side of
        // the ray inside the box still count. The pick is nearest to the eyes, not nearest to the
        // ray.
        val box = AABB(eyes, end).m_82400_(1.5)
        val nearest = ctx.level
            .m_6443_(LivingEntity::class.java, box) { it != caster }
            .minByOrNull { it.m_20182_().m_82557_(eyes) }

        // The aim point is half the entity's height above its position.
        if (nearest != null) return nearest.m_20182_().m_82520_(0.0, nearest.m_20206_() * 0.5, 0.0)
        return end
    }

    /** The portal version of [vexBurst]: a large burst, five rings and two particle clouds. */
    internal fun openVexPortal(level: ServerLevel, at: Vec3) {
        val purple = 0xC864FF
        val edge = 0x8033D9
        // spawn burst
        SpellFx.burst(level, at, purple, count = 32, spread = 0.4)
        // three stacked horizontal rings plus two vertical ones
        SpellFx.ring(level, at, Vec3(0.0, 1.0, 0.0), 0.4, purple, points = 20)
        SpellFx.ring(level, at, Vec3(0.0, 1.0, 0.0), 0.75, edge, points = 28)
        SpellFx.ring(level, at, Vec3(0.0, 1.0, 0.0), 1.05, purple, points = 36)
        SpellFx.ring(level, at, Vec3(1.0, 0.0, 0.0), 0.6, edge, points = 20)
        SpellFx.ring(level, at, Vec3(0.0, 0.0, 1.0), 0.6, edge, points = 20)
        level.m_8767_(ParticleTypes.f_123760_, at.f_82479_, at.f_82480_, at.f_82481_, 25, 0.5, 0.5, 0.5, 0.30)
        level.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_, at.f_82481_, 15, 0.4, 0.4, 0.4, 0.20)
    }
}
