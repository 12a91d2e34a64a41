/*
 * Runs when a villager cast ends and compares the context's `everHit` state with a per-context
 * flag. If the cast never hit, it deducts up to 4 merchant stacks from the caster, resyncs the
 * count and plays two sounds at the caster.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.MerchantDiscount
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource

/**
 * Miss penalty: if the cast never hit anything, up to 4 discount stacks are taken from
 * the caster, once per cast.
 */
internal object VillagerOnEnd : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        if (ctx.everHit || ctx.flag("villager_miss_penalty")) return
        // The flag is set before the deduction, so a repeated end call on the same context returns
        // early even when nothing was deducted.
        ctx.setFlag("villager_miss_penalty")
        val deducted = MerchantDiscount.deduct(ctx.caster, 4)
        // A non-positive result, such as a caster with no stacks, skips the resync and the sounds.
        if (deducted <= 0) return
        ModsT2.syncMerchantStacks(ctx.caster)
        // Audible cue only when stacks were actually lost.
        val level = ctx.level
        val x = ctx.caster.m_20185_()
        val y = ctx.caster.m_20186_()
        val z = ctx.caster.m_20189_()
        level.m_6263_(null, x, y, z, SoundEvents.f_12507_, SoundSource.PLAYERS, 0.7f, 1.05f)
        level.m_6263_(null, x, y, z, SoundEvents.f_144242_, SoundSource.PLAYERS, 0.55f, 1.4f)
    }
}
