package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.world.item.ItemStack

/**
 * NBT-backed state of an infuser stack: a flask of love permille, capped by the
 * tier's capacity, plus a reserve of item slots that can top the flask up.
 */
object InfuserData {

    // ---------- item-value table ----------

    private const val FLASK = "hexlove:flask"
    private const val SLOTS = "hexlove:infuser_slots"

    /** 1 unit = 1000 permille. */
    const val UNIT = 1000

    /** Love permille one item is worth (0 for non-love-juice). */
    fun valueOf(stack: ItemStack): Int = when {
        stack.isEmpty -> 0
        stack.`is`(HexloveItems.LAUDANUM.value) -> UNIT
        // One block is worth 9 items, so 9 × 1000 = 9000 permille.
        stack.`is`(HexloveItems.LAUDANUM_BLOCK.value) -> 9 * UNIT
        else -> 0
    }

    /** Whether [stack] has a love value. */
    fun accepts(stack: ItemStack): Boolean = valueOf(stack) > 0

    /** The infuser stack's tier, or null when [stack] isn't the infuser. */
    fun tierOf(stack: ItemStack): InfuserTier? = (stack.item as? InfuserItem)?.tier

    /** Whether [stack] is any infuser tier. */
    fun isInfuser(stack: ItemStack): Boolean = stack.item is InfuserItem

    // ---------- flask (permille) ----------

    fun flask(stack: ItemStack): Int =
        (tierOf(stack)?.let { stack.tag?.getInt(FLASK) } ?: 0)
            .coerceIn(0, tierOf(stack)?.capacity ?: 0)

    fun setFlask(stack: ItemStack, permille: Int) {
        val tier = tierOf(stack) ?: return
        val v = permille.coerceIn(0, tier.capacity)
        // At zero the key is removed, and an emptied tag is set to null, so the stack carries no
        // empty tag.
        if (v == 0) {
            stack.tag?.remove(FLASK)
            if (stack.tag?.isEmpty == true) stack.tag = null
        } else {
            stack.orCreateTag.putInt(FLASK, v)
        }
    }

    fun capacity(stack: ItemStack): Int = tierOf(stack)?.capacity ?: 0

    /** Fill fraction 0..1, derived from the flask only. */
    fun fillFraction(stack: ItemStack): Float {
        val cap = capacity(stack)
        // A non-infuser has capacity 0; the guard avoids dividing by it.
        return if (cap <= 0) 0f else flask(stack).toFloat() / cap
    }

    // ---------- reserve pool (item slots, permille each) ----------

    /** The reserve slot stacks stored on [stack], one entry per tier slot. */
    fun contents(stack: ItemStack): Array<ItemStack> {
        val tier = tierOf(stack)
        val slots = tier?.slots ?: 0
        val out = Array(slots) { ItemStack.EMPTY }
        // With no stored list every tier slot reads as empty.
        val list = stack.tag?.getList(SLOTS, Tag.TAG_COMPOUND.toInt()) ?: return out
        for (entry in list) {
            val t = entry as CompoundTag
            val slot = t.getInt("slot")
            // Entries whose slot index lies outside the tier's slots are ignored.
            if (slot in out.indices) out[slot] = ItemStack.of(t)
        }
        return out
    }

    fun writeContents(stack: ItemStack, contents: Array<ItemStack>) {
        val list = ListTag()
        for (i in contents.indices) {
            // Empty slots are not saved; the stored "slot" index keeps later stacks in their
            // positions.
            if (contents[i].isEmpty) continue
            val t = CompoundTag()
            t.putInt("slot", i)
            list.add(contents[i].save(t))
        }
        if (list.isEmpty()) {
            stack.tag?.remove(SLOTS)
            if (stack.tag?.isEmpty == true) stack.tag = null
        } else {
            stack.orCreateTag.put(SLOTS, list)
        }
    }

    /** Love permille staked in the reserve pool. */
    fun reservePermille(stack: ItemStack): Int =
        contents(stack).sumOf { valueOf(it).toLong() * it.count }.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

    /** Whole units staked in the reserve pool. */
    fun reserveUnits(stack: ItemStack): Int = reservePermille(stack) / UNIT

    /** Flask + reserve, in permille, capped at [Int.MAX_VALUE]. */
    fun totalPermille(stack: ItemStack): Int = (flask(stack).toLong() + reservePermille(stack)).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

    // ---------- top-up ----------

    /**
     * Top the flask up from reserve stacks, one item at a time while a whole item still fits.
     * Returns the permille actually moved.
     */
    fun topUp(stack: ItemStack): Int {
        val tier = tierOf(stack) ?: return 0
        var f = flask(stack)
        if (f >= tier.capacity) return 0
        val contents = contents(stack)
        var moved = 0
        var dirty = false
        // One pass takes at most one item per slot, so passes repeat until a full pass moves
        // nothing. With capacity 10000, flask 500 and 20 laudanum, nine items move, giving 9500. A
        // tenth would need 1000 but only 500 fits.
        var progressed = true
        while (progressed) {
            progressed = false
            for (i in contents.indices) {
                val st = contents[i]
                if (st.isEmpty) continue
                val v = valueOf(st)
                // An item is taken only when its whole value fits, never part of it.
                if (v <= 0 || tier.capacity - f < v) continue
                st.shrink(1)
                if (st.isEmpty) contents[i] = ItemStack.EMPTY
                f += v; moved += v
                dirty = true
                progressed = true
            }
        }
        // The tag is rewritten only when something moved.
        if (dirty) { setFlask(stack, f); writeContents(stack, contents) }
        return moved
    }

    /** Permille → a unit string (e.g. 1500 → "1.5"). */
    fun formatUnits(permille: Int): String {
        val whole = permille / UNIT
        val frac = permille % UNIT
        if (frac == 0) return "$whole"
        // Padding keeps leading zeros and trimming drops trailing ones: 1050 becomes "1.05" and
        // 1500 becomes "1.5".
        return "$whole." + frac.toString().padStart(3, '0').trimEnd('0')
    }
}
