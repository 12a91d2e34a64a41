package io.github.zallenex.hexlove.fx

import io.github.zallenex.hexlove.item.LoveFlare
import net.minecraft.world.phys.Vec3

/** A running flare display, anchored at [origin] and oriented by [right], with its current [age]. */
class LoveFlareShow(
    val flare: LoveFlare,
    val origin: Vec3,
    val right: Vec3,
    var age: Int = 0,
)
