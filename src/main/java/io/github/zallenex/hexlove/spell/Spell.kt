package io.github.zallenex.hexlove.spell

import io.github.zallenex.hexlove.item.ThreadData
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import java.util.UUID

/**
 * A woven spell: a **core** thread, whose donor supplies the spell's [form], plus **mod** threads.
 *
 * Threads whose donor already appeared earlier in the spell contribute their stat ops at
 * [SAME_DONOR_STAT_DAMPING] scale (see [stats]); the first occurrence counts at full scale.
 * Hooks of every active thread still fire, with the repeat rank exposed through
 * [DONOR_RANK_FLAG] (see [fireHooks]).
 */
data class Spell(
    val core: WovenThread,
    val mods: List<WovenThread>,
    /** The instability the spell was woven with. */
    val instability: Double,
    val author: String,
    val authorId: UUID?,
) {
    /** The form native to the core's donor. */
    val form: SpellForm get() = ThreadMods.of(core.donor).nativeForm

    /**
     * Core comes first, so the core's donor always holds rank 0 and its ops count at full scale;
     * mods repeating that donor are damped.
     */
    val allThreads: List<WovenThread> get() = listOf(core) + mods

    /**
     * The cast's stats: the form's base stats with every thread's ops applied (via
     * [SpellStats.apply]), a repeated donor's ops damped to [SAME_DONOR_STAT_DAMPING], first
     * occurrence full. Cost then passes through [SpellWeaving.castCostOf] for the mods.
     */
    fun stats(): SpellStats {
        val ops = ArrayList<Pair<StatOp, Double>>()
        // Ranks here count every thread, whether its hooks are active or not. For example, core
        // donor A with mods A and B, all at scale 1.0, gives scales 1.0, 0.01 and 1.0.
        forEachWithDonorRank(allThreads, { it.donor }) { rank, thread ->
            val effScale = if (rank == 0) thread.scale else thread.scale * SAME_DONOR_STAT_DAMPING
            ThreadMods.of(thread.donor).ops.forEach { ops += it to effScale }
        }
        return SpellStats.apply(form.baseStats(), ops).also {
            // The cost is replaced after all ops are applied, so the mod cost step works from the
            // already modified cost.
            it.cost = SpellWeaving.castCostOf(it.cost, mods)
        }
    }

    /**
     * Runs [action] on each active thread's [ThreadMod]. While it runs, [ctx.flags][SpellCtx.flags]
     * carries `"donor.rank"`: 0 for the first thread of a donor, 1, 2, … for repeats of the same
     * donor. The flag is removed afterwards.
     */
    fun fireHooks(ctx: SpellCtx, action: (ThreadMod) -> Unit) {
        // Ranks here count only active threads, unlike in stats. A repeat whose earlier same-donor
        // thread has hooks off still gets rank 0.
        forEachWithDonorRank(activeMods(), { it.second.donor }) { rank, active ->
            val (mod, _) = active
            // This overwrites any value that a previous hook or the caller left under the flag.
            ctx.flags[DONOR_RANK_FLAG] = rank.toDouble()
            action(mod)
        }
        ctx.flags.remove(DONOR_RANK_FLAG)
    }

    fun activeMods(): List<Pair<ThreadMod, WovenThread>> =
        allThreads.filter { it.hooksActive }.map { ThreadMods.of(it.donor) to it }

    /** Whether any active mod is chargeable. */
    val chargeable: Boolean get() = activeMods().any { it.first.chargeable }

    /**
     * Total charge duration in ticks: [BASE_CHARGE_TICKS], plus two more base durations for every
     * [ThreadMod.chargeStacksTime] mod beyond the first.
     */
    val chargeTicks: Int get() {
        val heavies = activeMods().count { it.first.chargeStacksTime }
        // For example, zero or one such mod gives 20 ticks, two give 60, and three give 100.
        val extra = (heavies - 1).coerceAtLeast(0) * 2
        val base = BASE_CHARGE_TICKS * (1 + extra)
        return base
    }

    companion object {
        const val BASE_CHARGE_TICKS = 20

        /** Stat contribution scale for threads whose donor already appeared earlier in the spell. */
        const val SAME_DONOR_STAT_DAMPING = 0.01

        /**
         * Flag written into [SpellCtx.flags] while [fireHooks] runs a hook, so hook code can tell
         * whether the firing mod is a donor's first appearance (rank 0) or a repeat (rank 1+).
         * Removed once all hooks have run.
         */
        const val DONOR_RANK_FLAG = "donor.rank"

        private inline fun <T> forEachWithDonorRank(
            items: Iterable<T>, donorOf: (T) -> ResourceLocation, action: (Int, T) -> Unit,
        ) {
            // Rank is the number of earlier items with the same donor, so item order decides which
            // occurrence counts as the first.
            val counts = HashMap<ResourceLocation, Int>()
            for (item in items) {
                val donor = donorOf(item)
                val rank = counts.getOrDefault(donor, 0)
                counts[donor] = rank + 1
                action(rank, item)
            }
        }

        const val NBT_KEY = "hexlove:spell"

        /** Reads the spell stored under [NBT_KEY]; null when the item carries no tag. */
        fun of(stack: ItemStack): Spell? = stack.tag?.getCompound(NBT_KEY)?.let { readTag(it) }

        fun write(stack: ItemStack, spell: Spell) {
            // This replaces any spell already stored on the stack.
            stack.orCreateTag.put(NBT_KEY, writeTag(spell))
        }

        private const val CORE = "core"
        private const val MODS = "mods"
        private const val DONOR = "donor"
        private const val INTEGRITY = "integrity"
        private const val HOOKS = "hooks"
        private const val INSTABILITY = "instability"
        private const val AUTHOR = "author"
        private const val AUTHOR_ID = "authorId"

        fun writeTag(spell: Spell): CompoundTag {
            val tag = CompoundTag()
            tag.put(CORE, writeThread(spell.core))
            tag.put(MODS, ListTag().also { list -> spell.mods.forEach { list.add(writeThread(it)) } })
            tag.putDouble(INSTABILITY, spell.instability)
            tag.putString(AUTHOR, spell.author)
            // A null author id writes no key, and readTag maps the missing key back to null.
            spell.authorId?.let { tag.putUUID(AUTHOR_ID, it) }
            return tag
        }

        fun readTag(tag: CompoundTag): Spell? {
            // A missing spell compound reads back as an empty compound, so it also returns null
            // here.
            if (!tag.contains(CORE)) return null
            val core = readThread(tag.getCompound(CORE)) ?: return null
            // Entries that fail to parse are dropped, so a read spell can have fewer mods than
            // were written.
            val mods = tag.getList(MODS, Tag.TAG_COMPOUND.toInt()).mapNotNull { readThread(it as CompoundTag) }
            return Spell(core, mods, tag.getDouble(INSTABILITY), tag.getString(AUTHOR),
                if (tag.hasUUID(AUTHOR_ID)) tag.getUUID(AUTHOR_ID) else null)
        }

        /** An unparsable donor id drops the thread. */
        private fun readThread(tag: CompoundTag): WovenThread? {
            val donor = ResourceLocation.tryParse(tag.getString(DONOR)) ?: return null
            return WovenThread(donor, tag.getInt(INTEGRITY), tag.getBoolean(HOOKS))
        }

        private fun writeThread(thread: WovenThread): CompoundTag = CompoundTag().apply {
            putString(DONOR, thread.donor.toString())
            putInt(INTEGRITY, thread.integrity)
            putBoolean(HOOKS, thread.hooksActive)
        }

        /**
         * Builds a [WovenThread] from a thread item: its donor and integrity, hooks active above
         * 40 integrity. Returns null when the item has no donor.
         */
        fun fromJar(stack: ItemStack): WovenThread? {
            val donor = ThreadData.donorId(stack) ?: return null
            val integrity = ThreadData.integrity(stack)
            // An integrity of exactly 40 leaves hooks inactive.
            return WovenThread(donor, integrity, hooksActive = integrity > 40)
        }
    }
}
