/*
 * Holds the heart's two-slot container and its growth counter. The block's server ticker calls
 * tick, which advances progress while the core holds amethyst dust and, at each full count, adds
 * one dust to the core or else the mouth. The menu reads progressPermille and calls awardHarvest.
 * Container calls are delegated to the inner SimpleContainer, and the slots and progress are saved
 * and loaded together.
 */
package io.github.zallenex.hexlove.block.entity

import at.petrak.hexcasting.common.lib.HexItems
import io.github.zallenex.hexlove.menu.AmethystHeartMenu
import io.github.zallenex.hexlove.registry.HexloveBlockEntities
import io.github.zallenex.hexlove.registry.HexloveSounds
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.Container
import net.minecraft.world.MenuProvider
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.Vec3

/**
 * The amethyst heart grows amethyst dust fed into its core (slot 0): one per [GROW_TICKS]. Growth
 * fills the core, then spills into the mouth (slot 1); with both full it holds at full progress.
 */
class AmethystHeartBlockEntity(pos: BlockPos, state: BlockState, private val container: SimpleContainer = SimpleContainer(2)) :
    BlockEntity(HexloveBlockEntities.AMETHYST_HEART.value, pos, state), MenuProvider, Container by container {
    private var progress = 0

    /**
     * BlockEntity and the delegated Container both declare setChanged, so Kotlin requires an
     * explicit override; this one keeps the block entity's version, which marks the chunk for
     * saving.
     */
    override fun setChanged() {
        super<BlockEntity>.setChanged()
    }

    /**
     * With GROW_TICKS at 1000 this equals progress: 250 ticks reports 250.
     */
    fun progressPermille(): Int = progress * 1000 / GROW_TICKS

    /**
     * 64 is 8 squared, so the player must be within eight blocks of the block's centre.
     */
    fun isUsableBy(player: Player): Boolean = player.distanceToSqr(Vec3.m_82512_(worldPosition)) <= 64.0

    /** Taking from the core rings the heart for the harvester. */
    fun awardHarvest(player: Player) {
        // A null player sends the sound to everyone nearby, the harvester included.
        level?.playSound(null, worldPosition, HexloveSounds.AMETHYST_HEART_RESONATE.value, SoundSource.BLOCKS, 1f, 1f)
    }

    private fun serverTick() {
        val core = container.m_8020_(0)
        // Any core that is not dust, including an empty one, resets progress to zero, so taking
        // the dust out loses partial growth.
        if (!accepts(core)) { progress = 0; return }
        if (progress < GROW_TICKS) progress++
        if (progress < GROW_TICKS) return
        val mouth = container.m_8020_(1)
        when {
            // Example: a core of 63 grows to 64, and after that each 1000 ticks adds to the mouth,
            // first as a new stack of one. With both full, the else branch returns with progress
            // held at GROW_TICKS, so growth lands on the tick after space frees.
            core.count < core.item.maxStackSize -> core.count++
            mouth.isEmpty -> container.m_6836_(1, ItemStack(HexItems.AMETHYST_DUST))
            mouth.count < mouth.item.maxStackSize -> mouth.count++
            else -> return
        }
        progress = 0
        setChanged()
    }

    // ---------- NBT ----------
    override fun saveAdditional(tag: CompoundTag) {
        super.saveAdditional(tag)
        val items = ListTag()
        for (i in 0 until container.containerSize) {
            // Empty slots are not written, and each saved stack carries its own slot index.
            if (!container.getItem(i).isEmpty) items.add(container.getItem(i).save(CompoundTag().apply { putInt("slot", i) }))
        }
        tag.put(SLOTS_TAG, items)
        tag.putInt(PROGRESS_TAG, progress)
    }

    override fun load(tag: CompoundTag) {
        super.load(tag)
        // Clearing first leaves slots missing from the tag empty rather than holding stale items.
        container.clearContent()
        // 10 is the NBT compound tag type.
        for (entry in tag.getList(SLOTS_TAG, 10)) {
            val slot = (entry as CompoundTag).getInt("slot")
            // Saved indices outside the container are skipped.
            if (slot in 0 until container.containerSize) container.setItem(slot, ItemStack.of(entry))
        }
        // A saved progress outside 0 to GROW_TICKS is clamped into that range.
        progress = tag.getInt(PROGRESS_TAG).coerceIn(0, GROW_TICKS)
    }

    override fun getDisplayName(): Component = Component.translatable("block.hexlove.amethyst_heart")
    override fun createMenu(id: Int, inv: Inventory, player: Player): AbstractContainerMenu = AmethystHeartMenu(id, inv, this)

    companion object {
        const val GROW_TICKS = 1000
        private const val SLOTS_TAG = "slots"
        private const val PROGRESS_TAG = "progress"

        fun accepts(stack: ItemStack): Boolean = stack.`is`(HexItems.AMETHYST_DUST)

        @JvmStatic
        fun tick(level: ServerLevel, pos: BlockPos, state: BlockState, heart: AmethystHeartBlockEntity) = heart.serverTick()
    }
}
