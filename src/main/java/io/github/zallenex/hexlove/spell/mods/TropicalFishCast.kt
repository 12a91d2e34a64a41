package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** Cast: rolls one of three effects and sets the matching colours. */
internal object TropicalFishCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val roll = ctx.level.f_46441_.m_188503_(3)   // 0 fire, 1 slowness, 2 poison
        // Stored so that TropicalFishHit applies the same effect the colours show; the roll is
        // always 0, 1 or 2.
        ctx.setFlag("tf.effect", roll)
        val (core, shell) = when (roll) {
            0 -> 0xFF8A1E to 0xFFD070   // orange and yellow
            1 -> 0x2FA8E0 to 0xBFE9FF   // blue and pale blue
            else -> 0x4FBF3A to 0xC8F09A // green and pale green
        }
        ctx.setFlag("colour.core", core)
        ctx.setFlag("colour.shell", shell)
    }
}
