package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.SpellCast
import net.minecraft.world.entity.player.Player

/**
 * Vex — aura and touch pass through blocks; a bolt stores its endpoint for a warp
 * and opens a portal at the caster's muzzle.
 */
object VexOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Set before the form check, so every form gets both flags.
        ctx.setFlag("touch.through_blocks"); ctx.setFlag("aura.through_blocks")
        if (ctx.spell.form != SpellForm.BOLT) return
        val end = ModsT4.vexEndpoint(ctx)
        ctx.flags["vex.tx"] = end.f_82479_; ctx.flags["vex.ty"] = end.f_82480_; ctx.flags["vex.tz"] = end.f_82481_
        // Set after the coordinates, so VexOnMove finds them whenever the warp flag is set.
        ctx.setFlag("vex.warp")
        ModsT4.openVexPortal(ctx.level, SpellCast.muzzleOf(ctx.caster as Player))
    }
}
