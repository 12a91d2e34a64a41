package io.github.zallenex.hexlove.world

import at.petrak.hexcasting.api.casting.ActionRegistryEntry
import at.petrak.hexcasting.server.ScrungledPatternsSave
import net.minecraft.resources.ResourceKey

/**
 * Access to the per-world forward and reverse pattern lookup tables, plus a backfill flag.
 */
interface PerWorldPatternAccess {
    fun hexloveLookup(): Map<String, ScrungledPatternsSave.PerWorldEntry>
    fun hexloveReverseLookup(): Map<ResourceKey<ActionRegistryEntry>, String>
    /**
     * Only marking is offered; nothing here clears the backfill flag.
     */
    fun hexloveBackfilled(): Boolean
    fun hexloveMarkBackfilled()
}
