package io.github.zallenex.hexlove.casting

import io.github.zallenex.hexlove.HexloveFixture
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.animal.Chicken

/** The started mod's integrated server: one level, its player at the origin, and chickens (bonds come from the mixin). */
class HexWorld {
    val host = HexloveFixture.start().startServer()
    val server = host.server
    val level = host.level
    val player = host.player
    private val beastType = EntityType(::Chicken, 0.4f, 0.7f)

    fun beast(x: Double): Chicken = beastType.create(level).also { it.setPos(x, 0.0, 0.0); level.addFreshEntity(it) }
}
