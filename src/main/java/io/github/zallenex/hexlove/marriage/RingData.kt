/*
 * Reads and writes the ring's two UUID tags. A ring counts as bound once it has a partner tag,
 * whatever the owner tag holds, and bind overwrites both.
 */
package io.github.zallenex.hexlove.marriage

import net.minecraft.world.item.ItemStack
import java.util.UUID

/** The soulbound ring's NBT: once bound at the vow altar it names its wearer and their partner. */
object RingData {
    private const val OWNER = "hexlove:ring_owner"
    private const val PARTNER = "hexlove:ring_partner"

    fun isBound(ring: ItemStack): Boolean = ring.tag?.hasUUID(PARTNER) == true

    fun partner(ring: ItemStack): UUID? = ring.tag?.takeIf { it.hasUUID(PARTNER) }?.getUUID(PARTNER)

    fun bind(ring: ItemStack, owner: UUID, partner: UUID) {
        ring.orCreateTag.putUUID(OWNER, owner)
        ring.orCreateTag.putUUID(PARTNER, partner)
    }
}
