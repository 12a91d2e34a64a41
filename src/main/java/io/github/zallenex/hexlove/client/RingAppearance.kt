/*
 * Registers a ring item property valued 1 when RingData.isBound accepts the stack and 0 otherwise,
 * so the model can switch; the property exists only after init runs.
 */
package io.github.zallenex.hexlove.client

import dev.architectury.registry.item.ItemPropertiesRegistry
import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.marriage.RingData
import io.github.zallenex.hexlove.registry.HexloveItems

/** Client side soulbound-ring look: the model switches on "bound" once the vow altar has bound the ring. */
object RingAppearance {
    fun init() {
        ItemPropertiesRegistry.register(HexloveItems.SOULBOUND_RING.value, Hexlove.id("bound")) { stack, _, _, _ ->
            if (RingData.isBound(stack)) 1F else 0F
        }
    }
}
