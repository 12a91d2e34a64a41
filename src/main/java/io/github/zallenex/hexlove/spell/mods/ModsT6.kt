package io.github.zallenex.hexlove.spell.mods

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.ThreadMod
import io.github.zallenex.hexlove.spell.TrailStyle
import io.github.zallenex.hexlove.spell.cast.SpellFx
import io.github.zallenex.hexlove.spell.cast.SpellHoming
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellSchedule
import io.github.zallenex.hexlove.spell.mod
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

object ModsT6 {

	/** Elder guardian: a beam that inflicts mining fatigue and pulses
	 *  damage to anything along the beam every half second. */
	private val ELDER_GUARDIAN = mod("elder_guardian") {
		form    = SpellForm.BEAM
		trail   = TrailStyle.GLOW
		damage(3.0)
		duration(2.0)
		onHit { ctx ->
			val (target, caster) = ctx.target to ctx.caster
			target ?: return@onHit
			SpellImpact.effect(target, MobEffects.f_19599_, 600, 2) // Mining Fatigue III, 30s
			// Effects land on every target, but only the first hit that passes this check
			// schedules the six damage pulses.
			if (!SpellImpact.once(ctx, "elder_beam")) return@onHit
			// Pulse damage along the beam six times, half a second apart.
			val hitPoint = ctx.point
			// With 3.0 damage each pulse deals 1.2, so 7.2 over all six.
			val perTickDamage = (ctx.damage * 0.4).toFloat()
			val colour = SpellFx.colourOf(ctx.spell)
			for (i in 1..6) {
				// Pulses fire at 10, 20, ... 60 ticks. The near end follows the caster each pulse;
				// the far end stays at the hit point captured above.
				SpellSchedule.scheduleTask(ctx.level, 10 * i) { lvl ->
					if (!caster.m_6084_()) return@scheduleTask
					// The widened box only narrows the search; pointOnSegment then keeps entities
					// within 0.9 of the beam line.
					val box = AABB(caster.m_146892_(), hitPoint).m_82400_(0.5)
					val hits = lvl.m_6443_(
						LivingEntity::class.java, box
					) {
						it !== caster && it.m_6084_() && !it.isCreative2 &&
							pointOnSegment(caster.m_146892_(), hitPoint, it.m_20182_(), 0.9)
					}
					for (h in hits) {
						h.m_6469_(
							caster.m_269291_().m_269104_(caster, caster),
							perTickDamage
						)
					}
					elderBeamParticles(lvl, caster.m_146892_(), hitPoint, colour)
				}
			}
		}
	}

	/** Shulker: a slow bolt that ignores blocks, locks onto a nearby
	 *  foe and inflicts levitation and weakness on hit. */
	private val SHULKER = mod("shulker") {
		form    = SpellForm.BOLT
		trail   = TrailStyle.SMOKE
		shape   = SpellShape.ORB
		damage(5.0)
		speedMul(0.6)
		onMove { ctx ->
			val m = ctx.motile ?: return@onMove
			m.ignoresBlocks = true
			// Pick the nearest living entity once, then keep steering
			// toward that same target while it stays alive.
			val pinned = ctx.flags["shulker.target"] as Double?
			val target = if (pinned != null) {
				(ctx.level.m_6815_(pinned.toInt()) as? LivingEntity)?.takeIf { it.m_6084_() }
					?: return@onMove
			} else {
				val near = ModsT3.nearbyLiving(ctx, m.currentPos(), 32.0)
					.minByOrNull { it.m_20182_().m_82554_(m.currentPos()) }
					?: return@onMove
				ctx.setFlag("shulker.target", near.m_19879_().toDouble())
				near
			}
			SpellHoming.steer(ctx, m, target, pull = 0.8, priority = SpellHoming.PRIORITY_SHULKER)
		}
		onHit { ctx ->
			val target = ctx.target ?: return@onHit
			SpellImpact.effect(target, MobEffects.f_19620_, 200, 0) // Levitation 10s
			SpellImpact.effect(target, MobEffects.f_19613_, 300, 1) // Weakness II, 15s
		}
	}

	/** Warden: a beam that passes through blocks. Inflicts Darkness on
	 *  hit with a one-time sonic ring burst, and weakens the caster when
	 *  the spell ends. */
	private val WARDEN = mod("warden") {
		form    = SpellForm.BEAM
		trail   = TrailStyle.SMOKE
		shape   = SpellShape.ELONGATED
		damage(8.0)
		speedMul(2.5)
		widthMul(0.3)
		range(5.0)
		onCast { ctx ->
			// Sonic boom cuts through blocks.
			ctx.setFlag("touch.through_blocks")
			ctx.setFlag("aura.through_blocks")
		}
		onHit { ctx ->
			val target = ctx.target ?: return@onHit
			SpellImpact.effect(target, MobEffects.f_216964_, 200, 0) // Darkness I
			if (SpellImpact.once(ctx, "warden_boom")) {
				// Rings of particles along the caster's look direction.
				sonicRings(ctx, ctx.point)
			}
		}
		onEnd { ctx ->
			SpellImpact.effect(ctx.caster, MobEffects.f_19613_, 100, 0) // Weakness I, 5s
		}
	}

	fun all(): List<ThreadMod> = listOf(
		ELDER_GUARDIAN, SHULKER, WARDEN
	)

	// ----- helpers -----------------------------------------------------

	private fun sonicRings(ctx: SpellCtx, at: Vec3) {
		val dirNorm = ctx.caster.m_20154_()
		// Each ring sits 0.35 further along the caster's direction than the last and is wider.
		for ((i, radius) in listOf(0.5, 0.95, 1.45).withIndex()) {
			SpellFx.ring(
				ctx.level,
				at.m_82549_(dirNorm.m_82490_(i * 0.35)),
				dirNorm,
				radius, 0x2A5A6B, 16
			)
		}
		ctx.level.m_8767_(
			ConjureParticleOptions(0x8FD8E8),
			at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.3, 0.3, 0.3, 0.1
		)
	}

	private fun pointOnSegment(a: Vec3, b: Vec3, p: Vec3, radius: Double): Boolean {
		val ab = b.m_82546_(a)
		val ap = p.m_82546_(a)
		// The divisor is floored at 1e-6 so a zero-length beam can't divide by zero. Clamping t to
		// 0..1 measures points past either end from that end.
		val t = (ap.m_82526_(ab) / (ab.m_82556_().coerceAtLeast(1e-6))).coerceIn(0.0, 1.0)
		val closest = a.m_82549_(ab.m_82490_(t))
		return closest.m_82546_(p).m_82553_() <= radius
	}

	private fun elderBeamParticles(level: ServerLevel, from: Vec3, to: Vec3, colour: Int) {
		val d = to.m_82546_(from)
		// Example: a 2-block beam still gets 4 steps and a 100-block beam gets 30. The loop runs
		// 0..steps, so both ends get a particle.
		val steps = d.m_82553_().toInt().coerceIn(4, 30)
		val step = d.m_82490_(1.0 / steps)
		val mc = ConjureParticleOptions(colour)
		val hot = ConjureParticleOptions(0xE8F6FF)
		for (i in 0..steps) {
			val p = from.m_82549_(step.m_82490_(i.toDouble()))
			level.m_8767_(mc, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.06, 0.06, 0.06, 0.0)
			if (i % 3 == 0) level.m_8767_(hot, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0)
		}
	}

	// Spectators and creative-mode players are left out of beam damage.
	private val LivingEntity.isCreative2: Boolean
		get() = this is Player && (this.m_5833_() || this.m_150110_().f_35934_)
}
