/*
 * Holds the second-tier thread mods, each built by mod(...) from a name and a spec object, and the
 * tuning constants and helper functions used to run them in play. all() hands the nineteen mods
 * out in a fixed order. The cat helpers form a scheduled chain: each landing rewrites the shared
 * SpellCtx, fires the other mods' hit hooks, deals damage, then schedules the next hop with less
 * damage. Wolf state is kept as string flags, either on the SpellCtx for RAIN, BEAM and AURA or on
 * the motile's flag map for BOLT and TOUCH. Horse boosts are recomputed from base values saved in
 * ctx flags, so repeated calls set values instead of stacking them.
 */
package io.github.zallenex.hexlove.spell.mods

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.entity.spell.AbstractSpellEntity
import io.github.zallenex.hexlove.entity.spell.SpellCatBounceEntity
import io.github.zallenex.hexlove.entity.spell.SpellParasiteEntity
import io.github.zallenex.hexlove.networking.MerchantDiscountSync
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.spell.Motile
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.ThreadMod
import io.github.zallenex.hexlove.spell.mod
import io.github.zallenex.hexlove.spell.cast.CasterMemory
import io.github.zallenex.hexlove.spell.cast.MerchantDiscount
import io.github.zallenex.hexlove.spell.cast.RiderSpeed
import io.github.zallenex.hexlove.spell.cast.SpellFrighten
import io.github.zallenex.hexlove.spell.cast.SpellFx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellSchedule
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.monster.Creeper
import net.minecraft.world.entity.monster.Enemy
import net.minecraft.world.entity.monster.Phantom
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Second-tier thread mods: villager, cat, wolf, horse, donkey, rabbit, bat,
 * squid, cod, salmon, husk, drowned, cave spider, slime, enderman, silverfish,
 * phantom, endermite and zombie villager.
 */
object ModsT2 {

    // --- villager (merchant discount) ---------------------------------

    private val VILLAGER = mod("villager", VillagerModSpec)

    private const val VILLAGER_MISS_PENALTY = 4
    private const val VILLAGER_AOE_CAP = 4

    /**
     * Reads the caster's current discount stack count from MerchantDiscount and passes it to
     * MerchantDiscountSync, so the synced value matches the count at the moment of the call.
     */
    internal fun syncMerchantStacks(caster: ServerPlayer) {
        MerchantDiscountSync.sync(caster, MerchantDiscount.stacks(caster))
    }

    // --- cat (bounce chain) -------------------------------------------

    private val CAT = mod("cat", ModsT2CatSpec)

    /**
     * Each hop keeps 1 - 0.429 = 0.571 of the last hop's damage, so 10.0 becomes 5.71, then 3.26,
     * then 1.86.
     */
    private const val CAT_BOUNCE_FRACTION = 0.429
    private const val CAT_BOUNCE_COUNT = 4
    private const val CAT_HOP_RADIUS = 4.0
    private const val CAT_ARC_DELAY_TICKS = 10
    private const val CAT_JUMP_DELAY_TICKS = 14
    private const val CAT_JUMP_HEIGHT = 0.5
    private const val CREEPER_SCARE_TICKS = 100
    private const val PHANTOM_SCARE_TICKS = 100

    /**
     * Only creepers and phantoms are frightened, both for 100 ticks; any other victim falls
     * through the when unchanged.
     */
    internal fun catScareIfNeeded(ctx: SpellCtx, victim: LivingEntity) {
        when (victim) {
            is Creeper -> SpellFrighten.apply(victim, ctx.caster, CREEPER_SCARE_TICKS)
            is Phantom -> SpellFrighten.apply(victim, ctx.caster, PHANTOM_SCARE_TICKS)
        }
    }

    /**
     * The chain stops when no hops remain or the current entity is no longer alive. With a living
     * neighbour in range the projectile arcs to it over 10 ticks and the hit lands there; with
     * none it hops in place over 14 ticks and strikes the same entity again. Each scheduled
     * landing recurses with remaining - 1, so a chain started with remaining = 3 lands at most
     * three hits.
     */
    internal fun scheduleCatBounce(ctx: SpellCtx, current: LivingEntity, perHit: Double, remaining: Int) {
        if (remaining <= 0 || !current.m_6084_()) return
        val next = findNearestOtherLiving(ctx, current, CAT_HOP_RADIUS)
        val land: LivingEntity
        val delay: Int
        if (next != null) {
            spawnCatBounceProjectile(ctx, current, next, CAT_ARC_DELAY_TICKS)
            land = next
            delay = CAT_ARC_DELAY_TICKS
        } else {
            spawnCatJumpProjectile(ctx, current, CAT_JUMP_DELAY_TICKS)
            land = current
            delay = CAT_JUMP_DELAY_TICKS
        }
        // Land after the projectile's flight, then bounce on with the rest.
        SpellSchedule.scheduleTask(ctx.level, delay) {
            // The landing entity's liveness is not checked here; the next scheduleCatBounce call
            // checks it before hopping on.
            catBounceHit(ctx, land, perHit)
            spawnCatImpactBurst(ctx, land)
            scheduleCatBounce(ctx, land, perHit * (1.0 - CAT_BOUNCE_FRACTION), remaining - 1)
        }
    }

    /**
     * Writes target, point, damage and everHit onto the one SpellCtx that the whole chain shares,
     * and clears motile, so every hook fired below, and every later hop, sees this landing's
     * values. The point is the victim's mid-height.
     */
    internal fun catBounceHit(ctx: SpellCtx, victim: LivingEntity, damage: Double) {
        ctx.target = victim
        ctx.point = victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.5, 0.0)
        ctx.damage = damage
        ctx.motile = null
        ctx.everHit = true
        // Run the other hooks on the bounce, but never CAT again.
        ctx.spell.fireHooks(ctx) { other -> if (other !== CAT) other.onHit(ctx) }
        // Reads ctx.damage rather than the damage parameter, so any change a fired hook made to
        // the damage is what gets dealt.
        SpellImpact.hurt(ctx, victim, ctx.damage)
        catScareIfNeeded(ctx, victim)
    }

    /**
     * Both bursts are centred at 90% of the victim's height: one particle of the vanilla type plus
     * four conjure particles.
     */
    internal fun spawnCatImpactBurst(ctx: SpellCtx, victim: LivingEntity) {
        val point = victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.9, 0.0)
        ctx.level.m_8767_(
            ParticleTypes.f_123750_,
            point.f_82479_,
            point.f_82480_,
            point.f_82481_,
            1,
            0.1,
            0.05,
            0.1,
            0.0,
        )
        ctx.level.m_8767_(
            ConjureParticleOptions(16233680),
            point.f_82479_,
            point.f_82480_,
            point.f_82481_,
            4,
            0.12,
            0.06,
            0.12,
            0.0,
        )
    }

    /**
     * Both ends sit at 90% of each entity's height, and the arc's peak grows with distance: a
     * 5-block hop gives 0.6 + 5 × 0.08 = 1.0.
     */
    private fun spawnCatBounceProjectile(ctx: SpellCtx, from: LivingEntity, to: LivingEntity, duration: Int) {
        val start = from.m_20182_().m_82520_(0.0, from.m_20206_() * 0.9, 0.0)
        val end = to.m_20182_().m_82520_(0.0, to.m_20206_() * 0.9, 0.0)
        val peak = 0.6 + start.m_82554_(end) * 0.08
        spawnCatBounceEntity(ctx, start, end, peak, duration)
    }

    /**
     * Start and end are the same point just above the head (1.05 × height), so the flight is a
     * straight rise and fall with a peak of 0.5 + 0.5 = 1.0.
     */
    private fun spawnCatJumpProjectile(ctx: SpellCtx, target: LivingEntity, duration: Int) {
        val head = target.m_20182_().m_82520_(0.0, target.m_20206_() * 1.05, 0.0)
        spawnCatBounceEntity(ctx, head, head, CAT_JUMP_HEIGHT + 0.5, duration)
    }

    @Suppress("UNCHECKED_CAST")
    private fun spawnCatBounceEntity(ctx: SpellCtx, start: Vec3, end: Vec3, peakHeight: Double, duration: Int) {
        // The registry value is cast to the concrete entity type so the SpellCatBounceEntity
        // constructor can take it.
        val type = HexloveEntities.SPELL_CAT_BOUNCE.value as EntityType<SpellCatBounceEntity>
        val ball = SpellCatBounceEntity(type, ctx.level)
        // Owner and flight path are set before the entity is added to the level.
        ball.owner = ctx.caster
        ball.initFlight(start, end, peakHeight, duration)
        ctx.level.m_7967_(ball)
    }

    /**
     * The box has side 2 × radius, and the squared-distance test then trims it to a sphere. The
     * current entity, the caster, dead entities and entities allied to the caster are skipped.
     * Returns the closest survivor, or null when there is none.
     */
    private fun findNearestOtherLiving(ctx: SpellCtx, current: LivingEntity, radius: Double): LivingEntity? {
        val here = current.m_20182_()
        val box = AABB.m_165882_(here, radius * 2, radius * 2, radius * 2)
        return ctx.level.m_6443_(LivingEntity::class.java, box) { other: LivingEntity? ->
            other != null &&
                other !== current &&
                other !== ctx.caster &&
                other.m_6084_() &&
                !other.m_7307_(ctx.caster) &&
                other.m_20182_().m_82557_(here) <= radius * radius
        }.minByOrNull { it.m_20182_().m_82557_(here) }
    }

    // --- wolf (charge claim) ------------------------------------------

    private val WOLF = mod("wolf", WolfModSpec)

    private const val MARK_STRIKE_BONUS = 3.0

    /**
     * The cast keys are set on the SpellCtx for per-cast forms; the body keys and the setter key
     * live in a motile's own flag map.
     */
    private const val WOLF_CAST_CLAIM = "wolf.cast.claim"
    private const val WOLF_CAST_RELEASED = "wolf.cast.released"
    private const val WOLF_BODY_CLAIM = "wolf.claim"
    private const val WOLF_BODY_RELEASED = "wolf.released"
    private const val WOLF_SETTER = "wolf.setter"

    /** Marks the motile as the setter; per-cast forms keep no such mark. */
    internal fun markSetter(ctx: SpellCtx) {
        // Per-cast forms keep no setter mark, so for them wolfIsSetter never blocks a claim.
        if (wolfPerCast(ctx)) return
        ctx.motile?.flags?.put(WOLF_SETTER, 1.0)
    }

    private fun wolfIsSetter(motile: Motile?): Boolean =
        motile != null && motile.flags.containsKey(WOLF_SETTER)

    /**
     * Used as an expression, this when must cover every SpellForm, so adding a form will not
     * compile until it is sorted into one branch or the other.
     */
    internal fun wolfPerCast(ctx: SpellCtx): Boolean = when (ctx.spell.form) {
        SpellForm.RAIN, SpellForm.BEAM, SpellForm.AURA -> true
        SpellForm.BOLT, SpellForm.TOUCH -> false
    }

    /**
     * A per-cast form checks the claim flag on the context; any other form needs a non-null motile
     * that carries the body claim, and a null motile gives false.
     */
    internal fun wolfHolds(ctx: SpellCtx, motile: Motile?): Boolean =
        if (wolfPerCast(ctx)) ctx.flag(WOLF_CAST_CLAIM)
        else motile != null && motile.flags.containsKey(WOLF_BODY_CLAIM)

    /** Claim the caster's charge under whichever arming scope applies. */
    internal fun wolfTryClaim(ctx: SpellCtx, motile: Motile): Boolean {
        // A body marked as the setter never claims the charge it set.
        if (wolfIsSetter(motile)) return false
        // A null result from CasterMemory.claimCharge means nothing was claimed, and no flag is
        // written.
        if (CasterMemory.claimCharge(ctx.caster) == null) return false
        if (wolfPerCast(ctx)) ctx.setFlag(WOLF_CAST_CLAIM)
        else motile.flags[WOLF_BODY_CLAIM] = 1.0
        return true
    }

    /** One-shot charge release from a claiming body. */
    internal fun wolfRelease(ctx: SpellCtx, motile: Motile, struck: Boolean) {
        // Releases only for a body holding a body claim, and only once: the released flag is set
        // before calling CasterMemory, so a second call returns early. A claim stored on the
        // context is not released by this method.
        if (!motile.flags.containsKey(WOLF_BODY_CLAIM)) return
        if (motile.flags.containsKey(WOLF_BODY_RELEASED)) return
        motile.flags[WOLF_BODY_RELEASED] = 1.0
        CasterMemory.releaseCharge(ctx.caster, struck)
    }

    // --- horse (riding speed) -----------------------------------------

    private val HORSE = mod("horse", HorseModSpec)

    /**
     * The base values are saved in ctx flags so horseApply can scale from them each time instead
     * of from already-boosted stats; HORSE_CUED makes the gale cue a one-off.
     */
    private const val HORSE_BASE_POTENCY = "horse.base.potency"
    private const val HORSE_BASE_SPEED = "horse.base.speed"
    private const val HORSE_BASE_KNOCKBACK = "horse.base.knockback"
    private const val HORSE_BASE_CORE = "horse.base.core"
    private const val HORSE_BASE_SHELL = "horse.base.shell"
    private const val HORSE_KICKED = "horse.kicked"
    private const val HORSE_CUED = "horse.cued"

    private const val HORSE_WALK_SPEED = 0.22
    private const val HORSE_SPRINT_SPEED = 0.28
    private const val HORSE_TOP_SPEED = 0.9
    private const val HORSE_SPRINT_MUL = 1.3
    private const val HORSE_MAX_MUL = 2.5
    private const val HORSE_CHARGE_THRESHOLD = 1.25
    private const val HORSE_SPEED_SHARE = 0.55
    private const val HORSE_DROP_SPEED_SHARE = 0.35
    private const val HORSE_RAIN_TILT = 0.45
    private const val HORSE_KNOCKBACK_SHARE = 1.0

    private const val HORSE_DUST = 9132604
    private const val HORSE_GALE = 4251856
    private const val HORSE_WHITE = 15794175

    /**
     * Splits SpellForm exactly as wolfPerCast does: RAIN, BEAM and AURA give true, BOLT and TOUCH
     * false.
     */
    internal fun horseLive(ctx: SpellCtx): Boolean = when (ctx.spell.form) {
        SpellForm.RAIN, SpellForm.BEAM, SpellForm.AURA -> true
        SpellForm.BOLT, SpellForm.TOUCH -> false
    }

    /**
     * The horse's multiplier: 1.0 up to a walk (0.22 b/t), rising to 1.3x at a
     * sprint (0.28 b/t), then climbing to the 2.5x cap at 0.9 b/t.
     */
    internal fun horseMultiplier(ctx: SpellCtx): Double {
        // A frozen speed stored in the ctx flags takes precedence over the rider's live horizontal
        // speed. Worked values: 0.25 b/t gives 1.0 + 0.3 × 0.5 = 1.15; 0.59 b/t gives 1.3 + 1.2 ×
        // 0.5 = 1.9; anything above 0.9 is held at 2.5 by coerceAtMost.
        val speed = (ctx.flags["horse.frozen_speed"] as Double?) ?: RiderSpeed.horizontal(ctx.caster)
        return when {
            speed <= HORSE_WALK_SPEED -> 1.0
            speed <= HORSE_SPRINT_SPEED -> {
                val over = (speed - HORSE_WALK_SPEED) / (HORSE_SPRINT_SPEED - HORSE_WALK_SPEED)
                1.0 + (HORSE_SPRINT_MUL - 1.0) * over
            }
            else -> {
                val over = ((speed - HORSE_SPRINT_SPEED) / (HORSE_TOP_SPEED - HORSE_SPRINT_SPEED)).coerceAtMost(1.0)
                HORSE_SPRINT_MUL + (HORSE_MAX_MUL - HORSE_SPRINT_MUL) * over
            }
        }
    }

    /** Signature sound exactly once, when the boost reaches a charge. */
    internal fun horseGaleCue(ctx: SpellCtx) {
        // The 1.25 threshold is reached at about 0.27 b/t, since 0.22 + 0.06 × (0.25 / 0.3) =
        // 0.27.
        if (horseMultiplier(ctx) < HORSE_CHARGE_THRESHOLD) return
        if (ctx.flag(HORSE_CUED)) return
        // The flag is set before the sound plays, so later calls on the same context stay silent
        // even while the speed stays high.
        ctx.setFlag(HORSE_CUED)
        val at = ctx.caster.m_20182_()
        ctx.level.m_6263_(
            null,
            at.f_82479_,
            at.f_82480_,
            at.f_82481_,
            HexloveSounds.SPELL_HOOK_HORSE_GALE.value,
            SoundSource.PLAYERS,
            0.85f,
            1.0f,
        )
    }

    /** Boost potency/speed/knockback/colour from the multiplier. */
    internal fun horseApply(ctx: SpellCtx) {
        // gain runs from 0 to 1.5 and t normalises it to 0–1. At a 1.9 multiplier, gain is 0.9 and
        // t is 0.6: potency becomes base × 1.9, speed becomes base × 1.495, and knockback becomes
        // base + 0.9. A stat whose base flag is missing is left alone.
        val gain = horseMultiplier(ctx) - 1.0
        val t = gain / (HORSE_MAX_MUL - 1.0)
        (ctx.flags[HORSE_BASE_POTENCY] as Double?)?.let { base ->
            ctx.stats.potency = base * (1.0 + gain)
        }
        (ctx.flags[HORSE_BASE_SPEED] as Double?)?.let { base ->
            ctx.stats.speed = base * (1.0 + gain * HORSE_SPEED_SHARE)
        }
        (ctx.flags[HORSE_BASE_KNOCKBACK] as Double?)?.let { base ->
            ctx.stats.knockback = base + gain * HORSE_KNOCKBACK_SHARE
        }
        // If either base colour is missing, the method returns here; the stat boosts above have
        // already been applied.
        val baseCore = (ctx.flags[HORSE_BASE_CORE] as Double?)?.toInt() ?: return
        val baseShell = (ctx.flags[HORSE_BASE_SHELL] as Double?)?.toInt() ?: return
        val core = horseTint(baseCore, t)
        val shell = horseTint(baseShell, t)
        // The colours are stored as Doubles because the flag map holds Doubles; the
        // AbstractSpellEntity recolour call takes the Int values directly.
        ctx.flags["colour.core"] = core.toDouble()
        ctx.flags["colour.shell"] = shell.toDouble()
        (ctx.motile as? AbstractSpellEntity)?.recolour(core, shell)
    }

    /**
     * Dust → gale → white as the wind builds, blended from the spell's own
     * colour near a standstill.
     */
    private fun horseTint(base: Int, t: Double): Int {
        // Below k = 0.12 the result blends from the spell's own colour toward dust (k = 0.06 is
        // halfway). From there up to 0.55 the wind runs dust to gale, and above 0.55 it runs gale
        // to white.
        val k = t.coerceIn(0.0, 1.0)
        val wind = when {
            k <= 0.55 -> mixRgb(HORSE_DUST, HORSE_GALE, k / 0.55)
            else -> mixRgb(HORSE_GALE, HORSE_WHITE, (k - 0.55) / 0.45)
        }
        return if (k < 0.12) mixRgb(base, HORSE_DUST, k / 0.12) else wind
    }

    /**
     * Blends each 8-bit RGB channel linearly and rebuilds only the low 24 bits, so any alpha byte
     * is dropped. The blend truncates: channels 100 and 200 at 0.25 give 125.
     */
    private fun mixRgb(from: Int, to: Int, k: Double): Int {
        val f = k.coerceIn(0.0, 1.0)
        fun ch(shift: Int): Int {
            val a = (from shr shift) and 0xFF
            val b = (to shr shift) and 0xFF
            return (a + (b - a) * f).toInt().coerceIn(0, 255)
        }
        return (ch(16) shl 16) or (ch(8) shl 8) or ch(0)
    }

    // --- donkey -------------------------------------------------------

    private val DONKEY = mod("donkey", ModsT2DonkeySpec)

    /**
     * Twelve conjure particles, spread wide and low, are emitted at 20% of the target's height.
     */
    internal fun donkeyDust(ctx: SpellCtx, target: LivingEntity) {
        // Kick up dust at the hoof line.
        val at = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.2, 0.0)
        ctx.level.m_8767_(
            ConjureParticleOptions(0x7A5A3A),
            at.f_82479_,
            at.f_82480_,
            at.f_82481_,
            12,
            0.35,
            0.15,
            0.35,
            0.02,
        )
    }

    // --- rabbit -------------------------------------------------------

    private val RABBIT = mod("rabbit", RabbitSpec)

    private const val RABBIT_GROUND_BOUNCES = 3.0
    internal val RABBIT_GRAVITY = 0.06

    // --- bat ----------------------------------------------------------

    private val BAT = mod("bat", ModsT2BatSpec)

    private const val BAT_RADIUS = 2.0
    /**
     * Each struck entity is recorded as a flag key made of this prefix followed by the entity id
     * written as a Double.
     */
    private const val BAT_STRUCK_FLAG = "bat.struck."

    /** Live view of the entity ids already struck by this motile. */
    internal fun batAlreadyStruck(motile: Motile): Set<Double> = object : AbstractSet<Double>() {
        private fun ids(): List<Double> = motile.flags.keys
            .filter { it.startsWith(BAT_STRUCK_FLAG) }
            .map { it.substring(BAT_STRUCK_FLAG.length).toDouble() }

        override val size: Int
            get() = ids().size

        override fun iterator(): Iterator<Double> = ids().iterator()
    }

    /**
     * Ids are compared as Doubles to match batAlreadyStruck. The caster is left out both by the
     * entity query's except argument and by the explicit check.
     */
    internal fun nearestLivingExcept(
        ctx: SpellCtx,
        at: Vec3,
        radius: Double,
        exclude: Set<Double>,
    ): LivingEntity? {
        val box = AABB.m_165882_(at, radius * 2, radius * 2, radius * 2)
        var best: LivingEntity? = null
        // Starting at radius² with a strict < test means an entity exactly on the radius is never
        // chosen.
        var bestSq = radius * radius
        for (e in ctx.level.m_6249_(ctx.caster, box) { entity ->
            entity is LivingEntity && entity.m_6084_()
        }) {
            if (e !== ctx.caster && !exclude.contains(e.m_19879_().toDouble())) {
                val d = e.m_20182_().m_82557_(at)
                if (d < bestSq) { bestSq = d; best = e as LivingEntity }
            }
        }
        return best
    }

    // --- squid --------------------------------------------------------

    private val SQUID = mod("squid", SquidModSpec)

    // --- cod ----------------------------------------------------------

    private val COD = mod("cod", ModsT2CodSpec)

    private const val COD_BEAM_AMPLITUDE = 0.65

    // --- salmon -------------------------------------------------------

    private val SALMON = mod("salmon", SalmonSpec)

    // --- husk ---------------------------------------------------------

    private val HUSK = mod("husk", HuskModSpec)

    private const val HUSK_DESICCATION_TICKS = 120

    const val HUSK_FEAST_HUNGER_MIN: Int = 1
    const val HUSK_FEAST_HUNGER_MAX: Int = 4
    const val FEAST_SATURATION_MOD: Float = 0.6f

    // --- drowned ------------------------------------------------------

    private val DROWNED = mod("drowned", DrownedModSpec)

    // --- cave spider --------------------------------------------------

    private val CAVE_SPIDER = mod("cave_spider", ModsT2CaveSpiderSpec)

    // --- slime --------------------------------------------------------

    private val SLIME = mod("slime", SlimeSpec)

    // --- enderman -----------------------------------------------------

    private val ENDERMAN = mod("enderman", EndermanModSpec)

    // --- silverfish ---------------------------------------------------

    private val SILVERFISH = mod("silverfish", SilverfishSpec)

    // --- phantom ------------------------------------------------------

    private val PHANTOM = mod("phantom", PhantomSpec)

    // --- endermite ----------------------------------------------------

    private val ENDERMITE = mod("endermite", EndermiteModSpec)

    private const val ENDERMITE_MARK_TICKS = 80

    // --- zombie villager ----------------------------------------------

    private val ZOMBIE_VILLAGER = mod("zombie_villager", ZombieVillagerModSpec)

    private const val WAVE_FREQ = 1.55

    // --- shared helpers -----------------------------------------------

    /** Refreshes a parasite already sitting on the target's head, or attaches a new one. */
    @Suppress("UNCHECKED_CAST")
    internal fun attachParasiteEntity(ctx: SpellCtx, target: LivingEntity, ticks: Int) {
        // An existing parasite counts only if it sits within 0.5 blocks (squared distance 0.25) of
        // the top of the target's head, within a 4-block box around the target's position.
        // Refreshing it keeps two parasites from stacking on one head.
        val level = ctx.level
        val box = AABB.m_165882_(target.m_20182_(), 4.0, 4.0, 4.0)
        val existing = level.m_45976_(SpellParasiteEntity::class.java, box).firstOrNull { p ->
            val head = target.m_20182_().m_82520_(0.0, target.m_20206_().toDouble(), 0.0)
            p.m_20182_().m_82557_(head) < 0.25
        }
        if (existing != null) {
            existing.refresh(ticks)
            return
        }
        val type = HexloveEntities.SPELL_PARASITE.value as EntityType<SpellParasiteEntity>
        val parasite = SpellParasiteEntity(type, level)
        parasite.attach(target, ticks)
        level.m_7967_(parasite)
    }

    /**
     * The list is rebuilt on each call, in the same order as the declarations above.
     */
    fun all(): List<ThreadMod> = listOf(
        VILLAGER,
        CAT,
        WOLF,
        HORSE,
        DONKEY,
        RABBIT,
        BAT,
        SQUID,
        COD,
        SALMON,
        HUSK,
        DROWNED,
        CAVE_SPIDER,
        SLIME,
        ENDERMAN,
        SILVERFISH,
        PHANTOM,
        ENDERMITE,
        ZOMBIE_VILLAGER,
    )

    /**
     * Uses true distance with an inclusive radius, and does not exclude entities allied to the
     * caster, unlike findNearestOtherLiving.
     */
    private fun nearestLiving(ctx: SpellCtx, from: Vec3, radius: Double): LivingEntity? {
        val box = AABB.m_165882_(from, radius * 2, radius * 2, radius * 2)
        return ctx.level.m_6443_(LivingEntity::class.java, box) { other ->
            other !== ctx.caster &&
                other.m_6084_() &&
                other.m_20182_().m_82554_(from) <= radius
        }.minByOrNull { it.m_20182_().m_82554_(from) }
    }

    /** Up to [limit] hostiles around [from], nearest first. */
    internal fun nearbyHostiles(
        ctx: SpellCtx,
        from: Vec3,
        radius: Double,
        limit: Int,
        exclude: LivingEntity?,
    ): List<LivingEntity> {
        // Only entities implementing Enemy pass, apart from the caster and exclude, which may be
        // null. The result is sorted by squared distance and then cut to limit, so a limit of 0
        // returns an empty list.
        val box = AABB.m_165882_(from, radius * 2, radius * 2, radius * 2)
        return ctx.level.m_6443_(LivingEntity::class.java, box) { other ->
            other !== exclude &&
                other !== ctx.caster &&
                other.m_6084_() &&
                other is Enemy &&
                other.m_20182_().m_82554_(from) <= radius
        }.sortedBy { it.m_20182_().m_82557_(from) }.take(limit)
    }

    internal fun markStrikeFx(ctx: SpellCtx, target: LivingEntity) {
        // The effect is centred at 70% of the target's height: a SpellFx ring given an upward axis
        // vector, plus eight conjure particles.
        val at = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.7, 0.0)
        SpellFx.ring(ctx.level, at, Vec3(0.0, 1.0, 0.0), 0.75, 15216688, 12)
        ctx.level.m_8767_(
            ConjureParticleOptions(16738896),
            at.f_82479_,
            at.f_82480_,
            at.f_82481_,
            8,
            0.2,
            0.25,
            0.2,
            0.05,
        )
    }

    /** A line of sparks from [from] to [to], both ends included. */
    internal fun silverStreak(ctx: SpellCtx, from: Vec3, to: Vec3) {
        // Eight steps give nine sparks, i = 0 through 8, so both ends get one. When from equals
        // to, all nine fall on the same point.
        val steps = 8
        val step = to.m_82546_(from).m_82490_(1.0 / steps)
        val spark = ConjureParticleOptions(13159377)
        for (i in 0..steps) {
            val p = from.m_82549_(step.m_82490_(i.toDouble()))
            ctx.level.m_8767_(
                spark,
                p.f_82479_,
                p.f_82480_,
                p.f_82481_,
                1,
                0.02,
                0.02,
                0.02,
                0.0,
            )
        }
    }

    /**
     * Two bursts at the given point: eighteen conjure particles plus twelve of the vanilla type,
     * with a larger vertical spread and speed.
     */
    internal fun enderPortal(ctx: SpellCtx, x: Double, y: Double, z: Double) {
        ctx.level.m_8767_(ConjureParticleOptions(10177755), x, y, z, 18, 0.35, 0.35, 0.35, 0.12)
        ctx.level.m_8767_(ParticleTypes.f_123760_, x, y, z, 12, 0.3, 0.5, 0.3, 0.3)
    }
}
