package io.github.zallenex.hexlove.spell.cast

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.LivingEntity
import java.util.WeakHashMap

/**
 * Shell — the caster holds charges; a hit whose direct entity differs from its
 * causing entity is absorbed, plays a crack effect, and consumes one charge.
 * Charges also expire at [Shell.expiresAt]. Damage without a direct entity, and
 * hits dealt directly by the causing entity, are not absorbed.
 *
 * In-memory only.
 */
object SpellShell {

    /**
     * expiresAt is a gameTime in ticks; the shell is spent at that tick, not after it.
     */
    class Shell(var charges: Int, var expiresAt: Long)

    /** Weak keys so discarded player objects don't keep their Shell entry alive. */
    private val shells = WeakHashMap<ServerPlayer, Shell>()

    fun grant(caster: ServerPlayer, ticks: Int) {
        val until = caster.level().gameTime + ticks
        val existing = shells[caster]
        /**
         * Grants stack charges, and expiry only moves later. With expiresAt 1200, a 100-tick grant
         * at gameTime 1000 gives 2 charges, still expiring at 1200.
         */
        if (existing == null) shells[caster] = Shell(1, until)
        else {
            existing.charges += 1
            existing.expiresAt = maxOf(existing.expiresAt, until)
        }
    }

    /**
     * Returns true when the hit was absorbed (cancel damage); false to let vanilla proceed.
     */
    fun absorb(victim: LivingEntity, source: DamageSource): Boolean {
        if (victim !is ServerPlayer) return false
        val shell = shells[victim] ?: return false
        // Expiry is also checked here, so a stale shell never absorbs between sweeps.
        if (shell.expiresAt <= victim.level().gameTime) {
            shells.remove(victim); return false
        }
        if (source.directEntity == null) return false   // no direct entity — let through
        if (source.directEntity === source.entity) return false // dealt directly by the attacker — let through
        // A charge is used only when the hit is actually absorbed.
        shell.charges -= 1
        if (shell.charges <= 0) shells.remove(victim)
        crack(victim)
        return true
    }

    /** Sweep that drops expired shells and dead players. Keeps the map bounded. */
    fun tick(level: ServerLevel) {
        if (shells.isEmpty()) return
        val now = level.gameTime
        // Dead players lose any charges they had left.
        shells.entries.removeIf { (player, shell) ->
            shell.expiresAt <= now || !player.isAlive
        }
    }

    fun clear() { shells.clear() }

    private fun crack(caster: ServerPlayer) {
        val level = caster.level() as? ServerLevel ?: return
        // Effects are centred at half the caster's bounding-box height.
        val center = caster.position().add(0.0, caster.bbHeight * 0.5, 0.0)
        val normal = caster.lookAngle
        // Ring around the caster — the visual signal that the shell just stopped a hit.
        SpellFx.ring(level, center, normal, 0.9, 0x2E8B57, 14)
        // A small burst of magic particles at the caster to reinforce.
        level.sendParticles(
            ConjureParticleOptions(0x9ACD32),
            caster.x, caster.y + caster.bbHeight * 0.5, caster.z,
            14, 0.4, 0.4, 0.4, 0.05,
        )
    }
}
