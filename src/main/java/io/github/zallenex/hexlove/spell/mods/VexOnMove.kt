package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.entity.spell.SpellBoltEntity
import io.github.zallenex.hexlove.spell.Motile
import io.github.zallenex.hexlove.spell.SpellCtx
import net.minecraft.world.phys.Vec3

/** Lets the spell pass blocks; a young bolt jumps to the stored endpoint and opens a portal there. */
object VexOnMove : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val m = ctx.motile ?: return
        m.ignoresBlocks = true
        if (!ctx.flag("vex.warp")) return
        val bolt = m as? SpellBoltEntity ?: return
        // Only a bolt of age 0 or 1 warps; older bolts keep flying.
        if (bolt.age > 1) return
        val tx = ctx.flags["vex.tx"] as Double? ?: return
        val ty = ctx.flags["vex.ty"] as Double? ?: return
        val tz = ctx.flags["vex.tz"] as Double? ?: return
        bolt.m_6034_(tx, ty, tz)
        ModsT4.openVexPortal(ctx.level, Vec3(tx, ty, tz))
        // Cleared after the jump so the warp and second portal happen once per spell.
        ctx.flags.remove("vex.warp")
    }
}
