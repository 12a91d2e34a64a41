/*
 * Defines six spell modifiers through the mod builder, each setting a form, trail and stat tweaks
 * and attaching hooks that run on cast, move, hit or end. Allay keeps the one shared state across
 * casts: a per-caster map of the last tick it fired, used as a 20-tick cooldown. Chimera
 * randomises its stats and colours, then may borrow a mod from the lower tiers. It stores that
 * pick's index in the context flags so its later hooks forward to the same mod. The private
 * helpers handle colour shifting, sniffer block damage and axolotl crit particles.
 */
package io.github.zallenex.hexlove.spell.mods

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.ThreadMod
import io.github.zallenex.hexlove.spell.TrailStyle
import io.github.zallenex.hexlove.spell.cast.BlockDamageAccumulator
import io.github.zallenex.hexlove.spell.cast.SpellFx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellNeutral
import io.github.zallenex.hexlove.spell.cast.SpellSchedule
import io.github.zallenex.hexlove.spell.cast.SpellStun
import io.github.zallenex.hexlove.spell.mod
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.phys.Vec3
import java.util.WeakHashMap

object ModsT5 {
    private val ALLAY = mod("allay") {
        form = SpellForm.AURA; trail = TrailStyle.GLOW; shape = SpellShape.WISP; damage(1.0)
        onCast { ctx ->
            val now = ctx.level.gameTime
            // With no record the last tick is -100, so any game time of 0 or more passes the
            // check. An early return does not update the map, so the cooldown runs from the last
            // cast that went through.
            val last = allayFiredAt[ctx.caster] ?: -100L
            if (now - last < 20L) return@onCast
            allayFiredAt[ctx.caster] = now
            // There is a 1 in 10 chance that this cast costs nothing, and then a follow-up cast is
            // scheduled with a delay of 6.
            if (ctx.level.random.nextInt(10) == 0) ctx.stats.cost = 0
            SpellSchedule.scheduleCastFromCtx(ctx, 6)
        }
    }
    /**
     * Keyed weakly by player, so an entry can drop once nothing else holds that player object.
     */
    internal val allayFiredAt = WeakHashMap<ServerPlayer, Long>()

    private val SNIFFER = mod("sniffer") {
        form = SpellForm.TOUCH; trail = TrailStyle.DUST; damage(2.0); range(2.0); widthMul(1.2)
        onCast { ctx -> ctx.setFlag("sniff") }
        // Hit and end share one handler, and the per-position key in snifferHit keeps both from
        // damaging the same block twice.
        onHit { ctx -> snifferHit(ctx) }
        onEnd { ctx -> snifferHit(ctx) }
    }

    private val AXOLOTL = mod("axolotl") {
        form = SpellForm.RAIN; trail = TrailStyle.DROPLET; damage(2.0)
        onHit { ctx ->
            if (ctx.level.random.nextInt(20) == 0) {
                ctx.damage *= 10.0
                ctx.caster.heal(1f)
                axolotlCrit(ctx)
            }
        }
        // Grants Regeneration (duration 100, amplifier 0) only if the spell ended without ever
        // hitting.
        onEnd { ctx -> if (!ctx.everHit) SpellImpact.effect(ctx.caster, MobEffects.REGENERATION, 100, 0) }
    }

    private val WANDERING_TRADER = mod("wandering_trader") {
        form = SpellForm.TOUCH; trail = TrailStyle.SPARK; damage(2.0)
        onHit { ctx ->
            val t = ctx.target ?: return@onHit
            SpellNeutral.apply(t, 100)
            ctx.level.let { lvl ->
                SpellFx.ring(lvl, t.position().add(0.0, t.bbHeight * 0.55, 0.0),
                    Vec3(0.0, 1.0, 0.0), 0.8, 0xE8E0C0, 14)
            }
        }
    }

    private val PIGLIN_BRUTE = mod("piglin_brute") {
        form = SpellForm.TOUCH; trail = TrailStyle.SPARK; shape = SpellShape.HEAVY
        damage(6.0); speedMul(0.5); widthMul(1.3); knockback(5.0)
        onHit { ctx -> ctx.target?.let { SpellStun.apply(it, 60) } }
    }

    private val CHIMERA = mod("chimera") {
        form = SpellForm.TOUCH; trail = TrailStyle.SPARK; damage(2.0)
        onCast { ctx ->
            val rnd = ctx.level.random
            // Each factor falls in [0.9, 1.1) and is rolled separately for potency, speed and
            // width.
            fun jitter() = 0.9 + rnd.nextDouble() * 0.2
            ctx.stats.potency *= jitter(); ctx.stats.speed *= jitter(); ctx.stats.width *= jitter()
            val base = SpellFx.coreColourOf(ctx.spell)
            ctx.setFlag("colour.core", shift(base, rnd.nextDouble()))
            ctx.setFlag("colour.shell", shift(SpellFx.colourOf(ctx.spell), rnd.nextDouble()))
            // The colour flags are already set, so a positive donor rank keeps them but skips the
            // borrowed mod.
            if (ctx.donorRank > 0) return@onCast
            if (chaosPool.isEmpty()) return@onCast
            // Borrow a random lower-tier mod; the later hooks reuse the same pick
            val i = rnd.nextInt(chaosPool.size)
            ctx.flags[CHAOS_PICK_FLAG] = i.toDouble()
            chaosPool[i].onCast(ctx)
            SpellFx.burst(ctx.level, ctx.caster.position().add(0.0, ctx.caster.eyeHeight * 0.6, 0.0), 0xF0C48F, 6, 0.2)
        }
        onMove { ctx -> chaosPick(ctx)?.onMove?.invoke(ctx) }
        onHit  { ctx -> chaosPick(ctx)?.onHit?.invoke(ctx) }
        onEnd  { ctx -> chaosPick(ctx)?.onEnd?.invoke(ctx) }
    }

    fun all(): List<ThreadMod> = listOf(ALLAY, SNIFFER, AXOLOTL, WANDERING_TRADER, PIGLIN_BRUTE, CHIMERA)

    // Scales each colour channel by a factor in [0.7, 1.3) derived from the roll
    private fun shift(colour: Int, roll: Double): Int {
        fun ch(shiftBits: Int, salt: Double): Int {
            val v = (colour shr shiftBits) and 0xFF
            // Example with roll 0.5: red k = 1.0, green k = 0.7 + 0.87 * 0.6 ≈ 1.222, blue k = 0.7
            // + 0.21 * 0.6 = 0.826, so a green of 200 becomes 244. The clamp matters because k can
            // reach 1.3.
            val k = 0.7 + (roll + salt) % 1.0 * 0.6
            return (v * k).toInt().coerceIn(0, 255)
        }
        return (ch(16, 0.0) shl 16) or (ch(8, 0.37) shl 8) or ch(0, 0.71)
    }

    private fun snifferHit(ctx: SpellCtx) {
        val level = ctx.level as? ServerLevel ?: return
        // The block comes from the hit block first, then the block below the target, then the
        // block containing the context point.
        val pos = ctx.hitBlock ?: (ctx.target?.blockPosition()?.below()
            ?: BlockPos.containing(ctx.point))
        if (!SpellImpact.once(ctx, "sniff@" + pos.x + ":" + pos.y + ":" + pos.z)) return
        BlockDamageAccumulator.hit(level, pos)
    }


    /**
     * Lazy, so the lower-tier lists are only built when Chimera first needs them.
     */
    private val chaosPool: List<ThreadMod> by lazy {
        ModsT1.all() + ModsT2.all() + ModsT3.all() + ModsT4.all()
    }

    private const val CHAOS_PICK_FLAG: String = "chimera.picked"

    /**
     * A missing flag or an index outside the pool yields null, so the forwarding hooks do nothing.
     */
    private fun chaosPick(ctx: SpellCtx): ThreadMod? =
        (ctx.flags[CHAOS_PICK_FLAG])?.toInt()?.let { chaosPool.getOrNull(it) }


    internal fun axolotlCrit(ctx: SpellCtx) {
        val t = ctx.target ?: return
        val c = t.position().add(0.0, t.bbHeight * 0.8, 0.0)
        val pink = ConjureParticleOptions(0xEDA3B5)
        // Sends 18 pink particles at 80% of the target's height, then three rings, then two hearts
        // above the caster.
        ctx.level.sendParticles(pink, c.x, c.y, c.z, 18, 0.35, 0.35, 0.35, 0.08)
        for (r in listOf(0.4, 0.75, 1.1)) SpellFx.ring(ctx.level, c, Vec3(0.0, 1.0, 0.0), r, 0xFFC8DA, 12)
        ctx.level.sendParticles(ParticleTypes.HEART,
            ctx.caster.x, ctx.caster.y + 1.8, ctx.caster.z, 2, 0.2, 0.1, 0.2, 0.0)
    }
}
