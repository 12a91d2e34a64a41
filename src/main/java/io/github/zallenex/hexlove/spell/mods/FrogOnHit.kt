package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import kotlin.math.min
import kotlin.ranges.coerceAtLeast
import net.minecraft.world.phys.Vec3

/**
 * Pull: a stiff boost toward the caster + upward pop (the tongue yank).
 */
internal object FrogOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        val caster = ctx.caster
        val toCaster = caster.m_20182_().m_82546_(target.m_20182_())
        // The floor of 0.01 keeps the direction defined when caster and target overlap.
        val dist = toCaster.m_82553_().coerceAtLeast(0.01)
        // The pull strength is min(3, dist) * 0.35: a distance of 2 gives 0.7, and anything past 3
        // gives 1.05.
        val pull = toCaster.m_82541_().m_82490_(min(3.0, dist) * 0.35)
        // The vertical part is always 0.35, whatever the pull's own vertical component.
        target.m_20256_(Vec3(pull.f_82479_, 0.35, pull.f_82481_))
        target.f_19864_ = true

        // The tongue: a visible strand from the caster's eyes to the victim's middle.
        ModsT3.frogTongue(ctx, caster.m_146892_(), target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0))

        // Targets noticeably narrower than the caster take ten times their max health.
        if (target.m_20205_() < caster.m_20205_() * 0.9)
            // A 0.6-wide caster triggers this only for targets narrower than 0.54.
            target.m_6469_(caster.m_269291_().m_269104_(caster, caster), target.m_21233_() * 10)
    }
}
