/*
 * Plays spell sounds on the client, both throttled one-shot sounds and looping sounds tied to an
 * entity or a charging player. advance is meant to run once per tick: it refills the per-tick
 * budget and drops expired cooldowns, which playThrottled then reads. Loops are SpellFormLoop
 * instances built with a keep-alive predicate. The start and stop methods only edit loopByEntity
 * and chargeByPlayer, and each loop checks those maps through its predicate.
 */
package io.github.zallenex.hexlove.client.spell

import io.github.zallenex.hexlove.registry.HexloveSounds
import net.minecraft.client.Minecraft
import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.client.resources.sounds.SoundInstance
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn
import java.util.UUID
import java.util.WeakHashMap

@OnlyIn(Dist.CLIENT)
object SpellAudio {

    private const val BUDGET_PER_TICK = 4

    private const val PER_SIG_COOLDOWN = 3

    private var tick = 0
    private var budgetLeft = BUDGET_PER_TICK
    /**
     * Maps each event to the tick from which it may play again.
     */
    private val cooldown = HashMap<SoundEvent, Int>()

    fun advance() {
        tick++
        budgetLeft = BUDGET_PER_TICK
        val it = cooldown.entries.iterator()
        // An entry is removed once tick reaches its stored tick.
        while (it.hasNext()) if (tick >= it.next().value) it.remove()
    }

    // Non-essential sounds are limited to a per-tick budget and a per-event cooldown.
    fun playThrottled(
        pos: Vec3,
        event: SoundEvent,
        volume: Float = 0.55f,
        pitch: Float = 1.0f,
        essential: Boolean = false
    ) {
        val mc = Minecraft.m_91087_()
        // Essential sounds skip both limits and use up neither.
        if (!essential) {
            if (budgetLeft <= 0) return
            // An event played at tick 10 stores 13, so calls at ticks 11 and 12 are dropped and a
            // call at 13 plays.
            if (tick < (cooldown[event] ?: 0)) return
            budgetLeft--
            cooldown[event] = tick + PER_SIG_COOLDOWN
        }
        mc.m_91106_().m_120367_(
            SimpleSoundInstance(
                event.m_11660_(),
                SoundSource.PLAYERS,
                volume,
                pitch,
                mc.f_91074_?.m_217043_() ?: RandomSource.m_216327_(),
                false, 0,
                SoundInstance.Attenuation.LINEAR,
                pos.f_82479_, pos.f_82480_, pos.f_82481_,
                false
            )
        )
    }

    /**
     * Keyed by the entity's m_19879_() int id.
     */
    private val loopByEntity = HashMap<Int, SpellFormLoop>()

    private val chargeByPlayer = WeakHashMap<UUID, SpellFormLoop>()

    fun startFormLoop(entity: Entity, event: SoundEvent, peakVolume: Float = 0.35f) {
        // Stopping first replaces any earlier loop for the same entity.
        stopFormLoop(entity)
        // lateinit lets the predicate refer to its own loop. It stays true only while this exact
        // loop is registered, so a restart or a stop ends the old one.
        lateinit var loop: SpellFormLoop
        loop = SpellFormLoop(event, entity, followPlayer = null, peakVolume) {
            entity.m_6084_() && activeLoopRef(entity.m_19879_()) === loop
        }
        loopByEntity[entity.m_19879_()] = loop
        Minecraft.m_91087_().m_91106_().m_120367_(loop)
    }

    fun stopFormLoop(entity: Entity) {
        loopByEntity.remove(entity.m_19879_())
    }

    private fun activeLoopRef(id: Int): SpellFormLoop? = loopByEntity[id]

    fun startChargeLoop(player: Player) {
        val id = player.m_20148_()
        // If an existing loop's m_7801_() returns false, no second loop is started.
        if (chargeByPlayer[id]?.m_7801_() == false) return
        val event = HexloveSounds.SPELL_FORM_CHARGE.value
        val loop = SpellFormLoop(event, followEntity = null, followPlayer = player, peakVolume = 0.30f) {
            // Removing the map entry in stopChargeLoop makes this predicate false.
            chargeByPlayer[id] != null && player.m_6084_() && player.m_6117_()
        }
        chargeByPlayer[id] = loop
        Minecraft.m_91087_().m_91106_().m_120367_(loop)
    }

    fun stopChargeLoop(player: Player) {
        chargeByPlayer.remove(player.m_20148_())
    }

    fun chargeLock(player: Player) {
        // Raises the sound to 0.6 of m_20192_() above m_20182_(). Being essential, it bypasses the
        // throttle.
        val pos = player.m_20182_().m_82520_(0.0, player.m_20192_() * 0.6, 0.0)
        playThrottled(
            pos,
            HexloveSounds.SPELL_FORM_CHARGE_LOCK.value,
            0.45f,
            1.0f,
            essential = true
        )
    }
}
