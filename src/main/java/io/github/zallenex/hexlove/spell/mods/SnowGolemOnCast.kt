/*
 * On cast, spawns one snowball alongside the spell, launched from a jittered spot around the
 * caster's muzzle along the caster's look direction.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellCast
import net.minecraft.world.entity.projectile.Snowball

internal object SnowGolemOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val level = ctx.level
        val caster = ctx.caster
        val rng = level.random
        val muzzle = SpellCast.muzzleOf(caster)
        val ball = Snowball(level, caster).apply {
            // Jitter is up to ±0.35 on x and z and ±0.175 on y; for example, nextDouble 0.9 gives
            // an x offset of +0.28.
            setPos(
                muzzle.x + (rng.nextDouble() - 0.5) * 0.7,
                muzzle.y + (rng.nextDouble() - 0.5) * 0.35,
                muzzle.z + (rng.nextDouble() - 0.5) * 0.7
            )
            // Speed 1.5 with inaccuracy 4 and no pitch offset; setPos comes first so the jittered
            // start survives, as shootFromRotation sets only motion and rotation.
            shootFromRotation(caster, caster.xRot, caster.yRot, 0f, 1.5f, 4f)
        }
        level.addFreshEntity(ball)
    }
}
