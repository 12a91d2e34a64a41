// Stand-in for Hex Casting's MishapEnvironment (not served here): only what hexlove calls.
package at.petrak.hexcasting.api.casting.eval

import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3

/** What a mishap may do to its caster. Item entities are not rebuilt: thrown stacks are kept in [thrown]. */
class MishapEnvironment(private val env: CastingEnvironment) {
    /** Each stack thrown, with the direction it flew in. */
    val thrown = mutableListOf<Pair<ItemStack, Vec3>>()

    /** Empties the caster's hands, throwing what they held from the caster toward [target]. */
    fun yeetHeldItemsTowards(target: Vec3) {
        val caster = env.castingEntity ?: return
        val direction = target.subtract(caster.m_20182_()).normalize()
        for (hand in InteractionHand.values()) {
            val stack = caster.getItemInHand(hand)
            if (stack.isEmpty) continue
            thrown += stack to direction
            caster.setItemInHand(hand, ItemStack.EMPTY)
        }
    }
}
