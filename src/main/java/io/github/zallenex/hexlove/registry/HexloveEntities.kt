package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.entity.OpeningHeartDisplay
import io.github.zallenex.hexlove.entity.PhantomIdeal
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.world.entity.EntityType

object HexloveEntities : HexloveRegistrar<EntityType<*>>(
    key = Registries.ENTITY_TYPE,
    registry = { BuiltInRegistries.ENTITY_TYPE },
) {
    val OPENING_HEART_DISPLAY = register("opening_heart_display") { EntityType(::OpeningHeartDisplay, 0.5f, 0.5f) }
    val PHANTOM_IDEAL = register("phantom_ideal") { EntityType(::PhantomIdeal, 0.6f, 1.8f) }
}
