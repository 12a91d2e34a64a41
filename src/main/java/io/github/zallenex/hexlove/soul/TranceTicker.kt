/*
 * Keeps trances that players hold through a Trocar running, one server tick at a time. For each
 * tracked mob with a holder, tick releases the trance when the holder is missing, in another
 * level, over 16 blocks away or not holding a Trocar. It then charges the holder's Laudanum
 * through the Trocar's stored burn and breaks the mob free from the Trocar tip when payment fails;
 * otherwise it sends a heartbeat and refreshes the tether. A sweep then clears stale tethers, and
 * snap handles a snapping thread with effects and a larger charge.
 */
package io.github.zallenex.hexlove.soul

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.behavior.BehaviorTracker
import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.item.TrocarItem
import io.github.zallenex.hexlove.networking.TranceTetherSync
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveSounds
import java.util.UUID
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Mob
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3

object TranceTicker {
    // Two burn rates over the same Laudanum economy:
    // - Tended (holder): 10/1000 of a unit per tick.
    // - Hollow sense: 1/1000 of a unit per tick.
    private const val PASSIVE_BURN_PERMILLE_PER_TICK = 10
    private const val HOLLOW_PASSIVE_BURN_PERMILLE_PER_TICK = 1
    private const val TETHER_RADIUS = 16.0
    /**
     * Checked against squared distance, so 256 stands for 16 blocks without a square root.
     */
    private const val TETHER_RADIUS_SQUARED = TETHER_RADIUS * TETHER_RADIUS
    private const val MAX_SNAP_BURN = 32

    fun tick(level: ServerLevel) {
        for (entity in BehaviorTracker.snapshot(level)) {
            val mob = entity as? Mob ?: continue
            val state = ThreadStore.trance(mob) ?: continue
            val holderId = state.holder ?: continue
            val holder = level.m_7654_().m_6846_().m_11259_(holderId)
            if (holder == null || holder.m_9236_() !== level) {
                // Holder offline or in another level: release the trance.
                ThreadStore.clearTranceSoftly(mob)
                continue
            }
            if (mob.m_20280_(holder) > TETHER_RADIUS_SQUARED) {
                ThreadStore.clearTranceSoftly(mob)
                continue
            }
            val trocar = holdersTrocar(holder)
            if (trocar == null) {
                // The Trocar left the palm — the voice keeps the body.
                ThreadStore.clearTranceSoftly(mob)
                continue
            }

            // Hollow voices sink 1/1000 of a unit each tick, tended 10/1000.
            val burnRate = if (ThreadStore.hollow(mob) != null) HOLLOW_PASSIVE_BURN_PERMILLE_PER_TICK else PASSIVE_BURN_PERMILLE_PER_TICK
            // Each tranced mob charges its holder's Trocar separately, so two mobs held through
            // one Trocar add both rates to the same stored burn.
            val outOfLaudanum = burnOneTick(holder, trocar, burnRate)
            if (outOfLaudanum) {
                // Burning comes before the heartbeat, so a mob that breaks free here sends no
                // heartbeat this tick.
                TranceRelease.breakFree(mob, trocarTip(holder))
                continue
            }

            TranceTetherSync.heartbeat(mob, state)

            // Keep the tether endpoint fresh so the renderer draws a live line.
            TrocarItem.setTether(trocar, mob.m_20148_(), null)
        }
        // Runs after the loop so that tethers still naming mobs released above are cleared in the
        // same tick, once trance() returns null for them.
        clearStaleTrocarTethers(level)
    }

    private fun clearStaleTrocarTethers(level: ServerLevel) {
        for (player in level.m_6907_()) {
            val trocar = holdersTrocar(player) ?: continue
            val tethered = TrocarItem.tetheredMob(trocar) ?: continue
            val mob = level.m_8791_(tethered) as? Mob
            if (mob == null || ThreadStore.trance(mob) == null) {
                TrocarItem.setTether(trocar, null, null)
            }
        }
    }

    private fun trocarTip(holder: ServerPlayer): Vec3 {
        val forward = holder.m_20154_()
        // Starts 0.62 of m_20206_() above the player's position, then moves 0.4 out along the
        // horizontal part of m_20154_() and 0.05 down.
        val base = holder.m_20182_().m_82520_(0.0, holder.m_20206_() * 0.62, 0.0)
        return base.m_82520_(forward.f_82479_ * 0.4, -0.05, forward.f_82481_ * 0.4)
    }

    private fun holdersTrocar(player: ServerPlayer): ItemStack? {
        val trocar = HexloveItems.TROCAR.value
        // When both hands hold a Trocar, the main hand's is used.
        val main = player.m_21120_(InteractionHand.MAIN_HAND)
        if (main.m_150930_(trocar)) return main
        val off = player.m_21120_(InteractionHand.OFF_HAND)
        if (off.m_150930_(trocar)) return off
        return null
    }

    /**
     * The Trocar carries its burn remainder between ticks: each time the
     * accumulated burn reaches 1000, the whole units are spent from the
     * holder's Laudanum. Returns true when the holder can't pay.
     */
    private fun burnOneTick(player: ServerPlayer, trocar: ItemStack, ratePermille: Int): Boolean {
        // Example at the tended rate: stored 995 plus 10 gives 1005, so owed is 1, remainder is 5,
        // and 1000 is asked of LaudanumBank. The hollow rate reaches 1000 once per thousand ticks;
        // the tended rate does so once per hundred.
        val total = TrocarItem.burn(trocar) + ratePermille
        if (total < 1000) {
            TrocarItem.setBurn(trocar, total)
            return false
        }

        val owed = total / 1000
        val remainder = total % 1000
        if (!LaudanumBank.spend(player, owed * 1000, false)) {
            // A failed payment wipes the remainder, so no partial burn carries over on this
            // Trocar.
            TrocarItem.setBurn(trocar, 0)
            return true
        }
        TrocarItem.setBurn(trocar, remainder)
        // One quiet tick each time Laudanum is spent.
        player.m_284548_().m_6263_(
            null,
            player.m_20185_(), player.m_20186_(), player.m_20189_(),
            HexloveSounds.SOUL_THREAD_LAUDANUM_TICK.value,
            SoundSource.PLAYERS,
            0.45f,
            1.0f,
        )
        return false
    }

    fun snap(mob: Mob, holderId: UUID?) {
        val level = mob.m_9236_() as? ServerLevel ?: return
        level.m_6263_(
            null,
            mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
            HexloveSounds.SOUL_THREAD_SNAP.value,
            SoundSource.NEUTRAL,
            1.1f,
            1.0f,
        )
        // Thread snapping: a red bloom and a pale pink spray.
        level.m_8767_(ConjureParticleOptions(0xFF3D66), mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.6, mob.m_20189_(), 36, 0.4, 0.5, 0.4, 0.18)
        level.m_8767_(ConjureParticleOptions(0xFFC0C8), mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.5, mob.m_20189_(), 18, 0.5, 0.6, 0.5, 0.24)

        // With no holder ID or an offline holder, no Laudanum is burned and no target is set, but
        // the mob still gets m_21153_(m_21233_()) and the effect.
        val holder = holderId?.let { level.m_7654_().m_6846_().m_11259_(it) }
        if (holder != null) {
            burnHolderPack(holder)
            mob.m_6710_(holder)
        }
        mob.m_21153_(mob.m_21233_())
        mob.m_7292_(MobEffectInstance(MobEffects.f_19596_, 60, 0, false, false))
    }

    /**
     * Takes up to MAX_SNAP_BURN (32) through burnUpTo. It then zeroes the stored burn on every
     * Trocar in every inventory slot, not only the one in hand.
     */
    private fun burnHolderPack(holder: ServerPlayer) {
        LaudanumBank.burnUpTo(holder, MAX_SNAP_BURN)

        val inventory = holder.m_150109_()
        for (slot in 0 until inventory.m_6643_()) {
            val stack = inventory.m_8020_(slot)
            if (stack.m_150930_(HexloveItems.TROCAR.value)) {
                TrocarItem.setBurn(stack, 0)
            }
        }
    }
}
