// Stand-in for Hex Casting's CastingEnvironment (not served here): only what hexlove calls, plus the plain casting.
package at.petrak.hexcasting.api.casting.eval

import at.petrak.hexcasting.api.casting.castables.Action
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.mishaps.CastingMishap
import at.petrak.hexcasting.api.casting.mishaps.Mishap
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3

/**
 * One casting in [world] by [castingEntity] (none for a casting with no caster), who has [media] to spend.
 * Targets must lie within [AMBIT] blocks of [origin], the caster's position unless given.
 */
class CastingEnvironment @JvmOverloads constructor(
    val world: ServerLevel,
    val castingEntity: LivingEntity?,
    var media: Long,
    private val origin: Vec3 = castingEntity?.m_20182_() ?: Vec3.ZERO,
) {
    val mishapEnvironment = MishapEnvironment(this)

    fun assertVecInRange(vec: Vec3) {
        // Measures only the distance from origin. Hex Casting also accepts points near a sentinel
        // and rejects points outside the world.
        if (vec.distanceTo(origin) > AMBIT) throw CastingMishap("hexcasting.mishap.location_too_far", vec)
    }

    fun assertEntityInRange(entity: Entity) {
        if (entity.m_20182_().distanceTo(origin) > AMBIT) throw CastingMishap("hexcasting.mishap.entity_too_far", entity.m_5446_())
    }

    /**
     * Runs [action] on [stack], takes its cost from [media] and applies its spell. On a mishap, nothing is
     * charged: the mishap runs, its message goes to a player caster, and it is returned (null on success).
     */
    fun cast(action: Action, stack: MutableList<Iota>, name: Component? = null): Mishap? {
        val context = Mishap.Context(name)
        try {
            val result = action.operate(this, stack)
            if (result.cost > media) throw CastingMishap("hexcasting.mishap.not_enough_media", result.cost, media)
            media -= result.cost
            result.spell?.cast(this)
            return null
        } catch (mishap: Mishap) {
            mishap.execute(this, context, stack)
            val message = mishap.errorMessage(this, context)
            if (message != null) (castingEntity as? Player)?.sendSystemMessage(message)
            return mishap
        }
    }

    companion object {
        const val AMBIT = 32.0
    }
}
