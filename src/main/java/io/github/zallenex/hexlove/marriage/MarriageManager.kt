/*
 * Stores marriage records in a SavedData list on the overworld, created empty under the name
 * hexlove_marriages on first access. Records are not removed here. marry flags the earlier active
 * records of either partner inactive and appends the new one, and recordOf returns the latest
 * record naming the player, active or not.
 */
package io.github.zallenex.hexlove.marriage

import io.github.zallenex.hexlove.world.MarriageRecord
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.saveddata.SavedData
import java.util.UUID

/** Marriages between players, kept with the overworld's saved data. */
object MarriageManager {
    fun isActive(server: MinecraftServer, player: UUID): Boolean = recordOf(server, player)?.active == true

    /**
     * marry appends, so lastOrNull gives the newest record; isActive reads only that one.
     */
    fun recordOf(server: MinecraftServer, player: UUID): MarriageRecord? =
        data(server).records.lastOrNull { it.contains(player) }

    /** Marries [a] and [b]; any earlier marriage of either ends. The colours follow from the pair. */
    fun marry(server: MinecraftServer, a: UUID, b: UUID, now: Long): MarriageRecord {
        val data = data(server)
        data.records.replaceAll { if (it.active && (it.contains(a) || it.contains(b))) it.copy(active = false) else it }
        // The colours come from the two UUID hashes, and XOR makes (a, b) and (b, a) give the same
        // seed. colour keeps the low 24 bits, and accent keeps the low 24 bits after a left
        // rotation by 8. For example, seed 0x12345678 gives colour 0x345678 and accent 0x567812.
        val seed = a.hashCode() xor b.hashCode()
        return MarriageRecord(a, b, true, now, seed and 0xFFFFFF, seed.rotateLeft(8) and 0xFFFFFF)
            .also { data.records += it; data.setDirty() }
    }

    private fun data(server: MinecraftServer): Data =
        server.overworld().dataStorage.computeIfAbsent(Data::load, ::Data, "hexlove_marriages")

    private class Data : SavedData() {
        val records = ArrayList<MarriageRecord>()

        override fun save(tag: CompoundTag): CompoundTag {
            tag.put("marriages", ListTag().apply {
                for (r in records) add(CompoundTag().apply {
                    putUUID("a", r.a); putUUID("b", r.b); putBoolean("active", r.active)
                    putLong("createdAt", r.createdAt); putInt("colour", r.colour); putInt("accent", r.accentColour)
                })
            })
            return tag
        }

        companion object {
            fun load(tag: CompoundTag): Data = Data().apply {
                // Type 10 selects compound elements; a missing key gives an empty list and so an
                // empty store.
                val list = tag.getList("marriages", 10)
                for (i in 0 until list.size) list.getCompound(i).let {
                    records += MarriageRecord(it.getUUID("a"), it.getUUID("b"), it.getBoolean("active"), it.getLong("createdAt"), it.getInt("colour"), it.getInt("accent"))
                }
            }
        }
    }
}
