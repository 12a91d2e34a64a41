/*
 * Reads and writes a per-player SoulWorldMemory, stored as one compound in the player's persistent
 * data. Each change reads the memory, builds a new one and writes it back whole. Eight tames at 8
 * charge each reach the 64 that embrace spends.
 */
package io.github.zallenex.hexlove.worldsoul

import io.github.zallenex.hexlove.registry.HexloveEffects
import io.github.zallenex.hexlove.world.SoulWorldMemory
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.player.Player

/**
 * The world soul's affection for a player, kept in the player's persistent data: taming animals
 * charges it (up to 64); at a world soul altar a full charge is spent for the World's Embrace.
 */
object WorldAffection {
    private const val KEY = "hexlove:world_soul"
    const val TAME_CHARGE = 8.0
    const val FULL_CHARGE = 64.0
    /**
     * 12000 ticks, which is ten minutes at 20 ticks a second.
     */
    private const val EMBRACE_TICKS = 20 * 60 * 10

    /**
     * A player never written reads as unattuned with charge 0, since a missing compound reads back
     * empty.
     */
    fun memoryOf(player: Player): SoulWorldMemory =
        player.persistentData.getCompound(KEY).let { SoulWorldMemory(it.getBoolean("attuned"), it.getDouble("charge")) }

    private fun write(player: Player, memory: SoulWorldMemory) {
        player.persistentData.put(KEY, CompoundTag().apply { putBoolean("attuned", memory.everAttuned); putDouble("charge", memory.charge) })
    }

    /** The player has come to a world soul altar. */
    fun attune(player: Player) = write(player, memoryOf(player).withEverAttuned())

    @JvmStatic
    fun onAnimalTamed(player: ServerPlayer) = memoryOf(player).let { write(player, it.withCharge(it.charge + TAME_CHARGE)) }

    /** Spends a full charge on the World's Embrace; false (nothing spent) below a full charge. */
    fun embrace(player: Player): Boolean {
        val memory = memoryOf(player)
        if (memory.charge < FULL_CHARGE) return false
        // Charge goes to 0, so any surplus above 64 is lost.
        write(player, memory.withCharge(0.0))
        player.addEffect(MobEffectInstance(HexloveEffects.WORLDS_EMBRACE.value, EMBRACE_TICKS, 0))
        return true
    }
}
