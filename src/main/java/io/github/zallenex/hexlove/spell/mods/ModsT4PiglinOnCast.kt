package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import net.minecraft.world.item.Items

/** Piglin: holding one of several gold items in the off-hand boosts potency. */
internal object ModsT4PiglinOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val off = ctx.caster.m_21206_()
        if (off.m_150930_(Items.f_42417_) ||
            off.m_150930_(Items.f_41912_) ||
            off.m_150930_(Items.f_42587_) ||
            off.m_150930_(Items.f_42436_)) {
            // Any one matching off-hand item gives a flat +5.0; only the off-hand is checked, so
            // it never stacks.
            ctx.stats.potency += 5.0
        }
    }
}
