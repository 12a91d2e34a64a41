package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.HoglinShotgun
import io.github.zallenex.hexlove.spell.cast.SpellCast
import io.github.zallenex.hexlove.spell.cast.SpellFx
import net.minecraft.world.entity.player.Player

/**
 * Replaces the default BOLT cast with a shotgun spread and recoil.
 */
internal object ModsT4HoglinOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Only acts when donorRank is zero or below; otherwise the default cast runs untouched.
        if (ctx.donorRank > 0) return
        if (ctx.spell.form != SpellForm.BOLT) return // mod on wrong form: no-op
        // Without an override, the caster must be a Player or this cast throws.
        val muzzle = ctx.overrideMuzzle ?: SpellCast.muzzleOf(ctx.caster as Player)
        val aim = ctx.overrideAim ?: SpellCast.aimPointOf(ctx.caster as Player, ctx.stats.range)
        // Tell the default cast to skip its single bolt.
        ctx.setFlag("hoglin.suppress_default_bolt")
        // Knockback is zeroed before firing so the spread pellets carry none.
        ctx.stats.knockback = 0.0
        // Fire the shotgun ourselves, then apply recoil.
        HoglinShotgun.fire(
            ctx, muzzle, aim,
            SpellFx.castCore(ctx),
            SpellFx.castShell(ctx),
            SpellFx.trailMask(ctx),
            SpellFx.shapeOf(ctx.spell),
        )
        HoglinShotgun.recoil(ctx, muzzle, aim)
    }
}
