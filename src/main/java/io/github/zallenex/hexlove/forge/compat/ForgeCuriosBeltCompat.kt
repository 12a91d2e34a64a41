/*
 * Supplies AccessoryBeltAccess with a Curios lookup for the worn Spell Belt, which runs afresh on
 * each call. A player with no curios inventory, or with no belt in a non-cosmetic belt slot,
 * yields ItemStack.EMPTY rather than null.
 */
package io.github.zallenex.hexlove.forge.compat

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.compat.AccessoryBeltAccess
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.world.item.ItemStack
import top.theillusivec4.curios.api.CuriosApi

object ForgeCuriosBeltCompat {
    private const val BELT_SLOT = "belt"

    /** The worn belt is the first Spell Belt in a non-cosmetic "belt" slot. */
    fun init() {
        AccessoryBeltAccess.install { player ->
            CuriosApi.getCuriosInventory(player).resolve().orElse(null)
                ?.findCurios(HexloveItems.SPELL_BELT.value)
                ?.firstOrNull { it.slotContext().identifier == BELT_SLOT && !it.slotContext().cosmetic }
                ?.stack
                ?: ItemStack.EMPTY
        }
        Hexlove.LOGGER.info("Enabled Curios Spell Belt compatibility")
    }
}
