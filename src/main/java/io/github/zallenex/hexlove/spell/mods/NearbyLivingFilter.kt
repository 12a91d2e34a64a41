package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3

// Keeps living entities within the radius, except the caster, the excluded ones,
// spectators and invulnerable players.

internal class NearbyLivingFilter(
    private val ctx: SpellCtx,
    private val exclude: Set<LivingEntity>,
    private val at: Vec3,
    private val radius: Double
) : (LivingEntity) -> Boolean {
    /**
     * Distance uses <=, so an entity exactly on the radius is kept; the caster is matched by
     * identity, not equality.
     */
    override fun invoke(v: LivingEntity): Boolean =
        v !== ctx.caster && v !in exclude && v.m_6084_() &&
        v.m_20182_().m_82554_(at) <= radius &&
        (v !is Player || (!v.m_5833_() && !v.m_150110_().f_35934_))
}
