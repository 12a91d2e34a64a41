package io.github.zallenex.hexlove.item

import at.petrak.hexcasting.common.particles.ConjureParticleOptions

import io.github.zallenex.hexlove.bond.BondHolder
import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.bond.ClearReason
import io.github.zallenex.hexlove.bond.GraftState
import io.github.zallenex.hexlove.bond.HollowState
import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.registry.HexloveTags
import io.github.zallenex.hexlove.soul.ZallenexCrisis
import io.github.zallenex.hexlove.soul.ZallenexEasterEgg
import io.github.zallenex.hexlove.soul.ThreadDesires
import io.github.zallenex.hexlove.spell.cast.SpellCast

import kotlin.math.ceil

import net.minecraft.ChatFormatting
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.TamableAnimal
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/**
 * The Resonance Tuning Fork. Striking a mob pulls its soul thread out into a [SoulThreadItem] (donor, integrity,
 * desires, bonds, owner and name); the mob is hollow from that instant. Striking a hollow mob *while sneaking* implants
 * the filled thread held in the other hand: a thread of the mob's own kind that does not derange the body restores the
 * original bonds outright; anything else becomes a graft.
 *
 * Extraction refuses mobs that are already hollow. Both paths are entered through [dispatch].
 */
class ResonanceTuningForkItem(properties: Properties) : Item(properties) {

    @Suppress("SameReturnValue")
    private fun extract(level: ServerLevel, player: Player, mob: Mob): InteractionResult {
        if (ThreadStore.hollow(mob) != null) return InteractionResult.FAIL       // never two threads from one body
        val graft = ThreadStore.graft(mob)
        // A grafted mob yields the grafted donor's thread, not one of its own species.
        val donorId = ZallenexEasterEgg.donorFor(mob, graft?.donor ?: BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()))
        val bonds = (mob as? BondHolder)?.takeIf { it.hexloveHasBonds() }?.hexloveBonds()
        // Integrity comes from the graft first, then the bonds, else 100, and is clamped. A graft
        // at 130 gives a thread at 100.
        val integrity = (graft?.integrity ?: bonds?.soulIntegrity ?: 100).coerceIn(0, 100)

        val thread = ItemStack(HexloveItems.SOUL_THREAD.value, 1)
        // The thread is written before any clearing below, because bonds?.save() must capture the
        // bonds while they still exist.
        ThreadData.write(thread, donorId, integrity, ThreadDesires.forDonor(donorId),
            bonds?.save(), (mob as? TamableAnimal)?.m_21805_(), mob.m_7770_())

        BondStore.clearAll(mob, ClearReason.REPLACED)                            // the bonds follow the thread out
        ThreadStore.clearGraft(mob)
        // The bonds reference taken above is still held after clearAll, so its integrity can be
        // reset here.
        bonds?.soulIntegrity = null                                              // integrity now lives on the thread
        (mob as? TamableAnimal)?.apply {                                         // the pet is untamed and stands up
            m_21839_(false)
            m_21816_(null)
            m_7105_(false)
        }
        mob.m_6593_(null)                                                        // the name goes with the thread
        // The hollow state records the game time at which the mob was emptied.
        ThreadStore.setHollow(mob, HollowState(level.m_46467_()))
        ThreadStore.clearTranceSoftly(mob)

        // With a full inventory the thread is dropped instead of lost.
        if (!player.m_150109_().m_36054_(thread)) player.m_36176_(thread, false)
        extractionFx(level, player, mob)
        return InteractionResult.CONSUME
    }

    @Suppress("SameReturnValue")
    private fun implant(level: ServerLevel, player: Player, mob: Mob, hand: InteractionHand): InteractionResult {
        if (ThreadStore.hollow(mob) == null) return InteractionResult.FAIL

        val other = if (hand == InteractionHand.MAIN_HAND) InteractionHand.OFF_HAND else InteractionHand.MAIN_HAND
        val jar = player.m_21120_(other)
        // Every refusal happens before the jar is consumed, so a failed implant costs nothing.
        if (!jar.m_150930_(HexloveItems.SOUL_THREAD.value) || !ThreadData.isFilled(jar)) return InteractionResult.FAIL

        val donorId = ThreadData.donorId(jar) ?: return InteractionResult.FAIL
        val integrity = ThreadData.integrity(jar)
        val desires = ThreadData.desires(jar)
        val bondsTag = ThreadData.bonds(jar)
        val owner = ThreadData.owner(jar)
        val threadName = ThreadData.name(jar)

        // a thread of the body's own kind may restore the original instead of grafting
        val sameSpecies = donorId == BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_())
        // All thread data is read before the stack shrinks, since a jar of one becomes empty on
        // the next line.
        val deranged = ThreadData.derangesBody(jar, sameSpecies)

        jar.m_41774_(1)
        val emptied = ItemStack(HexloveItems.AMETHYST_JAR.value, 1)
        // The empty jar goes back into the same hand if it is now free, otherwise into the
        // inventory, otherwise onto the ground.
        if (player.m_21120_(other).m_41619_()) player.m_21008_(other, emptied)
        else if (!player.m_150109_().m_36054_(emptied)) player.m_36176_(emptied, false)

        if (sameSpecies && !deranged) {
            // the original thread returned: bonds and integrity restored, the body no longer hollow
            (mob as? BondHolder)?.let {
                // A thread without saved bonds restores only its integrity.
                bondsTag?.let { tag -> it.hexloveBonds().load(tag) }
                it.hexloveBonds().soulIntegrity = integrity
            }
            ThreadStore.clearHollow(mob)
            // Behaviour is rebuilt only when bonds were actually loaded.
            if (bondsTag != null) BondStore.restoreBehavior(mob)
        } else {
            // On the graft path the mob is no longer hollow and carries the donor's desires and
            // integrity.
            val state = GraftState(donorId, desires, integrity, unstable = deranged)
            if (bondsTag != null) (mob as? BondHolder)?.let {
                it.hexloveBonds().load(bondsTag)
                BondStore.restoreBehavior(mob)
            }
            ThreadStore.setGraft(mob, state, owner)
        }

        // This applies on both paths, whether restored or grafted.
        if (donorId == ZallenexEasterEgg.DONOR) ZallenexCrisis.inflictOnGraft(level, mob)

        // A thread without a name leaves the mob's current name in place.
        threadName?.let { mob.m_6593_(it) }
        (mob as? TamableAnimal)?.apply {
            m_21839_(false)
            // An owner on the thread re-tames the pet. Without one, it stays untamed.
            if (owner != null) { m_21816_(owner); m_7105_(true) } else { m_21816_(null); m_7105_(false) }
        }
        ThreadStore.clearTranceSoftly(mob)

        implantFx(level, player, mob, deranged)
        return InteractionResult.CONSUME
    }

    // The fork acts only through [dispatch]; the vanilla entity interaction does nothing.
    override fun m_6880_(stack: ItemStack, player: Player, target: LivingEntity, hand: InteractionHand): InteractionResult =
        InteractionResult.PASS

    // --- effects -----------------------------------------------------------------------------------------------------

    private fun extractionFx(level: ServerLevel, player: Player, mob: Mob) {
        val chest = mob.chestOf()
        beam(level, SpellCast.muzzleOf(player), chest, GOLD_BRIGHT)
        level.m_8767_(ConjureParticleOptions(GOLD), chest.f_82479_, chest.f_82480_, chest.f_82481_, 44, 0.04, 0.04, 0.04, 0.44)
        level.m_8767_(ConjureParticleOptions(WHITE), chest.f_82479_, chest.f_82480_, chest.f_82481_, 36, 0.04, 0.04, 0.04, 0.31)
        level.m_8767_(ParticleTypes.f_123810_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 14, 0.02, 0.02, 0.02, 0.24)
        level.m_6263_(null, chest.f_82479_, chest.f_82480_, chest.f_82481_, HexloveSounds.RESONANCE_FORK_TOLL.value,
            SoundSource.PLAYERS, 1.7F, 1.0F)
    }

    private fun implantFx(level: ServerLevel, player: Player, mob: Mob, deranged: Boolean) {
        val chest = mob.chestOf()
        val accent = if (deranged) AMETHYST else GOLD_BRIGHT
        beam(level, SpellCast.muzzleOf(player), chest, accent)
        level.m_8767_(ConjureParticleOptions(if (deranged) AMETHYST else GOLD), chest.f_82479_, chest.f_82480_, chest.f_82481_,
            40, 0.55, 0.55, 0.55, 0.01)
        level.m_8767_(ConjureParticleOptions(WHITE), chest.f_82479_, chest.f_82480_, chest.f_82481_, 16, 0.14, 0.2, 0.14, 0.04)
        level.m_6263_(null, chest.f_82479_, chest.f_82480_, chest.f_82481_, HexloveSounds.SOUL_THREAD_TRANSPLANT.value,
            SoundSource.PLAYERS, 1.2F, if (deranged) 0.78F else 1.0F)
        if (deranged) {
            // a deranging implant gets a second, harsher sound
            level.m_6263_(null, chest.f_82479_, chest.f_82480_, chest.f_82481_, HexloveSounds.SOUL_THREAD_DELIRIUM_SHIFT.value,
                SoundSource.PLAYERS, 1.0F, 0.9F)
        }
    }

    /**
     * The effects aim at 55% of the mob's height above its position.
     */
    private fun Mob.chestOf() = m_20182_().m_82520_(0.0, m_20206_() * 0.55, 0.0)

    private fun beam(level: ServerLevel, from: Vec3, to: Vec3, colour: Int) {
        // Six particles per block, clamped to 6..48. A 3-block gap gives 18 steps; 10 blocks would
        // give 60, capped at 48. The inclusive range draws steps + 1 points.
        val steps = ceil(from.m_82554_(to) * 6.0).toInt().coerceIn(6, 48)
        for (i in 0..steps) {
            val p = from.m_165921_(to, i.toDouble() / steps)
            level.m_8767_(ConjureParticleOptions(colour), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.012, 0.012, 0.012, 0.0)
        }
    }

    // --- tooltip -----------------------------------------------------------------------------------------------------

    override fun m_7373_(stack: ItemStack, level: Level?, tooltip: MutableList<Component>, flag: TooltipFlag) {
        tooltip.add(Component.m_237115_("item.hexlove.resonance_tuning_fork.hint").m_130940_(ChatFormatting.DARK_GRAY))
        tooltip.add(Component.m_237115_("item.hexlove.resonance_tuning_fork.hint_implant")
            .m_130940_(ChatFormatting.DARK_GRAY))
        super.m_7373_(stack, level, tooltip, flag)
    }

    companion object {
        private const val GOLD_BRIGHT = 0xFFE9B0
        private const val GOLD = 0xFFC94A
        private const val WHITE = 0xF6F0FF
        private const val AMETHYST = 0x9A5BD8

        /** Routes a strike on a living entity: other items pass, a sneaking strike implants, any other extracts. */
        fun dispatch(stack: ItemStack, player: Player, target: LivingEntity, hand: InteractionHand): InteractionResult {
            // A stack that is not a fork passes, so other items keep their own handling.
            val fork = stack.m_41720_() as? ResonanceTuningForkItem ?: return InteractionResult.PASS
            val level = target.m_9236_()
            // The client only reports success. All changes happen on the server.
            if (level.f_46443_) return InteractionResult.SUCCESS
            level as ServerLevel
            // Living entities that are not a Mob cannot be struck for a thread.
            val mob = target as? Mob ?: return InteractionResult.FAIL
            // Types in this tag refuse both extraction and implanting.
            if (mob.m_6095_().m_204039_(HexloveTags.THREAD_IMMUNE)) return InteractionResult.FAIL
            return if (player.m_6144_()) fork.implant(level, player, mob, hand)
            else fork.extract(level, player, mob)
        }
    }
}
