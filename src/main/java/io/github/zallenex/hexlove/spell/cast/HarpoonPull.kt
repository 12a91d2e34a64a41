package io.github.zallenex.hexlove.spell.cast

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3

/**
 * Flight time of the harpoon bolt, in ticks.
 */
const val HARPOON_BOLT_TICKS = 40

object HarpoonPull {

    // Shared between the solo harpoon and the beam tether so both feel the same.
    private const val PULL_PER_TICK = 0.16
    /**
     * Caps the whole velocity, existing momentum included. For example, 1.95 already heading to
     * the anchor plus the 0.16 step gives 2.11, which is scaled back to 2.0.
     */
    private const val MAX_SPEED = 2.0

    private const val ARRIVAL_DISTANCE = 1.4

    private const val ROPE_REFRESH = 8

    /**
     * One tick of the caster's harpoon line, and the caster is dragged to [anchor]. Returns false
     * once they've arrived. Also keeps the visual rope alive and pointed at the anchor.
     */
    fun applyTick(player: Player, level: ServerLevel, anchor: Vec3): Boolean {
        // Distances are measured from mid-body, so the arrival check means the torso is near the
        // anchor rather than the feet.
        val from = player.position().add(0.0, player.bbHeight * 0.5, 0.0)
        val delta = anchor.subtract(from)
        val dist = delta.length()
        // The rope is refreshed before the arrival check, so it is still re-aimed on the tick the
        // pull ends.
        HarpoonRopes.set(player, level, anchor, ROPE_REFRESH)
        if (dist < ARRIVAL_DISTANCE) return false
        pull(player, delta, dist)
        return true
    }

    /**
     * Pulls the caster toward [anchor] without touching the rope; does nothing once within
     * arrival distance.
     */
    fun applyBeamTick(player: Player, anchor: Vec3) {
        val from = player.position().add(0.0, player.bbHeight * 0.5, 0.0)
        val delta = anchor.subtract(from)
        val dist = delta.length()
        if (dist < ARRIVAL_DISTANCE) return
        pull(player, delta, dist)
    }

    /**
     * The mutual harpoon: caster and [victim] reel toward each other while the rope runs from the
     * caster to the victim. Returns false once they're in close quarters so the tracker stops.
     * The arrival distance is widened since both parties move. The rope is re-aimed every tick so
     * it follows the victim instead of staying at the cast-time position.
     */
    fun applyMutualTick(caster: Player, victim: LivingEntity, level: ServerLevel): Boolean {
        val casterFrom = caster.position().add(0.0, caster.bbHeight * 0.5, 0.0)
        val victimFrom = victim.position().add(0.0, victim.bbHeight * 0.5, 0.0)
        val delta = victimFrom.subtract(casterFrom)
        val dist = delta.length()
        HarpoonRopes.set(caster, level, victimFrom, ROPE_REFRESH) // re-aim every tick i.e. follow
        // Ends at 2.1 blocks (1.4 × 1.5) instead of 1.4.
        if (dist < ARRIVAL_DISTANCE * 1.5) return false
        pull(caster, delta, dist)
        // The victim gets the same impulse in the opposite direction, but its fall distance is
        // left as it is.
        pullVictim(victim, delta.reverse(), dist)
        return true
    }

    // The caster's fall distance is cleared so being hauled never ends in fall damage.
    private fun pull(player: Player, delta: Vec3, dist: Double) {
        applyPullImpulse(player, delta, dist)
        player.resetFallDistance()
    }

    private fun pullVictim(victim: LivingEntity, delta: Vec3, dist: Double) {
        applyPullImpulse(victim, delta, dist)
    }

    private fun applyPullImpulse(entity: LivingEntity, delta: Vec3, dist: Double) {
        // Adds a 0.16 step along the unit direction. Callers only get here when dist is at least
        // the arrival distance, so the division never sees zero.
        val pulled = entity.deltaMovement.add(delta.scale(1.0 / dist).scale(PULL_PER_TICK))
        val speed = pulled.length()
        entity.deltaMovement = if (speed <= MAX_SPEED) pulled else pulled.scale(MAX_SPEED / speed)
        // Flags the entity so the new velocity is sent to the client this tick.
        entity.hurtMarked = true
    }
}
