/*
 * Keeps life debts in one SavedData per server, fetched from the overworld's data storage under
 * the name hexlove, or created empty on first use. Each debtor has at most one entry in an
 * insertion-ordered map. Changes through addDebt and consumeDebt mark the data dirty so it gets
 * written, and save and load round-trip it as a compound keyed by debtor UUID strings.
 */
package io.github.zallenex.hexlove.world

import net.minecraft.nbt.CompoundTag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.saveddata.SavedData
import java.util.UUID

/**
 * Hexlove's saved data, kept with the overworld: the life debts owed by one entity to another.
 */
class HexloveWorldData : SavedData() {
    /** One debt: [amount] of health owed to [creditor] since game time [createdAt]. */
    data class Debt(val amount: Float, val creditor: UUID, val createdAt: Long)

    private val owed = LinkedHashMap<UUID, Debt>()
    /**
     * A read-only typed view of the live map, not a copy.
     */
    val debts: Map<UUID, Debt> get() = owed

    fun debtOf(debtor: UUID): Float = owed[debtor]?.amount ?: 0f

    /** Removes and returns the debt of [debtor]. */
    fun consumeDebt(debtor: UUID): Debt? = owed.remove(debtor)?.also { setDirty() }

    /** Adds [amount] to what [debtor] owes; an existing debt keeps its creditor and start time. */
    fun addDebt(debtor: UUID, amount: Float, creditor: UUID, createdAt: Long) {
        // Example: adding 4 owed to c1 at time 10, then 2 owed to c2 at time 50, leaves Debt(6,
        // c1, 10).
        owed.merge(debtor, Debt(amount, creditor, createdAt)) { old, _ -> old.copy(amount = old.amount + amount) }
        setDirty()
    }

    override fun save(tag: CompoundTag): CompoundTag {
        val list = CompoundTag()
        for ((debtor, debt) in owed) {
            list.put(debtor.toString(), CompoundTag().apply {
                putFloat("amount", debt.amount)
                putUUID("creditor", debt.creditor)
                putLong("createdAt", debt.createdAt)
            })
        }
        tag.put("debts", list)
        return tag
    }

    companion object {
        fun get(server: MinecraftServer): HexloveWorldData =
            server.overworld().dataStorage.computeIfAbsent(::load, ::HexloveWorldData, "hexlove")

        private fun load(tag: CompoundTag): HexloveWorldData {
            val data = HexloveWorldData()
            val list = tag.getCompound("debts")
            for (key in list.allKeys) {
                val debt = list.getCompound(key)
                // Loading writes the map directly, without setDirty.
                data.owed[UUID.fromString(key)] = Debt(debt.getFloat("amount"), debt.getUUID("creditor"), debt.getLong("createdAt"))
            }
            return data
        }
    }
}
