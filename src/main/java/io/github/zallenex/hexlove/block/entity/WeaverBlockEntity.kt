package io.github.zallenex.hexlove.block.entity

import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.menu.WeaverMenu
import io.github.zallenex.hexlove.networking.msg.MsgWeaverReservoirS2C
import io.github.zallenex.hexlove.registry.HexloveBlockEntities
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.SpellWeaving
import io.github.zallenex.hexlove.spell.WovenThread
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.Container
import net.minecraft.world.MenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import java.util.UUID

class WeaverBlockEntity(pos: BlockPos, state: BlockState) :
    BlockEntity(HexloveBlockEntities.WEAVER.value, pos, state), MenuProvider, Container {

    // Slot 0: core (a soul thread to weave from, or an already woven spell to read)
    // Slot 1: modifier input thread
    // Slot 2: amethyst shards, paid when a weave that costs shards is started
    private val slots = arrayOf(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY)

    private val reservoir = mutableListOf<WovenThread>()

    // The player who claimed this weaver; only they may inject or weave while it is set.
    // Persisted, and cleared when the weave finishes.
    private var authorId: UUID? = null

    // The author's name, snapshotted at claim time.
    private var authorName: String = ""

    // Non-zero while the weave cinematic is running; counts up from the moment casting starts.
    private var weaveTicks = 0
    // The weave has already been committed to slot 0 for this run (so the cinematic can finish).
    private var weaveCommitted = false

    // Last player action's outcome, shown on the weaver screen. `feedbackSerial` bumps on every
    // new action so the client can tell a repeat of the same result from the same message sticking around.
    private var feedbackCode = FEEDBACK_NONE
    private var feedbackSerial = 0

    // Cached count of adjacent stabilizers. `scanPending` stays set until a scan has completed,
    // e.g. while a neighbouring chunk is not loaded.
    private var stabilizerCountCache = 0
    private var scanPending = true

    fun stabilizerCount(): Int = stabilizerCountCache

    // The cap this weaver holds, derived from its stabilizers.
    fun cap(): Double = SpellWeaving.capFor(stabilizerCountCache)

    // The instability of the current inputs: the woven spell's own, or the total of core and reservoir.
    fun instability(): Double {
        val core = slots[CORE_SLOT]
        // A woven spell reports the instability stored on it.
        if (core.`is`(HexloveItems.WOVEN_SPELL.value)) {
            // A woven spell whose data cannot be read counts as 0.0.
            return Spell.of(core)?.instability ?: 0.0
        }
        return SpellWeaving.totalInstability(coreThread(), reservoirCopy())
    }

    fun reservoirCopy(): List<WovenThread> = reservoir.toList()

    // Weave cinematic progress — drives the crafting panel animations on the client.
    fun weaveProgressTicks(): Int = weaveTicks
    fun isWeaving(): Boolean = weaveTicks > 0

    fun authorName(): String = authorName

    // What the last player action did — the serial changes on every new action, so the
    // client can react even when the code repeats.
    fun feedbackCode(): Int = feedbackCode
    fun feedbackSerial(): Int = feedbackSerial

    private fun coreThread(): WovenThread? {
        val s = slots[CORE_SLOT]
        if (!s.`is`(HexloveItems.SOUL_THREAD.value)) return null
        return Spell.fromJar(s)
    }

    // Recount the stabilizers on the six neighbouring blocks. If a neighbour chunk is not loaded
    // the scan is abandoned (`scanPending` stays set and `serverTick` retries) so an unloaded
    // stabilizer is never mistaken for a missing one.
    fun refreshStabilizerCount() {
        val world = level ?: return
        if (world.isClientSide) return
        var count = 0
        for (dir in Direction.values()) {
            val at = worldPosition.relative(dir)
            // Returning before `scanPending = false` keeps the old count and retries next tick
            // instead of counting an unloaded neighbour as no stabilizer.
            if (!chunkLoaded(world, at)) return
            if (world.getBlockState(at).`is`(HexloveBlocks.STABILIZER.value)) count++
        }
        scanPending = false
        if (count != stabilizerCountCache) {
            stabilizerCountCache = count
            setChanged()
        }
    }

    // Claim the weaver for this player when it is empty and idle. Returns false if someone else owns it.
    fun tryClaim(player: ServerPlayer): Boolean {
        // An empty, idle weaver is reclaimed even if another player's id is still set, so a stale
        // claim passes to whoever touches it next. The shard slot is not part of this check.
        if (reservoir.isEmpty() && slots[CORE_SLOT].isEmpty && slots[INPUT_SLOT].isEmpty && weaveTicks == 0) {
            authorId = player.uuid
            authorName = player.gameProfile.name
        }
        return authorId == null || authorId == player.uuid
    }

    // May this player work the weave? True when the weaver is unowned or the player is its author.
    fun isAuthor(player: Player): Boolean = authorId == null || authorId == player.uuid

    // Claim this weaver for `player` if nobody has yet.
    private fun claimIfUnowned(player: ServerPlayer) {
        if (authorId == null) {
            authorId = player.uuid
            authorName = player.gameProfile.name
        }
    }

    /**
     * 64.0 is 8 blocks squared, measured to the block centre. A removed or replaced block entity
     * fails the identity check.
     */
    fun isUsableBy(player: Player): Boolean =
        level?.getBlockEntity(worldPosition) === this &&
            player.distanceToSqr(worldPosition.x + 0.5, worldPosition.y + 0.5, worldPosition.z + 0.5) < 64.0

    private fun serverTick(level: ServerLevel) {
        // A deferred stabilizer scan finishes here.
        if (scanPending) refreshStabilizerCount()

        if (weaveTicks > 0) {
            weaveTicks++
            if (!weaveCommitted && weaveTicks >= WEAVE_COMMIT_TICK) {
                commitWeave(level)
            }
            // If commitWeave aborted, weaveTicks is already 0 and this check fails, leaving the
            // weave idle.
            if (weaveTicks >= WEAVE_DURATION_TICKS) {
                finishWeave()
            }
            markDirty()
        }
    }

    // Moves the filled thread in the input slot into the reservoir.
    fun injectModifier(player: ServerPlayer): Boolean {
        // Injection is refused mid-weave, in read mode, or to a non-author. These refusals set no
        // feedback code.
        if (weaveTicks > 0 || isInReadMode() || !isAuthor(player)) return false
        val modSlot = slots[INPUT_SLOT]
        if (!modSlot.`is`(HexloveItems.SOUL_THREAD.value)) return false
        if (!ThreadData.isFilled(modSlot)) return false
        val incoming = Spell.fromJar(modSlot) ?: return false
        // Only a too-unstable result is reported; every other rejection above returns silently.
        if (!SpellWeaving.accepts(coreThread(), reservoir, incoming.integrity,
                stabilizerCountCache, incoming.donor)) {
            pushFeedback(FEEDBACK_TOO_UNSTABLE)
            sync()
            return false
        }
        claimIfUnowned(player)
        reservoir.add(incoming)
        // The filled thread is replaced by an empty jar.
        slots[INPUT_SLOT] = ItemStack(HexloveItems.AMETHYST_JAR.value, 1)
        pushFeedback(FEEDBACK_INJECTED)
        sync()
        broadcastReservoir()
        return true
    }

    // Begin the weaving cinematic. The shard cost, if any, is taken from the shard slot up front;
    // the result is committed to the core slot later in the cinematic.
    fun beginWeave(player: ServerPlayer): Boolean {
        if (weaveTicks > 0) return false
        if (!isAuthor(player)) return false
        if (coreThread() == null) return false
        val shardCost = SpellWeaving.craftShardCost(reservoir, stabilizerCountCache)
        if (shardCost > 0) {
            val shards = slots[SHARD_SLOT]
            if (!shards.`is`(Items.AMETHYST_SHARD) || shards.count < shardCost) {
                pushFeedback(FEEDBACK_NEED_SHARDS)
                sync()
                return false
            }
            shards.shrink(shardCost)
            // Puts the shared EMPTY stack back in place of the zero-count stack.
            if (shards.isEmpty) slots[SHARD_SLOT] = ItemStack.EMPTY
        }
        claimIfUnowned(player)
        weaveTicks = 1
        weaveCommitted = false
        pushFeedback(FEEDBACK_WEAVE_STARTED)
        sync()
        return true
    }

    private fun commitWeave(level: ServerLevel) {
        // The core was removed mid-cinematic: the run stops with no result, and the author stays
        // set.
        val core = coreThread() ?: run { weaveTicks = 0; weaveCommitted = false; return }
        val mods = reservoir.toList()
        // An empty author name is written as "?".
        val author = authorName.ifEmpty { "?" }
        val woven = SpellWeaving.weave(core, mods, author, authorId)
        val stack = ItemStack(HexloveItems.WOVEN_SPELL.value, 1)
        Spell.write(stack, woven)
        // The soul thread in the core slot is replaced by the woven spell, and the reservoir is
        // consumed with it.
        slots[CORE_SLOT] = stack
        reservoir.clear()
        weaveCommitted = true
        sync()
        broadcastReservoir()
    }

    private fun finishWeave() {
        // Resetting the author here frees the weaver for the next claim even though the woven
        // spell stays in the core slot.
        weaveTicks = 0
        weaveCommitted = false
        // The weave is over — release the weaver for the next claim.
        authorId = null
        authorName = ""
        sync()
    }

    fun isInReadMode(): Boolean = slots[CORE_SLOT].`is`(HexloveItems.WOVEN_SPELL.value)

    fun sendReservoirTo(player: ServerPlayer) {
        MsgWeaverReservoirS2C(worldPosition, reservoir.toList()).sendToPlayer(player)
    }

    private fun broadcastReservoir() {
        val server = level as? ServerLevel ?: return
        val msg = MsgWeaverReservoirS2C(worldPosition, reservoir.toList())
        val cp = ChunkPos(worldPosition)
        // Every player the chunk map lists for this chunk receives the reservoir, not only the
        // player using the screen.
        server.chunkSource.chunkMap.getPlayers(cp, false).forEach { msg.sendToPlayer(it) }
    }

    private fun pushFeedback(code: Int) {
        feedbackCode = code
        // The serial wraps within 0..32767: 32767 + 1 masks to 0, so it never goes negative.
        feedbackSerial = (feedbackSerial + 1) and 0x7fff
    }

    /**
     * Only the three slots drop as items. Reservoir threads are cleared with nothing dropped, and
     * the author is left as it was.
     */
    fun dropAllOnBreak() {
        val server = level as? ServerLevel ?: return
        for (i in slots.indices) {
            if (!slots[i].isEmpty) {
                dropStackAt(server, worldPosition, slots[i])
                slots[i] = ItemStack.EMPTY
            }
        }
        reservoir.clear()
        weaveTicks = 0
        weaveCommitted = false
    }

    // ---------- Container ----------
    override fun m_6643_(): Int = slots.size
    override fun isEmpty(): Boolean = slots.all { it.isEmpty }
    override fun m_8020_(slot: Int): ItemStack = slots.getOrElse(slot) { ItemStack.EMPTY }
    override fun m_7407_(slot: Int, amount: Int): ItemStack {
        if (slot !in slots.indices) return ItemStack.EMPTY
        val s = slots[slot].split(amount)
        setChanged()
        return s
    }
    /**
     * Per the Container contract, this removal does not mark the block changed.
     */
    override fun m_8016_(slot: Int): ItemStack {
        if (slot !in slots.indices) return ItemStack.EMPTY
        val s = slots[slot]
        slots[slot] = ItemStack.EMPTY
        return s
    }
    override fun m_6836_(slot: Int, stack: ItemStack) {
        if (slot !in slots.indices) return
        slots[slot] = stack
        setChanged()
    }
    override fun m_6542_(player: Player): Boolean = isUsableBy(player)
    override fun clearContent() { for (i in slots.indices) slots[i] = ItemStack.EMPTY; setChanged() }

    override fun canPlaceItem(slot: Int, stack: ItemStack): Boolean = when (slot) {
        CORE_SLOT -> stack.`is`(HexloveItems.SOUL_THREAD.value) || stack.`is`(HexloveItems.WOVEN_SPELL.value)
        // A woven spell in the core slot locks the input slot against new threads.
        INPUT_SLOT -> !isInReadMode() && stack.`is`(HexloveItems.SOUL_THREAD.value)
        SHARD_SLOT -> stack.`is`(Items.AMETHYST_SHARD)
        else -> false
    }

    // ---------- Menu ----------
    override fun getDisplayName(): Component = Component.translatable("block.hexlove.weaver")
    override fun createMenu(id: Int, inv: Inventory, player: Player): AbstractContainerMenu =
        WeaverMenu(id, inv, this)

    // ---------- NBT ----------
    override fun saveAdditional(tag: CompoundTag) {
        super.saveAdditional(tag)
        val items = ListTag()
        for (i in slots.indices) {
            if (!slots[i].isEmpty) {
                val e = CompoundTag(); e.putInt("slot", i); slots[i].save(e); items.add(e)
            }
        }
        // An empty list is left out of the tag, and load treats a missing list as empty.
        if (items.size > 0) tag.put(SLOTS_TAG, items)

        val res = ListTag()
        for (t in reservoir) {
            val e = CompoundTag()
            e.putString("donor", t.donor.toString())
            e.putInt("integrity", t.integrity)
            e.putBoolean("hooks", t.hooksActive)
            res.add(e)
        }
        if (res.size > 0) tag.put(RES_TAG, res)

        authorId?.let { tag.putUUID(AUTHOR_TAG, it) }
        if (authorName.isNotEmpty()) tag.putString(AUTHOR_NAME_TAG, authorName)
        if (weaveTicks > 0) tag.putInt(WEAVE_TAG, weaveTicks)
        if (weaveCommitted) tag.putBoolean(WEAVE_COMMITTED_TAG, true)
    }

    override fun load(tag: CompoundTag) {
        super.load(tag)
        // Clearing first means any slot missing from the tag loads as empty rather than keeping
        // the old stack.
        for (i in slots.indices) slots[i] = ItemStack.EMPTY
        if (tag.contains(SLOTS_TAG)) {
            // 10 is the NBT compound tag type.
            val items = tag.getList(SLOTS_TAG, 10)
            for (i in 0 until items.size) {
                val e = items.getCompound(i)
                val s = e.getInt("slot")
                if (s in slots.indices) slots[s] = ItemStack.of(e)
            }
        }
        reservoir.clear()
        if (tag.contains(RES_TAG)) {
            val res = tag.getList(RES_TAG, 10)
            for (i in 0 until res.size) {
                val e = res.getCompound(i)
                // An entry whose donor id does not parse is dropped, and the rest still load.
                val donor = ResourceLocation.tryParse(e.getString("donor")) ?: continue
                reservoir.add(WovenThread(donor, e.getInt("integrity"), e.getBoolean("hooks")))
            }
        }
        authorId = if (tag.hasUUID(AUTHOR_TAG)) tag.getUUID(AUTHOR_TAG) else null
        // A missing name loads as "" and a missing weave count loads as 0, which means idle.
        authorName = tag.getString(AUTHOR_NAME_TAG)
        weaveTicks = tag.getInt(WEAVE_TAG)
        weaveCommitted = tag.getBoolean(WEAVE_COMMITTED_TAG)
    }

    /**
     * The client receives the full save data, including the author id and reservoir.
     */
    override fun getUpdateTag(): CompoundTag = CompoundTag().also { saveAdditional(it) }
    override fun getUpdatePacket(): Packet<ClientGamePacketListener>? = ClientboundBlockEntityDataPacket.create(this)

    private fun sync() { super.setChanged(); level?.sendBlockUpdated(worldPosition, blockState, blockState, Block.UPDATE_ALL) }
    /**
     * Saves without sending a block update; the per-tick path uses this so a running cinematic
     * does not resend the whole tag every tick.
     */
    private fun markDirty() { super.setChanged() }
    /**
     * Every Container write goes through here, so each slot change saves and also pushes a block
     * update with the full update tag to clients.
     */
    override fun setChanged() { sync() }

    companion object {
        const val CORE_SLOT = 0
        const val INPUT_SLOT = 1
        const val SHARD_SLOT = 2
        const val INJECT_BUTTON = 1
        const val WEAVE_BUTTON = 2
        // Total cast→result length, and the tick at which the result is committed within it.
        private const val WEAVE_DURATION_TICKS = 60
        private const val WEAVE_COMMIT_TICK = 42
        // feedbackCode values; only these codes cross the wire.
        const val FEEDBACK_NONE = 0
        const val FEEDBACK_INJECTED = 1
        const val FEEDBACK_TOO_UNSTABLE = 2
        // Not enough amethyst shards to start the weave.
        const val FEEDBACK_NEED_SHARDS = 3
        const val FEEDBACK_WEAVE_STARTED = 4
        // NBT tag keys.
        private const val SLOTS_TAG = "slots"
        private const val RES_TAG = "reservoir"
        private const val AUTHOR_TAG = "author"
        private const val AUTHOR_NAME_TAG = "authorName"
        private const val WEAVE_TAG = "weave"
        private const val WEAVE_COMMITTED_TAG = "weaveCommitted"

        @JvmStatic
        fun tick(level: ServerLevel, pos: BlockPos, state: BlockState, be: WeaverBlockEntity) {
            be.serverTick(level)
        }
    }
}
