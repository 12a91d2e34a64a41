/*
 * Decides from a player's chimera effect whether they may finish eating a stack. @JvmStatic lets
 * Java callers reach it as a static method.
 */
package io.github.zallenex.hexlove.nature

import io.github.zallenex.hexlove.item.NatureStewItem
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack

/** The food veto of a nature: a serene body will not eat meat, a ferocious one eats nothing else; a nature stew is always allowed. */
object NatureHooks {
    @JvmStatic
    fun blocksFinishEating(entity: LivingEntity, stack: ItemStack): Boolean {
        val player = entity as? Player ?: return false
        // This check comes before the food test, so a stew passes even under the opposing nature.
        if (stack.item is NatureStewItem) return false
        val food = stack.item?.foodProperties ?: return false
        return when {
            // Serene is tested first, so a body carrying both effects follows the serene rule.
            ChimeraNatures.isSerene(player) -> food.isMeat
            ChimeraNatures.isFerocious(player) -> !food.isMeat
            else -> false
        }
    }
}
