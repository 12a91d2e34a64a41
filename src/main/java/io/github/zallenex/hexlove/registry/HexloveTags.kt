package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.Hexlove
import net.minecraft.tags.EntityTypeTags

/** Entity-type tags; their members are listed in data/hexlove/tags/entity_types/. */
object HexloveTags {
    /** Bodies whose soul thread cannot be drawn, pierced or replaced. */
    val THREAD_IMMUNE = EntityTypeTags.create(Hexlove.id("thread_immune"))

    /** Bodies that never strike in melee. */
    val NO_MELEE = EntityTypeTags.create(Hexlove.id("no_melee"))
}
