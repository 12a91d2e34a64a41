/*
 * Implements a Hexcasting spell that takes a target entity, a caller entity and a positive number
 * of seconds. execute only validates the arguments, checks a server toggle and the target's
 * heartbroken state, then prices the spell. The bond itself is written later, when the framework
 * casts the returned Spell. That cast turns the seconds into an expiry tick capped by
 * configuration, stores a SirenState in BondStore and plays the particle effects.
 */
package io.github.zallenex.hexlove.casting.actions.spells

import at.petrak.hexcasting.api.casting.OperatorUtils
import at.petrak.hexcasting.api.casting.ParticleSpray
import at.petrak.hexcasting.api.casting.RenderedSpell
import at.petrak.hexcasting.api.casting.castables.SpellAction
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.Iota

import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.bond.Durations
import io.github.zallenex.hexlove.bond.SirenState
import io.github.zallenex.hexlove.casting.ActionGuard
import io.github.zallenex.hexlove.casting.HexloveMishaps
import io.github.zallenex.hexlove.casting.InfatuationSpellAction
import io.github.zallenex.hexlove.casting.MediaCosts
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.fx.BondFx

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.world.entity.Entity

/**
 * Siren's Song:
 * Binds a target entity to the caller as a siren for a limited number of seconds.
 */
object OpSirensSong : InfatuationSpellAction {
    override val argc = 3

    override fun execute(args: List<Iota>, env: CastingEnvironment): SpellAction.Result =
        ActionGuard.guard("sirens_song") {
            // Argument order on the stack: target at index 0, caller at 1 and duration at 2.
            val controlled = OperatorUtils.getEntity(args, 0, argc)
            val caller = OperatorUtils.getEntity(args, 1, argc)
            val seconds = OperatorUtils.getPositiveDouble(args, 2, argc)

            // The range checks run before the toggle and heartbroken tests, so an out-of-range
            // entity mishaps first.
            env.assertEntityInRange(controlled); env.assertEntityInRange(caller)
            if (!(HexloveServerConfig.config.toggles.allowSirensSong)) throw HexloveMishaps.disallowed("sirens_song")
            // A heartbroken target counts as immune, so the cast fails before any media is
            // charged.
            if (BondStore.isHeartbroken(controlled)) throw HexloveMishaps.immune(controlled)

            // The cost comes from MediaCosts for the requested seconds, and the particle cloud
            // sits at half of controlled.m_20206_() above m_20182_().
            SpellAction.Result(
                Spell(controlled, caller, seconds),
                MediaCosts.sirensSong(seconds),
                listOf(ParticleSpray.cloud(controlled.m_20182_().m_82520_(0.0, controlled.m_20206_() / 2.0, 0.0), 1.0)),
                0L
            )
        }

    private data class Spell(val controlled: Entity, val caller: Entity, val seconds: Double) : RenderedSpell {
        // Marks the target as drawn to the caller until the computed expiry tick.
        override fun cast(env: CastingEnvironment) = ActionGuard.guardCast("sirens_song") {
            // The expiry is an absolute tick derived from seconds, the current m_46467_() tick and
            // the configured siren.maxDurationTicks cap.
            val expiresAt = Durations.expiryFromSeconds(seconds, env.world.m_46467_(), HexloveServerConfig.config.siren.maxDurationTicks)
            // The bond keeps the caller's m_20148_() value rather than the caller entity object.
            BondStore.setSiren(controlled, SirenState(caller.m_20148_(), expiresAt))
            // Six particles are emitted at 0.9 times m_20206_() above the target's m_20186_(),
            // with spreads of 0.4, 0.2 and 0.4.
            env.world.m_8767_(ParticleTypes.f_123758_, controlled.m_20185_(), controlled.m_20186_() + controlled.m_20206_() * 0.9, controlled.m_20189_(), 6, 0.4, 0.2, 0.4, 0.0)
            BondFx.sirenCall(env.world, caller, controlled)
        }
    }
}
