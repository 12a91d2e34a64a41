/*
 * Summons a PhantomIdeal at a chosen position for a requested number of seconds. execute validates
 * the vector and positive-seconds arguments, checks range, the server toggle and that an entity is
 * casting, then prices the cast by seconds and returns a Spell with two particle sprays.
 * Spell.cast later creates the entity, sets its expiry, manifests it for the caster, hands it to
 * the world and then lets it attract nearby entities.
 */
package io.github.zallenex.hexlove.casting.actions.spells

import at.petrak.hexcasting.api.casting.OperatorUtils
import at.petrak.hexcasting.api.casting.ParticleSpray
import at.petrak.hexcasting.api.casting.RenderedSpell
import at.petrak.hexcasting.api.casting.castables.SpellAction
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.Iota
import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.bond.Durations
import io.github.zallenex.hexlove.casting.ActionGuard
import io.github.zallenex.hexlove.casting.HexloveMishaps
import io.github.zallenex.hexlove.casting.InfatuationSpellAction
import io.github.zallenex.hexlove.casting.MediaCosts
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.entity.PhantomIdeal
import io.github.zallenex.hexlove.fx.BondFx
import io.github.zallenex.hexlove.registry.HexloveEntities
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

object OpPhantomIdeal : InfatuationSpellAction {
    override val argc: Int = 2

    override fun execute(
        args: List<Iota>,
        env: CastingEnvironment
    ): SpellAction.Result = ActionGuard.guard("phantom_ideal") {
        val position = OperatorUtils.getVec3(args, 0, argc)
        // Zero or negative seconds are rejected here; this value sets both the cost and the
        // lifetime.
        val seconds = OperatorUtils.getPositiveDouble(args, 1, argc)

        // Range is checked before the toggle, so an out-of-range position mishaps even when the
        // spell is disabled.
        env.assertVecInRange(position)

        if (!HexloveServerConfig.config.toggles.allowPhantomIdeal) {
            throw HexloveMishaps.disallowed("phantom_ideal")
        }

        // A cast with no casting entity gets the same disallowed mishap as the toggle, since Spell
        // needs a LivingEntity.
        val caster = env.castingEntity
            ?: throw HexloveMishaps.disallowed("phantom_ideal")

        val cost = MediaCosts.phantomIdeal(seconds)
        val startFx = ParticleSpray.cloud(caster.m_20182_().m_82520_(0.0, caster.m_20206_() * 0.65, 0.0), 0.8)
        val endFx = ParticleSpray.burst(position.m_82520_(0.0, 0.9, 0.0), 1.2)

        SpellAction.Result(Spell(caster, position, seconds), cost, listOf(startFx, endFx))
    }

    /**
     * Holds the validated arguments so cast can run after execute has returned its Result.
     */
    private data class Spell(
        val caster: LivingEntity,
        val position: Vec3,
        val seconds: Double
    ) : RenderedSpell {
        override fun cast(env: CastingEnvironment) {
            ActionGuard.guardCast("phantom_ideal") {
                // A failed or mistyped entity creation is logged and the cast quietly does nothing
                val ideal = runCatching {
                    HexloveEntities.PHANTOM_IDEAL.value.m_20615_(env.world as Level) as? PhantomIdeal
                }.onFailure { Hexlove.LOGGER.error("Failed to create a Phantom Ideal", it) }.getOrNull() ?: return@guardCast
                // The expiry is worked out from seconds, the world's m_46467_ value and the
                // configured maxDurationTicks.
                val expiresAt = Durations.expiryFromSeconds(seconds, env.world.m_46467_(), HexloveServerConfig.config.phantomIdeal.maxDurationTicks)
                // manifest runs before m_7967_ and attractNearby, so the ideal already carries its
                // caster, position and expiry before those calls.
                ideal.manifest(caster, position, expiresAt)
                env.world.m_7967_(ideal)
                ideal.attractNearby()
                BondFx.phantomManifestation(env.world, caster, ideal)
            }
        }
    }
}
