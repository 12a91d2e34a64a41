package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellFx
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Items

/** On a hit, disable a player's raised shield and show a ring. */
object VindicatorOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Only player targets qualify; anything else, or no target, returns here.
        val target = ctx.target as? Player ?: return
        if (target.m_6117_() && target.m_21211_().m_150930_(Items.f_42740_)) {
            target.m_36384_(true)
            // The ring is drawn only when the disable happens.
            SpellFx.ring(ctx.level, ctx.point, ctx.caster.m_20154_(), 0.7, 0xC8CBD1, 12)
        }
    }
}
