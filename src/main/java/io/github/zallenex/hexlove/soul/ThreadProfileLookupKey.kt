package io.github.zallenex.hexlove.soul

import net.minecraft.resources.ResourceLocation

/**
 * Identifies a derived [ThreadProfile] by entity type.
 */
data class ThreadProfileLookupKey(
    val entityType: ResourceLocation,
)
