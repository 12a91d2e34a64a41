/*
 * Wraps the fixture's started server so casting tests share one level, one player and a chicken
 * spawner.
 */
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
    /**
     * Chickens spawn at (x, 0, 0), so x is the distance from the player; for example, beast(40.0)
     * is 40 blocks out.
     */
    fun beast(x: Double): Chicken = EntityType.CHICKEN.create(level).also { it.setPos(x, 0.0, 0.0); level.addFreshEntity(it) }
}
