/*
 * Supplies AccessoryRingAccess with every Soulbound Ring worn in a non-cosmetic ring slot. Each
 * ring is wrapped with a callback that writes that same stack back into its slot through
 * setEquippedCurio. A player without a curios inventory gets an empty list.
 */
package io.github.zallenex.hexlove.forge.compat

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.compat.AccessoryRingAccess
import io.github.zallenex.hexlove.registry.HexloveItems
import top.theillusivec4.curios.api.CuriosApi

object ForgeCuriosCompat {
    private const val RING_SLOT = "ring"

    /** Worn rings are the Soulbound Rings in non-cosmetic "ring" slots; a change is written back into the ring's slot. */
    fun init() {
        AccessoryRingAccess.install { player ->
            val inventory = CuriosApi.getCuriosInventory(player).resolve().orElse(null) ?: return@install emptyList()
            inventory.findCurios(HexloveItems.SOULBOUND_RING.value)
                .filter { it.slotContext().identifier == RING_SLOT && !it.slotContext().cosmetic }
                .map { r -> AccessoryRingAccess.EquippedRing(r.stack) { inventory.setEquippedCurio(r.slotContext(), r.stack) } }
        }
        Hexlove.LOGGER.info("Enabled Curios ring compatibility")
    }
}
