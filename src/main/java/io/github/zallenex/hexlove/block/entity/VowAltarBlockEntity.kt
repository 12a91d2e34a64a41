/*
 * Holds two offered rings as a two-slot container, each with its offerer, the flat direction they
 * stood in and the game tick it arrived. The menu fills a slot through offer. Each server tick
 * checks that both slots hold rings from two different players and counts up to RITUAL_TICKS. It
 * then binds each ring to both offerers, records the marriage and hands the rings back through
 * returnRings. Every change goes through setChanged, which also sends a block update, so clients
 * redraw from the tag saveAdditional writes, and load rebuilds the offerings from that same tag.
 */
package io.github.zallenex.hexlove.block.entity

import io.github.zallenex.hexlove.marriage.MarriageManager
import io.github.zallenex.hexlove.marriage.RingData
import io.github.zallenex.hexlove.menu.VowAltarMenu
import io.github.zallenex.hexlove.registry.HexloveBlockEntities
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.Container
import net.minecraft.world.MenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.Vec3
import java.util.UUID

/**
 * The wedding altar: two players each offer an unbound soulbound ring; the ritual then runs for
 * [RITUAL_TICKS], binds each ring to its offerer and the other offerer, marries the two and gives
 * the rings back.
 */
class VowAltarBlockEntity(pos: BlockPos, state: BlockState) :
    BlockEntity(HexloveBlockEntities.VOW_ALTAR.value, pos, state), MenuProvider, Container {

    /**
     * approach is a horizontal unit vector from the altar centre toward the offerer; arrivedAt is
     * the game tick of the offer and drives the arrival animation.
     */
    private class Offering(val stack: ItemStack, val offerer: UUID, val approach: Vec3, val arrivedAt: Long)

    /**
     * Index 0 and 1 are the two slots and null means empty; the ritual needs both filled.
     */
    private val offerings = arrayOfNulls<Offering>(2)
    /**
     * Counts server ticks while both slots hold rings from distinct offerers; any offer or removal
     * resets it to 0.
     */
    private var ritualTicks = 0

    /** Records who laid [stack] in slot [index] and from which side, for the ritual and the renderer. */
    fun offer(index: Int, stack: ItemStack, player: Player) {
        // An empty stack is handled as a removal through m_6836_, so no offering is ever recorded
        // with an empty stack.
        if (stack.isEmpty) return m_6836_(index, stack)
        // Y is zeroed before normalising so the direction stays flat, which is why only x and z
        // are saved.
        val approach = Vec3(player.x - (worldPosition.x + 0.5), 0.0, player.z - (worldPosition.z + 0.5)).normalize()
        offerings[index] = Offering(stack, player.uuid, approach, level?.gameTime ?: 0L)
        // Any new offering restarts the ritual countdown from zero.
        ritualTicks = 0
        setChanged()
    }

    /**
     * Fraction of the ritual done, e.g. 50 of 100 ticks gives 0.5.
     */
    fun ritualProgress(): Double = ritualTicks.toDouble() / RITUAL_TICKS

    /**
     * With arrivedAt 1000 and tick 1010 this gives 10 / 20 = 0.5, clamped to 0..1; an empty or
     * out-of-range slot gives 0.
     */
    fun offeringArrivalProgress(index: Int, tick: Float): Double =
        offerings.getOrNull(index)?.let { ((tick - it.arrivedAt) / ARRIVAL_TICKS).coerceIn(0.0, 1.0) } ?: 0.0

    /**
     * Empty or out-of-range slots give the zero vector.
     */
    fun offeringApproach(index: Int): Vec3 = offerings.getOrNull(index)?.approach ?: Vec3.ZERO

    /** Gives every offered ring back to its offerer, or drops it here when the offerer is away. */
    fun returnRings() {
        // Without a level nothing can be handed out, so the offerings stay in place.
        val level = level ?: return
        for (i in offerings.indices) {
            val offering = offerings[i] ?: continue
            // The slot is cleared before the stack is given away, so a stack is never both held
            // here and handed out.
            offerings[i] = null
            // owner is null when the offerer is not on this server's player list, and then the
            // stack drops at the altar; it also drops when the inventory cannot take it.
            val owner = level.server?.playerList?.getPlayer(offering.offerer)
            if (owner == null || !owner.inventory.add(offering.stack)) dropStackAt(level, worldPosition, offering.stack)
        }
        ritualTicks = 0
        setChanged()
    }

    private fun serverTick(level: ServerLevel) {
        // Destructures the two slots of the array in order.
        val (a, b) = offerings
        // A missing ring, or one player filling both slots, resets the count, so the ritual needs
        // its full run without a break.
        if (a == null || b == null || a.offerer == b.offerer) { ritualTicks = 0; return }
        // Pre-increment: ticks 1 to 99 only mark the change so clients see progress; on the 100th
        // tick the binding below runs.
        if (++ritualTicks < RITUAL_TICKS) return setChanged()
        // Each ring is bound to its own offerer and the partner; this must run before returnRings,
        // which clears the slots and hands the stacks out.
        RingData.bind(a.stack, a.offerer, b.offerer)
        RingData.bind(b.stack, b.offerer, a.offerer)
        MarriageManager.marry(level.server, a.offerer, b.offerer, level.gameTime)
        // returnRings also resets ritualTicks, so the ritual cannot fire again on the next tick.
        returnRings()
    }

    // ---------- NBT ----------
    override fun saveAdditional(tag: CompoundTag) {
        super.saveAdditional(tag)
        val items = ListTag()
        // Empty slots are skipped, so the list holds only filled slots, each tagged with its slot
        // index.
        offerings.forEachIndexed { i, offering ->
            if (offering == null) return@forEachIndexed
            // The stack's own data sits at the top level of each entry, with the offering's extra
            // keys written beside it.
            val e = offering.stack.save(CompoundTag())
            e.putInt("slot", i); e.putUUID("offerer", offering.offerer); e.putLong("arrivedAt", offering.arrivedAt)
            e.putDouble("approachX", offering.approach.x); e.putDouble("approachZ", offering.approach.z)
            items.add(e)
        }
        tag.put(OFFERINGS_TAG, items)
        tag.putInt(RITUAL_TAG, ritualTicks)
    }

    override fun load(tag: CompoundTag) {
        super.load(tag)
        // Clearing first means a slot absent from the tag becomes empty instead of keeping stale
        // data.
        offerings.fill(null)
        // 10 is the NBT compound tag type.
        for (entry in tag.getList(OFFERINGS_TAG, 10)) {
            val e = entry as CompoundTag
            val slot = e.getInt("slot")
            // Entries with an out-of-range slot or no offerer id are ignored.
            if (slot in offerings.indices && e.hasUUID("offerer")) {
                offerings[slot] = Offering(ItemStack.of(e), e.getUUID("offerer"), Vec3(e.getDouble("approachX"), 0.0, e.getDouble("approachZ")), e.getLong("arrivedAt"))
            }
        }
        ritualTicks = tag.getInt(RITUAL_TAG)
    }

    /** The client's renderer draws the offerings and the ritual from the save data. */
    override fun getUpdateTag(): CompoundTag = CompoundTag().also { saveAdditional(it) }
    /**
     * The packet carries this block entity's update tag, which is the full save data.
     */
    override fun getUpdatePacket(): Packet<ClientGamePacketListener>? = ClientboundBlockEntityDataPacket.create(this)
    /**
     * Every mark-dirty also sends a block update with the unchanged state, which is what pushes
     * the sync to clients; ticking code relies on this.
     */
    override fun setChanged() { super.setChanged(); level?.sendBlockUpdated(worldPosition, blockState, blockState, Block.UPDATE_ALL) }

    // ---------- Container ----------
    override fun m_6643_(): Int = offerings.size
    override fun isEmpty(): Boolean = offerings.all { it == null }
    /**
     * Out-of-range slots read as empty.
     */
    override fun m_8020_(slot: Int): ItemStack = offerings.getOrNull(slot)?.stack ?: ItemStack.EMPTY
    /**
     * Takes the whole stack whatever amount is asked, since a slot only ever holds one offering.
     */
    override fun m_7407_(slot: Int, amount: Int): ItemStack = m_8016_(slot).also { setChanged() }
    /**
     * Does not call setChanged itself; m_7407_ and m_6836_ do that after calling it. Any removal
     * restarts the ritual count.
     */
    override fun m_8016_(slot: Int): ItemStack {
        val taken = m_8020_(slot)
        if (slot in offerings.indices) offerings[slot] = null
        ritualTicks = 0
        return taken
    }
    /** A stack set without an offerer (not through the menu) is only accepted as a removal. */
    override fun m_6836_(slot: Int, stack: ItemStack) {
        // A non-empty stack here is ignored; only offer can record a ring together with its
        // offerer.
        if (slot in offerings.indices && stack.isEmpty) m_8016_(slot)
        setChanged()
    }
    /**
     * 64 is a squared distance, so the altar stays usable within 8 blocks of the point m_82512_
     * gives for its position.
     */
    override fun m_6542_(player: Player): Boolean = player.distanceToSqr(Vec3.m_82512_(worldPosition)) <= 64.0
    /**
     * Does not reset ritualTicks; the next server tick does, because the slots are then empty.
     */
    override fun clearContent() { offerings.fill(null); setChanged() }
    /**
     * A ring already bound by an earlier ritual is refused, so it cannot be offered again.
     */
    override fun canPlaceItem(slot: Int, stack: ItemStack): Boolean =
        stack.`is`(HexloveItems.SOULBOUND_RING.value) && !RingData.isBound(stack)

    // ---------- Menu ----------
    override fun getDisplayName(): Component = Component.translatable("block.hexlove.vow_altar")
    /**
     * The menu works on this block entity as its container.
     */
    override fun createMenu(id: Int, inv: Inventory, player: Player): AbstractContainerMenu = VowAltarMenu(id, inv, this)

    companion object {
        // 100 ticks, five seconds at 20 ticks per second.
        const val RITUAL_TICKS = 100
        // Length of the arrival animation in ticks; it is a Double so the progress division is not
        // integer division.
        private const val ARRIVAL_TICKS = 20.0
        private const val OFFERINGS_TAG = "offerings"
        private const val RITUAL_TAG = "ritual"

        // The block's ticker calls this static entry, which forwards to the private serverTick.
        @JvmStatic
        fun tick(level: ServerLevel, pos: BlockPos, state: BlockState, altar: VowAltarBlockEntity) = altar.serverTick(level)
    }
}
