/*
 * Registers a lookup with AccessoryInfuserAccess that finds the infuser a player wears through
 * Curios, trying the crystallized infuser before the brass one. Both lookups go through worn,
 * which only accepts stacks in non-cosmetic bracelet slots.
 */
package io.github.zallenex.hexlove.forge.compat

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.compat.AccessoryInfuserAccess
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import top.theillusivec4.curios.api.CuriosApi

object ForgeCuriosInfuserCompat {
    private const val BRACELET_SLOT = "bracelet"

    fun init() {
        // The crystallized stack is kept unless m_41619_ is true for it; otherwise the brass
        // lookup's result is returned as it is, so a player wearing both gets the crystallized
        // one.
        AccessoryInfuserAccess.install { player ->
            worn(player, HexloveItems.CRYSTALLIZED_INFUSER.value)
                .takeIf { !it.m_41619_() }
                ?: worn(player, HexloveItems.BRASS_INFUSER.value)
        }
        Hexlove.LOGGER.info("Enabled Curios 5.14.1 Infuser compatibility")
    }

    /**
     * Returns the first match from a non-cosmetic bracelet slot; a player with no Curios
     * inventory, no match or only cosmetic matches gets ItemStack.f_41583_.
     */
    private fun worn(player: Player, item: Item): ItemStack =
        CuriosApi.getCuriosInventory(player).resolve().orElse(null)
            ?.findCurios(item)
            ?.asSequence()
            ?.filter { it.slotContext().identifier == BRACELET_SLOT && !it.slotContext().cosmetic }
            ?.map { it.stack }
            ?.firstOrNull()
            ?: ItemStack.f_41583_
}
