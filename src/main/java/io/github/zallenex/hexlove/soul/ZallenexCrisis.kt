/*
 * Puts mobs into a crisis state kept in ThreadStore and later turns that state into charmed love
 * toward one player, with effects and speech bubbles shown through CrisisTicker. inflict and
 * inflictOnGraft open a crisis, and charm records the charmer in ThreadStore and a LoveBond in
 * BondStore. speak and eatInVain show lines from ZallenexVoice. The charmer recorded by charm is
 * read back by resolveCharmerName, so joy lines can name that player. Across charm, eatInVain and
 * speak, 0x66301022 is the bubble colour for the charmed state and 0x66101014 for the crisis
 * state.
 */
package io.github.zallenex.hexlove.soul

import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.bond.CrisisState
import io.github.zallenex.hexlove.bond.LoveBond
import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.charm.BreedingExecutor
import io.github.zallenex.hexlove.fx.BondFx
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellPacify
import net.minecraft.core.particles.ItemParticleOption
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.Mob
import net.minecraft.world.item.ItemStack

object ZallenexCrisis {

    private const val FIRST_SPEECH_DELAY = 20L
    private const val DEFAULT_CHARMER_NAME = "дружок"

    fun inflict(ctx: SpellCtx) {
        val mob = ctx.target as? Mob ?: return
        if (!SpellPacify.canPacify(mob)) return
        // A mob already in crisis keeps its existing state, so repeated casts do not restart it.
        if (ThreadStore.crisis(mob) != null) return
        val now = ctx.level.m_46467_()
        // Both CrisisState values derive from now: with now at 1000 they are 1000 and 1020, which
        // is FIRST_SPEECH_DELAY later.
        ThreadStore.setCrisis(mob, CrisisState(now, now + FIRST_SPEECH_DELAY))
    }

    /**
     * Same as inflict, but for a mob passed in directly, without the Mob cast or the
     * SpellPacify.canPacify check.
     */
    fun inflictOnGraft(level: ServerLevel, mob: Mob) {
        if (ThreadStore.crisis(mob) != null) return
        val now = level.m_46467_()
        ThreadStore.setCrisis(mob, CrisisState(now, now + FIRST_SPEECH_DELAY))
    }

    fun charm(level: ServerLevel, mob: Mob, player: ServerPlayer) {
        // The id stored here is what resolveCharmerName later looks up to name the charmer in joy
        // lines.
        ThreadStore.charmCrisis(mob, player.m_20148_())
        BondStore.setLove(mob, LoveBond(player.m_20148_(), Long.MAX_VALUE))
        BreedingExecutor.hearts(level, mob)
        BreedingExecutor.hearts(level, player)
        BondFx.loveArrow(level, player, mob)
        level.m_6263_(
            null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
            HexloveSounds.CRYSTALLIZED_AFFECTION_BURST.value,
            SoundSource.NEUTRAL, 0.9f, 1.0f,
        )
        // ARGB bubble background for the charmed state
        CrisisTicker.show(level, mob, ZallenexVoice.charm(level.f_46441_), 0x66301022)
    }

    fun eatInVain(level: ServerLevel, mob: Mob, stack: ItemStack) {
        level.m_8767_(
            ItemParticleOption(ParticleTypes.f_123752_, stack.m_255036_(1)),
            mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.7, mob.m_20189_(),
            8, 0.18, 0.12, 0.18, 0.04,
        )
        // Pitch is 0.9 plus 0.2 times m_188501_, so it changes on each call.
        level.m_6263_(
            null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
            SoundEvents.f_11912_,
            SoundSource.NEUTRAL, 0.8f, 0.9f + level.f_46441_.m_188501_() * 0.2f,
        )
        // ARGB bubble background for the crisis state
        CrisisTicker.show(level, mob, ZallenexVoice.meal(level.f_46441_), 0x66101014)
    }

    fun speak(
        level: ServerLevel,
        mob: Mob,
        charmed: Boolean,
    ) {
        // Charmed mobs get joy lines that name their charmer, and other mobs get a crisis line.
        val text = if (charmed) {
            ZallenexVoice.joy(level.f_46441_, name = resolveCharmerName(level, mob))
        } else {
            ZallenexVoice.crisis(level.f_46441_)
        }
        val bg = if (charmed) 0x66301022 else 0x66101014
        CrisisTicker.show(level, mob, text, bg)
    }

    private fun resolveCharmerName(level: ServerLevel, mob: Mob): String {
        // Falls back to DEFAULT_CHARMER_NAME when the mob has no crisis, no recorded charmer, or
        // the lookup finds no player.
        val charmedBy = ThreadStore.crisis(mob)?.charmedBy ?: return DEFAULT_CHARMER_NAME
        val player = level.m_7654_().m_6846_().m_11259_(charmedBy) ?: return DEFAULT_CHARMER_NAME
        return player.m_36316_().name
    }
}
