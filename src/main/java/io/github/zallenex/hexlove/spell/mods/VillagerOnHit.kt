/*
 * Grants merchant discount stacks from hits. Each grant is gated by a context flag so it cannot
 * repeat, and a shared `villager_stacks_given` counter in `ctx.flags` tracks the total. Each grant
 * adds a stack through `MerchantDiscount` and resyncs the caster's stack count.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.entity.SummonedByPlayer
import io.github.zallenex.hexlove.entity.spell.SpellBoltEntity
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.MerchantDiscount

/**
 * Grants a discount stack once per bolt, or otherwise once per distinct target with at
 * most 4 stacks per cast.
 */
internal object VillagerOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        // Player-summoned mobs never grant a stack.
        if (target is SummonedByPlayer) return
        val motile = ctx.motile
        val gate: String
        // For a bolt the gate key is the bolt's own entity id, so one bolt grants at most one
        // stack whatever it hits, and the 4-stack budget is not checked on this path.
        if (motile is SpellBoltEntity) {
            gate = "villager_bolt_stacked:${motile.m_19879_()}"
            if (ctx.flag(gate)) return
        } else {
            // Per-cast budget of stacks given; the counter is stored as a Double flag.
            val given = (ctx.flags["villager_stacks_given"] as? Double)?.toInt() ?: 0
            // After four distinct targets have each granted a stack, given is 4, so a fifth target
            // returns here without setting its gate.
            if (given >= 4) return
            gate = "villager_aoe_target:${target.m_19879_()}"
            if (ctx.flag(gate)) return
        }
        // The gate is set before the counter and the stack change, so a second hit with the same
        // key returns at the earlier check.
        ctx.setFlag(gate)
        // Read again because the earlier value is scoped to the else branch; bolt grants also
        // raise this counter and so use up the budget for non-bolt motiles in the same context.
        val given = (ctx.flags["villager_stacks_given"] as? Double)?.toInt() ?: 0
        ctx.flags["villager_stacks_given"] = (given + 1).toDouble()
        MerchantDiscount.addStack(ctx.caster)
        ModsT2.syncMerchantStacks(ctx.caster)
    }
}
