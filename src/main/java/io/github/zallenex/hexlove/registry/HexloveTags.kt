package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.Hexlove
import net.minecraft.core.registries.Registries
import net.minecraft.tags.TagKey

/** Entity-type tags; their members are listed in data/hexlove/tags/entity_types/. */
object HexloveTags {
    /** Bodies whose soul thread cannot be drawn, pierced or replaced. */
    val THREAD_IMMUNE = TagKey.create(Registries.ENTITY_TYPE, Hexlove.id("thread_immune"))

    /** Bodies that never strike in melee. */
    val NO_MELEE = TagKey.create(Registries.ENTITY_TYPE, Hexlove.id("no_melee"))
}
