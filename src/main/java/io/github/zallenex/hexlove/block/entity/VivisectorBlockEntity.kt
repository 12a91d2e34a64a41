/*
 * Runs a block entity with three item slots that drives a multi-phase procedure on one tethered
 * mob. Docking a mob that is not hollow seeds a node board from the mob's UUID and scrambles it.
 * Hand clicks, or a fuel-paid automatic solver, toggle cells until the board is clear, which moves
 * the procedure to the Heart phase, where hits wear integrity down. completeExtraction then writes
 * the soul into a soul thread item and leaves the mob hollow, and transplant later installs a
 * filled thread into a hollow mob. All phases share the burn counter and fuel slot through
 * spendPermille, whose failure ends the procedure, and the companion tick must run every server
 * tick to check the tether and advance the timers. State is persisted in NBT and resent to
 * clients, since m_6596_ is overridden to resync.
 */
package io.github.zallenex.hexlove.block.entity

import io.github.zallenex.hexlove.advancement.HexloveAdvancements
import io.github.zallenex.hexlove.bond.BondData
import io.github.zallenex.hexlove.bond.BondHolder
import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.bond.ClearReason
import io.github.zallenex.hexlove.bond.GraftState
import io.github.zallenex.hexlove.bond.HollowState
import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.menu.VivisectorMenu
import io.github.zallenex.hexlove.networking.TranceTetherSync
import io.github.zallenex.hexlove.registry.HexloveBlockEntities
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.soul.AbortReason
import io.github.zallenex.hexlove.soul.NodePuzzleSolver
import io.github.zallenex.hexlove.soul.NodeTouch
import io.github.zallenex.hexlove.soul.ProcedurePhase
import io.github.zallenex.hexlove.soul.ProjectileTheme
import io.github.zallenex.hexlove.soul.SoulThreadColours
import io.github.zallenex.hexlove.soul.ZallenexCrisis
import io.github.zallenex.hexlove.soul.ZallenexEasterEgg
import io.github.zallenex.hexlove.soul.ThreadDesires
import io.github.zallenex.hexlove.soul.ThreadProfile
import io.github.zallenex.hexlove.soul.TouchShape
import io.github.zallenex.hexlove.soul.TranceRelease

import java.util.Random
import java.util.UUID

import kotlin.jvm.JvmStatic

import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.Container
import net.minecraft.world.MenuProvider
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.TamableAnimal
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.Vec3

/** The vivisector: a three-slot inventory (laudanum fuel, jar, soul thread), the tethered mob
 *  and the state of the extraction procedure. */
class VivisectorBlockEntity(pos: BlockPos, state: BlockState) :
    BlockEntity(HexloveBlockEntities.VIVISECTOR.value, pos, state), MenuProvider, Container {

    /**
     * Indexed by FUEL_SLOT, JAR_SLOT and THREAD_SLOT. Every empty slot holds ItemStack.f_41583_
     * rather than null, which the Container overrides below rely on.
     */
    private val items = Array(SLOT_COUNT) { ItemStack.f_41583_ }

    /** Permille of one laudanum consumed; 1000 == one item. */
    private var burn: Int = 0

    /** The tethered subject, if any. AWAITING_JAR keeps this non-null: the mob is still
     *  entranced until the jar is present. */
    private var tetheredId: UUID? = null

    /**
     * Decides which actions are allowed: clicks and calculation only in NODES, hits only in HEART,
     * extraction from HEART or AWAITING_JAR, and transplant or a fresh start only in IDLE or DONE.
     */
    private var phase: ProcedurePhase = ProcedurePhase.IDLE

    /**
     * Derived from the tethered mob's UUID in startProcedureFor. It seeds the scramble and is
     * passed to NodeTouch and NodePuzzleSolver, so the same touch patterns come back after a
     * reload.
     */
    private var seed: Long = 0L
    /**
     * One bit per board cell, in the layout of NodeTouch.cellIndex. A set bit is a taut node, and
     * the board is clear when the value reaches zero.
     */
    private var gridBits: Long = 0L
    /**
     * Cells that clicks never toggle; they are masked out of every click's effect and are never
     * picked as scramble clicks.
     */
    private var jammedBits: Long = 0L
    /**
     * Side length of the board. Loading clamps it to 3..7, and startProcedureFor forces 7 for an
     * unstable graft.
     */
    private var gridSize: Int = 3
    private var touchShape: TouchShape = TouchShape.CROSS
    /**
     * Feeds the wave cost in calculationDuration; loading clamps it to 4..8.
     */
    private var totalWaves: Int = 3
    /**
     * Reset to 0 on each start, on entering HEART, and on abort or completion.
     */
    private var currentWave: Int = 0
    /**
     * Kept in 0..100. It starts from the graft or bonds, loses HEART_HIT_INTEGRITY per Heart hit,
     * and is written into the extracted thread.
     */
    private var integrity: Int = 100
    /**
     * Kept after an abort until the next start, a hollow re-dock, or a successful extraction or
     * transplant.
     */
    private var abortReason: AbortReason = AbortReason.NONE

    /** Theme of the projectiles, picked from the donor in [startProcedureFor]. */
    private var projectileTheme: ProjectileTheme = ProjectileTheme.ARCANE

    /** Donor of the soul the current procedure works on; null when idle or done. */
    private var procedureDonor: ResourceLocation? = null

    /** Ticks left for a jar to arrive while the procedure is AWAITING_JAR. */
    private var jarWaitTicks: Int = 0

    /** Set when the subject carries an unstable graft; forces the hardest board. */
    private var unstableProcedure: Boolean = false

    /** Cells whose clicks solve the current board. */
    private var puzzleSolutionBits: Long = 0L

    /** Remaining ticks of the laudanum-paid automatic solver. */
    private var calculationTicksRemaining: Int = 0

    /** The total duration of the current calculation. */
    private var calculationTotalTicks: Int = 0

    /** Solver clicks still to be applied, one per interval, after a calculation finishes. */
    private var automaticClicksRemaining: Int = 0
    /**
     * Ticks until the next automatic click; tick decrements it and fires a click when it reaches
     * zero.
     */
    private var automaticClickDelay: Int = 0

    /**
     * Only these two phases pay the per-tick burn, and undock aborts them along with AWAITING_JAR.
     */
    private fun isRunning(): Boolean = phase == ProcedurePhase.NODES || phase == ProcedurePhase.HEART

    /**
     * Container size is fixed at three, and out-of-range lookups return the empty stack instead of
     * throwing.
     */
    override fun m_6643_(): Int = SLOT_COUNT
    override fun m_7983_(): Boolean = items.all { it.m_41619_() }
    override fun m_8020_(slot: Int): ItemStack = items.getOrElse(slot) { ItemStack.f_41583_ }

    /**
     * Out-of-range slots, non-positive amounts and empty slots return the empty stack without
     * marking anything. After the split, a drained slot is normalised back to f_41583_, and only a
     * non-empty result triggers m_6596_.
     */
    override fun m_7407_(slot: Int, amount: Int): ItemStack = when {
        slot !in items.indices || amount <= 0 -> ItemStack.f_41583_
        items[slot].m_41619_() -> ItemStack.f_41583_
        else -> items[slot].m_41620_(amount).also { if (items[slot].m_41619_()) items[slot] = ItemStack.f_41583_; if (!it.m_41619_()) m_6596_() }
    }

    /**
     * Takes the whole stack out without calling m_6596_, so no resync is sent from here.
     */
    override fun m_8016_(slot: Int): ItemStack {
        if (slot !in items.indices) return ItemStack.f_41583_
        return items[slot].also { items[slot] = ItemStack.f_41583_ }
    }

    /**
     * Out-of-range slots and items the slot does not accept are ignored silently, so callers
     * cannot tell whether the slot changed. An empty stack always passes, so a slot can be cleared
     * this way.
     */
    override fun m_6836_(slot: Int, stack: ItemStack) {
        if (slot !in items.indices) return
        if (!stack.m_41619_() && !accepts(slot, stack)) return
        items[slot] = stack.m_255036_(stack.m_41613_().coerceAtMost(m_6893_()))
        m_6596_()
    }

    /**
     * Delegates to isUsableBy, so the container check and any other caller share one reach rule.
     */
    override fun m_6542_(player: Player): Boolean = isUsableBy(player)
    /**
     * Clears all three slots, then resyncs once.
     */
    override fun m_6211_() { for (i in items.indices) items[i] = ItemStack.f_41583_; m_6596_() }
    override fun m_7013_(slot: Int, stack: ItemStack): Boolean = accepts(slot, stack)

    /**
     * Requires the same level and a squared distance to Vec3.m_82512_ of the block position within
     * MENU_RADIUS_SQR. For example, 7 blocks gives 49 ≤ 64 and passes, while 9 blocks gives 81 and
     * fails.
     */
    fun isUsableBy(player: Player): Boolean =
        player.m_9236_() == f_58857_ && player.m_20238_(Vec3.m_82512_(f_58858_)) <= MENU_RADIUS_SQR

    /** Returns current contents and empties the machine so a block break cannot delete items. */
    fun takeContentsForDrop(): List<ItemStack> {
        // The filter keeps the very stack objects that were in the slots before they are blanked.
        // Procedure state is left as it is.
        val dropped = items.filter { !it.m_41619_() }
        for (i in items.indices) items[i] = ItemStack.f_41583_
        return dropped
    }

    fun tetheredMob(): UUID? = tetheredId

    /** Tethers the mob unless a different one is already tethered. A living subject needs
     *  laudanum in the fuel slot. */
    fun dock(mob: Mob): Boolean {
        // Re-docking the same mob falls through; only a different mob is refused.
        if (tetheredId != null && tetheredId != mob.m_20148_()) return false
        // A living subject needs fuel to enter the trance; a hollow one re-enters free.
        if (ThreadStore.hollow(mob) == null) {
            // This only requires laudanum to be present; dock consumes none, and fuel is spent
            // later through spendPermille.
            val fuel = items[FUEL_SLOT]
            if (fuel.m_41619_() || !fuel.m_150930_(HexloveItems.LAUDANUM.value)) return false
        }
        tetheredId = mob.m_20148_()
        // Binding a living subject starts the procedure at once; a hollow one resets to IDLE.
        if (phase == ProcedurePhase.IDLE || phase == ProcedurePhase.DONE) {
            if (ThreadStore.hollow(mob) == null) {
                startProcedureFor(mob)
            } else {
                // A hollow subject waits in IDLE, which is one of the two phases transplant
                // accepts.
                phase = ProcedurePhase.IDLE
                abortReason = AbortReason.NONE
            }
        }
        // m_6596_ resyncs here because it is overridden to call sync.
        m_6596_()
        return true
    }

    /**
     * Does nothing when no mob is tethered. A running or jar-waiting procedure is set to IDLE with
     * TETHER_LOST, but unlike abortProcedure the board bits, wave and integrity are left as they
     * were. An IDLE or DONE state is untouched.
     */
    fun undock() {
        if (tetheredId == null) return
        tetheredId = null
        if (isRunning() || phase == ProcedurePhase.AWAITING_JAR) {
            abortReason = AbortReason.TETHER_LOST
            phase = ProcedurePhase.IDLE
            jarWaitTicks = 0
            puzzleSolutionBits = 0L
            resetCalculation()
        }
        m_6596_()
    }

    /**
     * Read-only views of the procedure state; only this class and its companion tick write these
     * fields.
     */
    fun phase(): ProcedurePhase = phase
    fun gridSize(): Int = gridSize
    fun gridBits(): Long = gridBits
    fun jammedBits(): Long = jammedBits
    fun touchShape(): TouchShape = touchShape
    fun currentWave(): Int = currentWave
    fun totalWaves(): Int = totalWaves
    fun integrity(): Int = integrity
    fun abortReason(): AbortReason = abortReason
    fun seed(): Long = seed
    fun projectileTheme(): ProjectileTheme = projectileTheme

    /** True when the procedure's donor is a stray or any skeleton. */
    fun skeletonDonor(): Boolean {
        // Only the m_135815_ part of the donor id is compared. For example, "wither_skeleton"
        // matches through contains, while "stray" must match exactly.
        val path = procedureDonor?.m_135815_() ?: return false
        return path == "stray" || path.contains("skeleton")
    }

    /** True when the procedure's donor is a witch or any "_witch" variant. */
    fun witchDonor(): Boolean = procedureDonor?.m_135815_()?.let { it == "witch" || it.endsWith("_witch") } ?: false

    /** The procedure's colour, keyed off the donor's soul via [SoulThreadColours]. */
    fun procedureDonorColour(): Int = SoulThreadColours.primary(procedureDonor)

    fun jarWaitTicks(): Int = jarWaitTicks
    fun unstableProcedure(): Boolean = unstableProcedure
    fun calculationTicksRemaining(): Int = calculationTicksRemaining
    fun calculationTotalTicks(): Int = calculationTotalTicks
    fun automaticClicksRemaining(): Int = automaticClicksRemaining

    /**
     * Sets up a fresh NODES procedure for a living subject. The donor comes from the prior graft,
     * or otherwise from the mob's own type id, and ZallenexEasterEgg.donorFor may substitute it. A
     * grafted body uses the donor's default profile and an ungrafted one uses its own, while an
     * unstable graft overrides size, shape and waves with 7, SHEARS and 8. All per-procedure
     * fields are set before buildOpeningPuzzle, which reads gridSize, touchShape and seed.
     */
    private fun startProcedureFor(mob: Mob) {
        val priorGraft = ThreadStore.graft(mob)
        val donorId = ZallenexEasterEgg.donorFor(mob, priorGraft?.donor ?: BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()))
        procedureDonor = donorId
        val profile = if (priorGraft != null) ThreadProfile.defaultForDonor(donorId, mob) else ThreadProfile.defaultFor(mob)
        unstableProcedure = priorGraft?.unstable ?: false
        gridSize = if (unstableProcedure) 7 else profile.gridSize
        touchShape = if (unstableProcedure) TouchShape.SHEARS else profile.touchShape
        totalWaves = if (unstableProcedure) 8 else profile.waves
        projectileTheme = ProjectileTheme.forEntityPath(donorId.m_135815_())
        currentWave = 0
        // Integrity carries over from the graft or the body's bonds; a fresh subject starts at 100.
        val seedFromBonds = (mob as? BondHolder)?.takeIf { it.hexloveHasBonds() }?.hexloveBonds()?.soulIntegrity
        // Priority is graft, then bonds, then 100. For example, a stored 140 clamps to 100, and a
        // mob with neither source gets 100.
        integrity = (priorGraft?.integrity ?: seedFromBonds ?: 100).coerceIn(0, 100)
        abortReason = AbortReason.NONE
        jarWaitTicks = 0
        puzzleSolutionBits = 0L
        resetCalculation()
        // XOR of the two UUID halves, so the same mob always yields the same seed and, with the
        // same profile, the same board on every dock.
        seed = mob.m_20148_().mostSignificantBits xor mob.m_20148_().leastSignificantBits
        buildOpeningPuzzle()
        phase = ProcedurePhase.NODES
    }

    /** Scrambles the board with random clicks, retrying until the result is non-empty and the
     *  same clicks solve it; falls back to a single click at the corner. */
    private fun buildOpeningPuzzle() {
        // Each attempt builds its own deterministic Random from the seed, PUZZLE_SALT and the
        // attempt number shifted into the high 32 bits, so a given mob's board is reproducible.
        repeat(PUZZLE_BUILD_ATTEMPTS) { attempt ->
            val random = Random(seed xor PUZZLE_SALT xor (attempt.toLong() shl 32))
            val candidateJams = buildJammedMask(random, jamCountForGrid())
            // A LinkedHashSet lets a repeated click cancel: add returns false for a duplicate, and
            // remove then drops it, matching the fact that clicking a cell twice toggles the same
            // cells back.
            val solution = LinkedHashSet<Pair<Int, Int>>()
            val targetClicks = scrambleClickCount(random)
            var guard = 0
            // guard stops after 256 draws, so when cancellations keep the set small, the board can
            // end up with fewer clicks than targetClicks.
            while (solution.size < targetClicks && guard++ < 256) {
                val click = Pair(random.nextInt(gridSize), random.nextInt(gridSize))
                // Clicks on jammed cells are skipped; the and with candidateJams tests whether the
                // cell's bit is jammed.
                if (NodeTouch.cellIndex(click.first, click.second) and candidateJams == 0L) {
                    solution.add(click) || solution.remove(click)
                }
            }
            // Applying the clicks to an empty board produces the scramble. Since each click is an
            // XOR, the same set applied again must return the board to zero, which
            // verifyPuzzleSolution checks.
            val candidate = applyPuzzleClicks(0L, solution, candidateJams)
            // A scramble whose clicks cancel out to an empty board is rejected, and the next
            // attempt runs.
            if (candidate != 0L && verifyPuzzleSolution(candidate, solution, candidateJams)) {
                jammedBits = candidateJams
                gridBits = candidate
                // The solution is stored as the OR of the clicked cells' bits, the form that
                // ensurePuzzleSolution and applyBestAutomaticClick read.
                puzzleSolutionBits = solution.fold(0L) { bits, click -> bits or NodeTouch.cellIndex(click.first, click.second) }
                return
            }
        }
        // The fallback drops all jams, so the corner click's full touch pattern is toggled.
        jammedBits = 0L
        gridBits = applyPuzzleClicks(0L, listOf(0 to 0), jammedBits)
        puzzleSolutionBits = NodeTouch.cellIndex(0, 0)
    }

    /**
     * Small boards get no jams; for example, gridSize 6 gets one jammed cell and 7 gets two.
     */
    private fun jamCountForGrid(): Int = when (gridSize) {
        in 0..5 -> 0
        6 -> 1
        else -> 2
    }

    /** Number of random clicks used to scramble a board of the current size. */
    private fun scrambleClickCount(random: Random): Int = when (gridSize) {
        in 0..3 -> 2 + random.nextInt(2)
        // For example, a 4x4 board draws 4 or 5 target clicks, and a 5x5 board draws 6, 7 or 8.
        4 -> 4 + random.nextInt(2)
        5 -> 6 + random.nextInt(3)
        6 -> 9 + random.nextInt(3)
        else -> 12 + random.nextInt(3)
    }

    /**
     * Draws random cells until count distinct bits are set. Duplicates add nothing, and guard
     * stops after 128 draws, so the mask can hold fewer than count cells; a count of 0 returns 0
     * at once.
     */
    private fun buildJammedMask(random: Random, count: Int): Long {
        var result = 0L
        var guard = 0
        while (result.countOneBits() < count && guard++ < 128) {
            result = result or NodeTouch.cellIndex(random.nextInt(gridSize), random.nextInt(gridSize))
        }
        return result
    }

    /** Toggles each click's touched cells, minus the jammed ones, on the grid. */
    private fun applyPuzzleClicks(initial: Long, clicks: Iterable<Pair<Int, Int>>, jams: Long): Long =
        clicks.fold(initial) { grid, (x, y) ->
            grid xor (NodeTouch.cellsTouched(touchShape, x, y, gridSize, seed).fold(0L) { acc, cell -> acc or cell } and jams.inv())
        }

    /**
     * True when the click set takes the candidate back to an empty board, meaning the clicks are a
     * solution.
     */
    private fun verifyPuzzleSolution(candidate: Long, solution: Iterable<Pair<Int, Int>>, jams: Long): Boolean =
        applyPuzzleClicks(candidate, solution, jams) == 0L

    /** A hand click on the node board; refused while a calculation or automatic clicks are pending. */
    fun clickNode(cx: Int, cy: Int): Boolean {
        // Both counters must be zero, so hand clicks cannot interleave with the solver's planned
        // clicks, which also go through applyNodeClick.
        if (calculationTicksRemaining > 0 || automaticClicksRemaining > 0) return false
        return applyNodeClick(cx, cy)
    }

    /**
     * Shared by hand clicks and automatic clicks. Out-of-phase or out-of-range clicks, and clicks
     * whose whole pattern is jammed, change nothing and return false.
     */
    private fun applyNodeClick(cx: Int, cy: Int): Boolean {
        if (phase != ProcedurePhase.NODES || cx !in 0 until gridSize || cy !in 0 until gridSize) return false
        val touchedMask = NodeTouch.cellsTouched(touchShape, cx, cy, gridSize, seed).fold(0L) { acc, cell -> acc or cell }
        val effectiveMask = touchedMask and jammedBits.inv()
        if (effectiveMask == 0L) return false
        val candidateGrid = gridBits xor effectiveMask
        gridBits = candidateGrid
        // Each click toggles its own cell in the stored solution, because clicking a cell twice
        // cancels. For example, with a solution of {A, B}, clicking A leaves a board that needs
        // only B.
        puzzleSolutionBits = puzzleSolutionBits xor NodeTouch.cellIndex(cx, cy)
        // If fuel runs out, spendPermille has already aborted or released the procedure. The click
        // still counts as applied and returns true, skipping the clear check.
        if (!spendPermille(NODES_BURN_PER_CLICK)) return true
        // A cleared board moves to HEART and drops all solver state.
        if (isGridClear()) {
            phase = ProcedurePhase.HEART
            currentWave = 0
            puzzleSolutionBits = 0L
            resetCalculation()
        }
        m_6596_()
        return true
    }

    private fun isGridClear(): Boolean = gridBits == 0L

    /** Starts the automatic solver; needs laudanum in the fuel slot and a solvable board. */
    fun startCalculation(): Boolean {
        // Refused outside NODES, on a cleared board, and while a calculation or queued automatic
        // clicks are pending.
        if (phase != ProcedurePhase.NODES || isGridClear() || calculationTicksRemaining > 0 || automaticClicksRemaining > 0) return false
        val fuel = items[FUEL_SLOT]
        // Only checks that laudanum is present; the cost is drained later in tick at
        // CALCULATION_BURN_PERMILLE_PER_TICK per tick.
        if (fuel.m_41619_() || !fuel.m_150930_(HexloveItems.LAUDANUM.value)) return false
        // The board must have a known solution before the calculation starts.
        if (!ensurePuzzleSolution()) return false
        // Total and remaining start equal. tick counts the remaining value down and calls
        // finishCalculation when it hits zero.
        calculationTotalTicks = calculationDuration()
        calculationTicksRemaining = calculationTotalTicks
        automaticClicksRemaining = 0
        automaticClickDelay = 0
        m_6596_()
        return true
    }

    /**
     * Base of 28 ticks, plus 2 per cell, 8 per wave beyond four, and a shape surcharge. For
     * example, a 5x5 CROSS board with 6 waves gives 28 + 50 + 16 + 0 = 94 ticks, and a 7x7 SHEARS
     * board with 8 waves gives 28 + 98 + 32 + 18 = 176.
     */
    private fun calculationDuration(): Int {
        val shapeCost = when (touchShape) {
            TouchShape.CROSS, TouchShape.DIAGONAL, TouchShape.SQUARE -> 0
            TouchShape.CROSS_PLUS_ONE, TouchShape.KNIGHT -> 10
            TouchShape.DIAMOND_RING, TouchShape.SHEARS -> 18
        }
        val areaCost = gridSize * gridSize * 2
        return 28 + areaCost + (totalWaves - 4).coerceAtLeast(0) * 8 + shapeCost
    }

    /** How many solver clicks one calculation buys, by board size. */
    private fun automaticClickBudget(): Int = when (gridSize) {
        in 0..3 -> 1
        // A 7x7 board falls into else and gets MAX_AUTOMATIC_CLICKS, which is 4.
        4, 5 -> 2
        6 -> 3
        else -> MAX_AUTOMATIC_CLICKS
    }

    /** Keeps the stored solution while it still clears the board; otherwise solves the board anew. */
    private fun ensurePuzzleSolution(): Boolean {
        // Trims the stored solution to unjammed cells that lie on the current board before testing
        // it.
        val preserved = puzzleSolutionBits and jammedBits.inv() and gridCellMask()
        // A trimmed set that still clears the board is kept, so no re-solve is needed after hand
        // clicks. Otherwise NodePuzzleSolver.solve is asked for a fresh set, and a null result
        // makes the caller give up.
        if (NodePuzzleSolver.applyClicks(gridBits, preserved, jammedBits, gridSize, touchShape, seed) == 0L) {
            puzzleSolutionBits = preserved
            return true
        }
        val replacement = NodePuzzleSolver.solve(gridBits, jammedBits, gridSize, touchShape, seed) ?: return false
        puzzleSolutionBits = replacement
        return true
    }

    /**
     * Builds the OR of cellIndex over every cell of the current gridSize; it is recomputed on each
     * call.
     */
    private fun gridCellMask(): Long {
        var mask = 0L
        for (y in 0 until gridSize) {
            for (x in 0 until gridSize) {
                mask = mask or NodeTouch.cellIndex(x, y)
            }
        }
        return mask
    }

    /**
     * Runs when the countdown ends and rechecks the solution. If none exists, all solver state is
     * cleared, and the fuel already burned buys no clicks.
     */
    private fun finishCalculation() {
        calculationTicksRemaining = 0
        if (!ensurePuzzleSolution()) {
            resetCalculation()
            return
        }
        // The click budget is capped by the solution size. For example, a 7x7 board with a
        // three-cell solution gets 3 clicks, not 4.
        automaticClicksRemaining = automaticClickBudget().coerceAtMost(puzzleSolutionBits.countOneBits())
        automaticClickDelay = AUTOMATIC_CLICK_INTERVAL_TICKS
        // An empty solution leaves nothing to click, so the calculation state is cleared.
        if (automaticClicksRemaining <= 0) resetCalculation()
    }

    /** Applies the solution click that clears the most taut nodes right now. */
    private fun applyBestAutomaticClick(): Boolean {
        // Re-establishes the solution first, so each click is chosen from a set that clears the
        // current board.
        if (!ensurePuzzleSolution() || puzzleSolutionBits == 0L) return false
        val immediateGridBefore = gridBits.countOneBits()
        var bestX = -1
        var bestY = -1
        var bestScore = Int.MIN_VALUE
        for (y in 0 until gridSize) {
            for (x in 0 until gridSize) {
                // Only cells in the stored solution are candidates.
                if (puzzleSolutionBits and NodeTouch.cellIndex(x, y) == 0L) continue
                val mask = NodePuzzleSolver.clickMask(touchShape, x, y, gridSize, seed, jammedBits)
                // Net change in taut nodes if this click were applied. For example, a mask
                // covering 3 taut and 2 slack cells gives 5 − 2... clearing 3 and tightening 2
                // gives 1.
                val immediateFragments = immediateGridBefore - (gridBits xor mask).countOneBits()
                val immediateRootTouch = (gridBits and mask).countOneBits()
                // Net reduction first; ties go to the click touching more taut nodes.
                val score = immediateFragments * 100 + immediateRootTouch
                // The strict > keeps the first cell in row-major scan order when scores tie.
                if (score > bestScore) {
                    bestScore = score
                    bestX = x
                    bestY = y
                }
            }
        }
        // The click goes through applyNodeClick, so it toggles its solution bit, spends fuel, and
        // can move the procedure to HEART.
        return bestX >= 0 && applyNodeClick(bestX, bestY)
    }

    /**
     * All four counters are cleared together; a leftover calculationTicksRemaining or
     * automaticClicksRemaining would keep clickNode and startCalculation refusing.
     */
    private fun resetCalculation() {
        calculationTicksRemaining = 0
        calculationTotalTicks = 0
        automaticClicksRemaining = 0
        automaticClickDelay = 0
    }

    /** A hit during the Heart phase: costs integrity and fuel. At zero integrity the thread shatters. */
    fun applyHeartHit() {
        // Ignored outside HEART.
        if (phase != ProcedurePhase.HEART) return
        // Integrity floors at 0. For example, at 2 a single hit of 3 gives 0 and shatters the
        // thread.
        integrity = (integrity - HEART_HIT_INTEGRITY).coerceAtLeast(0)
        // Shattering needs a ServerLevel; on any other level the integrity stays at 0 and the
        // phase is unchanged.
        if (integrity <= 0) {
            (f_58857_ as? ServerLevel)?.let { shatterThread(it) }
            return
        }
        // Each surviving hit burns HEART_HIT_BURN permille, half a laudanum, which can end the
        // procedure through spendPermille.
        if (!spendPermille(HEART_HIT_BURN)) return
        m_6596_()
    }

    /** Integrity ran out: the procedure aborts and the subject is left hollow, stripped of its
     *  bonds, owner and name, and released from the trance. */
    private fun shatterThread(level: ServerLevel) {
        // The mob is looked up first, while tetheredId is still set.
        val mob = tetheredId?.let { level.m_8791_(it) as? Mob }
        // abortProcedure resets the board and phase but leaves integrity, donor and tether alone,
        // so those are reset just below.
        abortProcedure(AbortReason.THREAD_SHATTERED)
        integrity = 100
        procedureDonor = null
        level.m_6263_(null, f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5, f_58858_.m_123343_() + .5,
            HexloveSounds.SOUL_THREAD_INTEGRITY_LOST.value, SoundSource.BLOCKS, 1f, 1f)
        // If the mob is no longer in the level, only the block's own state is reset.
        if (mob != null) {
            // Bonds, graft, stored integrity, taming and name are stripped as in
            // completeExtraction, but here nothing is saved into a thread first.
            BondStore.clearAll(mob, ClearReason.REPLACED)
            ThreadStore.clearGraft(mob)
            (mob as? BondHolder)?.takeIf { it.hexloveHasBonds() }?.let { it.hexloveBonds().soulIntegrity = null }
            (mob as? TamableAnimal)?.apply { m_21839_(false); m_21816_(null); m_7105_(false) }
            mob.m_6593_(null)
            // Marking the mob hollow makes a later dock free of fuel and puts the mob on the
            // transplant path.
            ThreadStore.setHollow(mob, HollowState(level.m_46467_()))
            TranceRelease.breakFree(mob, Vec3(f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .92, f_58858_.m_123343_() + .5))
        }
        // Calls sync directly, the same path m_6596_ takes.
        tetheredId = null
        sync()
    }

    /** Installs the filled soul thread into the hollow tethered mob. The laudanum price scales with
     *  the body's stats; the thread slot gets an empty jar back. A different donor kind, or a thread
     *  that deranges the body, becomes a graft instead of a plain restore. */
    fun transplant(level: ServerLevel): Boolean {
        // Only allowed while no procedure is running or waiting for a jar.
        if (phase != ProcedurePhase.IDLE && phase != ProcedurePhase.DONE) return false
        val soulThread = items[THREAD_SLOT]
        // Needs a filled soul thread in the thread slot; an empty jar there is refused.
        if (!soulThread.m_150930_(HexloveItems.SOUL_THREAD.value) || !ThreadData.isFilled(soulThread)) return false
        val uuid = tetheredId ?: return false
        val mob = level.m_8791_(uuid) as? Mob ?: return false
        // Only a hollow body can receive a thread.
        if (ThreadStore.hollow(mob) == null) return false
        // Price is ceil(TRANSPLANT_K × (m_21233_ + 2 × the Attributes.f_22281_ value, or 0 if
        // absent)), clamped to 1..64. For example, values of 20 and 3 give ceil(0.75 × 26) = 20
        // laudanum.
        val refillCost = kotlin.math.ceil(TRANSPLANT_K * (mob.m_21233_() + 2.0 * (mob.m_21051_(Attributes.f_22281_)?.m_22135_() ?: 0.0))).toInt().coerceIn(1, 64)
        val fuel = items[FUEL_SLOT]
        // Too little fuel records OUT_OF_FUEL and consumes nothing.
        if (!fuel.m_150930_(HexloveItems.LAUDANUM.value) || fuel.m_41613_() < refillCost) {
            abortReason = AbortReason.OUT_OF_FUEL
            m_6596_()
            return false
        }
        // A thread without a donor id is refused before anything is spent.
        val incomingDonor = ThreadData.donorId(soulThread) ?: return false
        val incomingIntegrity = ThreadData.integrity(soulThread)
        val incomingDesires = ThreadData.desires(soulThread)
        val incomingBonds = ThreadData.bonds(soulThread)
        val incomingOwner = ThreadData.owner(soulThread)
        val incomingName = ThreadData.name(soulThread)
        val currentBody = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_())
        // Same species means the donor id equals the body's own type id.
        val ordinarySameSpecies = incomingDonor == currentBody
        // ThreadData.derangesBody decides, from the thread and the species match, whether the swap
        // is unstable.
        val derangingBodySwap = ThreadData.derangesBody(soulThread, ordinarySameSpecies)
        // From here on the transplant cannot fail: the fuel is paid and the thread slot gets an
        // empty jar back.
        fuel.m_41774_(refillCost)
        if (fuel.m_41619_()) items[FUEL_SLOT] = ItemStack.f_41583_
        items[THREAD_SLOT] = ItemStack(HexloveItems.AMETHYST_JAR.value, 1)
        // A plain restore loads the saved bonds and integrity into the body and clears its hollow
        // state.
        if (ordinarySameSpecies && !derangingBodySwap) {
            (mob as? BondHolder)?.let { holder ->
                incomingBonds?.let { holder.hexloveBonds().load(it) }
                holder.hexloveBonds().soulIntegrity = incomingIntegrity
            }
            ThreadStore.clearHollow(mob)
            if (incomingBonds != null) BondStore.restoreBehavior(mob)
        } else {
            // Anything else becomes a graft carrying the donor, its desires and its integrity. The
            // unstable flag is what forces the 7x7 SHEARS board in a later startProcedureFor.
            val graft = GraftState(incomingDonor, incomingDesires, incomingIntegrity, unstable = derangingBodySwap)
            if (incomingBonds != null) {
                (mob as? BondHolder)?.let {
                    it.hexloveBonds().load(incomingBonds)
                    BondStore.restoreBehavior(mob)
                }
            }
            ThreadStore.setGraft(mob, graft, incomingOwner)
        }
        if (incomingDonor == ZallenexEasterEgg.DONOR) ZallenexCrisis.inflictOnGraft(level, mob)
        // A null name leaves the body's current name in place.
        incomingName?.let { mob.m_6593_(it) }
        (mob as? TamableAnimal)?.let { tamable ->
            if (incomingOwner != null) {
                tamable.m_21816_(incomingOwner)
                tamable.m_7105_(true)
                tamable.m_21839_(false)
            } else {
                tamable.m_21839_(false)
                tamable.m_21816_(null)
                tamable.m_7105_(false)
            }
        }
        level.m_6263_(null, f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5, f_58858_.m_123343_() + .5,
            HexloveSounds.SOUL_THREAD_TRANSPLANT.value, SoundSource.BLOCKS, 1f, 1f)
        abortReason = AbortReason.NONE
        // frankenstein is granted for every transplant, and delirium only for a deranging swap.
        HexloveAdvancements.grantNearby(level, Vec3.m_82512_(f_58858_), "frankenstein")
        if (derangingBodySwap) HexloveAdvancements.grantNearby(level, Vec3.m_82512_(f_58858_), "delirium")
        // The trance ends and the tether drops, while the phase stays IDLE or DONE.
        ThreadStore.clearTranceSoftly(mob)
        tetheredId = null
        m_6596_()
        return true
    }

    /** Draws the tethered mob's soul into the jar as a filled soul thread (bonds, owner and name
     *  included) and leaves the mob hollow. With no jar ready, or the thread slot occupied, a
     *  Heart-phase procedure stalls into AWAITING_JAR for [JAR_WAIT_DURATION_TICKS]. */
    fun completeExtraction(level: ServerLevel) {
        // Callable from HEART, or from AWAITING_JAR to retry once a jar is present.
        if (phase != ProcedurePhase.HEART && phase != ProcedurePhase.AWAITING_JAR) return
        val jar = items[JAR_SLOT]
        val thread = items[THREAD_SLOT]
        // A missing jar or an occupied thread slot stalls the procedure. HEART moves to
        // AWAITING_JAR with a full countdown, while a call already in AWAITING_JAR just returns,
        // so the running countdown is not restarted.
        if (jar.m_41619_() || !jar.m_150930_(HexloveItems.AMETHYST_JAR.value) || !thread.m_41619_()) {
            if (phase == ProcedurePhase.HEART) {
                phase = ProcedurePhase.AWAITING_JAR
                jarWaitTicks = JAR_WAIT_DURATION_TICKS
                abortReason = AbortReason.NONE
                m_6596_()
            }
            return
        }
        // A lost tether, or a mob no longer in the level, aborts with TETHER_LOST.
        val uuid = tetheredId ?: run { abortProcedure(AbortReason.TETHER_LOST); return }
        val mob = level.m_8791_(uuid) as? Mob ?: run { abortProcedure(AbortReason.TETHER_LOST); return }
        // Bonds are saved only when the holder reports having some, so a mob without bonds gives a
        // null tag.
        val bonds: BondData? = (mob as? BondHolder).takeIf { it?.hexloveHasBonds() == true }?.hexloveBonds()
        val bondsTag = bonds?.save()
        val owner = (mob as? TamableAnimal)?.m_21805_()
        val name = mob.m_7770_()
        // Falls back to the mob's own type id when procedureDonor is null.
        val donor = procedureDonor ?: BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_())

        val contents = ItemStack(HexloveItems.SOUL_THREAD.value, 1)
        // The thread records integrity as it stands after the Heart hits, plus the donor's desires
        // from ThreadDesires.
        ThreadData.write(contents, donor, integrity, ThreadDesires.forDonor(donor), bondsTag, owner, name)

        // One jar from the jar slot becomes the thread, and any others stay in the slot.
        jar.m_41774_(1)
        if (jar.m_41619_()) items[JAR_SLOT] = ItemStack.f_41583_
        items[THREAD_SLOT] = contents
        // The body is stripped only after its data is captured; stripping first would write empty
        // bonds, owner and name into the thread.
        BondStore.clearAll(mob, ClearReason.REPLACED)
        ThreadStore.clearGraft(mob)
        (mob as? BondHolder)?.takeIf { it.hexloveHasBonds() }?.let { it.hexloveBonds().soulIntegrity = null }
        (mob as? TamableAnimal)?.apply { m_21839_(false); m_21816_(null); m_7105_(false) }
        mob.m_6593_(null)
        ThreadStore.setHollow(mob, HollowState(level.m_46467_()))
        ThreadStore.clearTranceSoftly(mob)
        tetheredId = null
        // Captured before integrity resets to 100, because perfect_extraction needs the value the
        // thread received.
        val producedIntegrity = integrity
        // DONE, like IDLE, lets dock start a new procedure and lets transplant run.
        phase = ProcedurePhase.DONE
        procedureDonor = null
        currentWave = 0
        gridBits = 0
        puzzleSolutionBits = 0L
        resetCalculation()
        integrity = 100
        abortReason = AbortReason.NONE
        jarWaitTicks = 0
        level.m_6263_(null, f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5, f_58858_.m_123343_() + .5,
            HexloveSounds.SOUL_THREAD_BIRTH.value, SoundSource.BLOCKS, 1f, 1f)
        HexloveAdvancements.grantNearby(level, Vec3.m_82512_(f_58858_), "first_thread")
        if (producedIntegrity >= 100) HexloveAdvancements.grantNearby(level, Vec3.m_82512_(f_58858_), "perfect_extraction")
        m_6596_()
    }

    /** Burns fuel in permille; a whole laudanum is consumed each time the counter passes 1000.
     *  Returns false when the fuel ran out and the procedure was ended. */
    private fun spendPermille(permille: Int): Boolean {
        // For example, a burn of 990 plus a 20-permille click gives 1010, so one laudanum is
        // removed and burn becomes 10.
        var next = burn + permille
        if (next < 1000) {
            burn = next
            return true
        }
        // A large spend can owe more than one unit, and each unit is taken in turn.
        var fuelUnits = next / 1000
        burn = next % 1000
        val fuel = items[FUEL_SLOT]
        while (fuelUnits > 0) {
            // If the slot empties before all owed units are paid, units already taken stay
            // consumed, the rest is forgiven, and burn resets to 0. A server level releases the
            // mob; any other level only aborts.
            if (fuel.m_41619_()) {
                burn = 0
                (f_58857_ as? ServerLevel)?.let { releaseForFuelExhaustion(it) } ?: abortProcedure(AbortReason.OUT_OF_FUEL)
                return false
            }
            // This works on the stack held in the slot itself; once it reads empty, the slot is
            // set to f_41583_.
            fuel.m_41774_(1)
            if (fuel.m_41619_()) items[FUEL_SLOT] = ItemStack.f_41583_
            fuelUnits--
        }
        return true
    }

    /** Running out of fuel mid-procedure releases the mob. The worn integrity stays on its soul,
     *  and a graft worn down to 40 or less becomes unstable. */
    private fun releaseForFuelExhaustion(level: ServerLevel) {
        // The mob and integrity are read before abortProcedure clears the procedure state.
        val mob = tetheredId?.let { level.m_8791_(it) as? Mob }
        val dockedIntegrity = integrity
        abortProcedure(AbortReason.OUT_OF_FUEL)
        if (mob != null) {
            (mob as? BondHolder)?.hexloveBonds()?.let { data ->
                val currentGraft = data.graft
                if (currentGraft != null) {
                    // Worn integrity goes onto the graft, and a graft at or below 40 turns
                    // unstable; for example, 55 stays stable and 40 does not. Without a graft, the
                    // value is stored as the soul's integrity.
                    data.graft = currentGraft.copy(
                        integrity = dockedIntegrity,
                        unstable = currentGraft.unstable || dockedIntegrity <= 40,
                    )
                } else {
                    data.soulIntegrity = dockedIntegrity
                }
            }
            // Released 0.92 above the block's base at its centre, the same point shatterThread and
            // the jar timeout use.
            TranceRelease.breakFree(mob, Vec3(f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .92, f_58858_.m_123343_() + .5))
        }
        tetheredId = null
        sync()
    }

    /**
     * Resets the procedure to IDLE and keeps the reason. It leaves tetheredId, integrity,
     * procedureDonor and burn alone, so callers that free the mob clear tetheredId themselves.
     */
    private fun abortProcedure(reason: AbortReason) {
        abortReason = reason
        phase = ProcedurePhase.IDLE
        currentWave = 0
        gridBits = 0
        jarWaitTicks = 0
        puzzleSolutionBits = 0L
        resetCalculation()
    }

    /**
     * The menu title, given as a translation key.
     */
    override fun m_5446_(): Component =
        Component.m_237115_("block.hexlove.vivisector")

    /**
     * Hands this block entity to VivisectorMenu as its container.
     */
    override fun m_7208_(containerId: Int, inventory: Inventory, player: Player): AbstractContainerMenu =
        VivisectorMenu(containerId, inventory, this)

    fun burn(): Int = burn

    // --- NBT ---

    override fun m_183515_(tag: CompoundTag) {
        super.m_183515_(tag)
        // Empty slots are not written, and each stored stack carries its index under "slot" so the
        // load can put it back in place.
        val list = ListTag()
        items.forEachIndexed { i, stack ->
            if (!stack.m_41619_()) {
                val slot = CompoundTag()
                slot.m_128405_("slot", i)
                stack.m_41739_(slot)
                list.add(slot)
            }
        }
        if (!list.isEmpty()) tag.m_128365_(SLOTS_TAG, list)
        // Optional fields are written only when set; the load reads an absent key as zero or
        // false, which matches the defaults.
        if (burn > 0) tag.m_128405_(BURN_TAG, burn)
        tetheredId?.let { tag.m_128362_(TETHER_TAG, it) }
        // Enums are stored by name, and the load falls back to a default for any name it cannot
        // resolve.
        tag.m_128359_(PHASE_TAG, phase.name)
        tag.m_128356_(SEED_TAG, seed)
        tag.m_128356_(GRID_TAG, gridBits)
        tag.m_128356_(JAMMED_TAG, jammedBits)
        tag.m_128405_(GRID_SIZE_TAG, gridSize)
        tag.m_128359_(SHAPE_TAG, touchShape.name)
        tag.m_128405_(WAVE_TAG, currentWave)
        tag.m_128405_(TOTAL_WAVES_TAG, totalWaves)
        tag.m_128405_(INTEGRITY_TAG, integrity)
        tag.m_128359_(ABORT_TAG, abortReason.name)
        tag.m_128359_(PROJECTILE_THEME_TAG, projectileTheme.name)
        procedureDonor?.let { tag.m_128359_(PROCEDURE_DONOR_TAG, it.toString()) }
        if (jarWaitTicks > 0) tag.m_128405_(JAR_WAIT_TAG, jarWaitTicks)
        if (unstableProcedure) tag.m_128379_(UNSTABLE_TAG, true)
        if (puzzleSolutionBits != 0L) tag.m_128356_(PUZZLE_SOLUTION_TAG, puzzleSolutionBits)
        if (calculationTotalTicks > 0) tag.m_128405_(CALCULATION_TOTAL_TAG, calculationTotalTicks)
        if (calculationTicksRemaining > 0) tag.m_128405_(CALCULATION_REMAINING_TAG, calculationTicksRemaining)
        if (automaticClicksRemaining > 0) tag.m_128405_(AUTOMATIC_CLICKS_TAG, automaticClicksRemaining)
        if (automaticClickDelay > 0) tag.m_128405_(AUTOMATIC_CLICK_DELAY_TAG, automaticClickDelay)
    }

    override fun m_142466_(tag: CompoundTag) {
        super.m_142466_(tag)
        // Slots are blanked first, so a stack absent from the tag does not linger.
        items.indices.forEach { items[it] = ItemStack.f_41583_ }
        if (tag.m_128441_(SLOTS_TAG)) {
            val list = tag.m_128437_(SLOTS_TAG, 10)
            for (entry in list) {
                val slot = entry as CompoundTag
                val index = slot.m_128451_("slot")
                if (index in items.indices) {
                    val stack = ItemStack.m_41712_(slot)
                    // Stacks their slot no longer accepts are dropped on load.
                    if (accepts(index, stack)) items[index] = stack
                }
            }
        }
        burn = tag.m_128451_(BURN_TAG).coerceIn(0, 1000)
        tetheredId = if (tag.m_128403_(TETHER_TAG)) tag.m_128342_(TETHER_TAG) else null
        phase = runCatching { ProcedurePhase.valueOf(tag.m_128461_(PHASE_TAG)) }.getOrDefault(ProcedurePhase.IDLE)
        seed = tag.m_128454_(SEED_TAG)
        gridBits = tag.m_128454_(GRID_TAG)
        jammedBits = tag.m_128454_(JAMMED_TAG)
        // These clamps keep loaded values in the ranges the rest of the class assumes: sides 3..7,
        // waves 4..8 and integrity 0..100.
        gridSize = tag.m_128451_(GRID_SIZE_TAG).coerceIn(3, 7)
        touchShape = runCatching { TouchShape.valueOf(tag.m_128461_(SHAPE_TAG)) }.getOrDefault(TouchShape.CROSS)
        currentWave = tag.m_128451_(WAVE_TAG).coerceAtLeast(0)
        totalWaves = tag.m_128451_(TOTAL_WAVES_TAG).coerceIn(4, 8)
        integrity = tag.m_128451_(INTEGRITY_TAG).coerceIn(0, 100)
        abortReason = runCatching { AbortReason.valueOf(tag.m_128461_(ABORT_TAG)) }.getOrDefault(AbortReason.NONE)
        projectileTheme = runCatching { ProjectileTheme.valueOf(tag.m_128461_(PROJECTILE_THEME_TAG)) }.getOrDefault(ProjectileTheme.ARCANE)
        // A blank donor string becomes null instead of a ResourceLocation.
        procedureDonor = tag.m_128461_(PROCEDURE_DONOR_TAG).ifEmpty { null }?.let { ResourceLocation.m_135820_(it) }
        jarWaitTicks = tag.m_128451_(JAR_WAIT_TAG).coerceIn(0, JAR_WAIT_DURATION_TICKS)
        unstableProcedure = tag.m_128471_(UNSTABLE_TAG)
        puzzleSolutionBits = tag.m_128454_(PUZZLE_SOLUTION_TAG)
        calculationTotalTicks = tag.m_128451_(CALCULATION_TOTAL_TAG).coerceIn(0, MAX_CALCULATION_TICKS)
        // Clamped to the loaded total, so it must be read after calculationTotalTicks.
        calculationTicksRemaining = tag.m_128451_(CALCULATION_REMAINING_TAG).coerceIn(0, calculationTotalTicks)
        automaticClicksRemaining = tag.m_128451_(AUTOMATIC_CLICKS_TAG).coerceIn(0, MAX_AUTOMATIC_CLICKS)
        automaticClickDelay = tag.m_128451_(AUTOMATIC_CLICK_DELAY_TAG).coerceIn(0, AUTOMATIC_CLICK_INTERVAL_TICKS)
        // Solver state only applies to a node board, so it is dropped in every other phase.
        if (phase != ProcedurePhase.NODES) {
            puzzleSolutionBits = 0L
            resetCalculation()
        }
    }

    /**
     * Returns a full save of this block entity, inventory and procedure state alike.
     */
    override fun m_5995_(): CompoundTag = CompoundTag().also { m_183515_(it) }

    override fun m_58483_(): Packet<ClientGamePacketListener> =
        ClientboundBlockEntityDataPacket.m_195640_(this)

    /**
     * Uses super.m_6596_ directly, because calling the overridden m_6596_ here would recurse back
     * into sync.
     */
    private fun sync() {
        super.m_6596_()
        f_58857_?.m_7260_(f_58858_, m_58900_(), m_58900_(), 3)
    }

    /**
     * Used by tick for per-tick counter changes; it skips the m_7260_ call that sync makes.
     */
    private fun markDirty() {
        super.m_6596_()
    }

    /**
     * Every m_6596_ call in this class, including those in the Container overrides, therefore also
     * runs the m_7260_ call in sync.
     */
    override fun m_6596_() {
        sync()
    }

    companion object {
        /**
         * Slot indices into items; SLOT_COUNT must stay one past the last index.
         */
        const val FUEL_SLOT = 0
        const val JAR_SLOT = 1
        const val THREAD_SLOT = 2
        const val SLOT_COUNT = 3

        /**
         * NBT keys; renaming any of them makes existing saves load the default for that field.
         */
        private const val SLOTS_TAG = "slots"
        private const val BURN_TAG = "burn"
        private const val TETHER_TAG = "tether"
        private const val PHASE_TAG = "phase"
        private const val SEED_TAG = "seed"
        private const val GRID_TAG = "grid"
        private const val JAMMED_TAG = "jammed"
        private const val GRID_SIZE_TAG = "gridSize"
        private const val SHAPE_TAG = "shape"
        private const val WAVE_TAG = "wave"
        private const val TOTAL_WAVES_TAG = "totalWaves"
        private const val INTEGRITY_TAG = "integrity"
        private const val ABORT_TAG = "abort"
        private const val PROJECTILE_THEME_TAG = "projectileTheme"
        private const val PROCEDURE_DONOR_TAG = "procedureDonor"
        private const val JAR_WAIT_TAG = "jarWaitTicks"
        private const val UNSTABLE_TAG = "unstable"
        private const val PUZZLE_SOLUTION_TAG = "puzzleSolution"
        private const val CALCULATION_TOTAL_TAG = "calculationTotal"
        private const val CALCULATION_REMAINING_TAG = "calculationRemaining"
        private const val AUTOMATIC_CLICKS_TAG = "automaticClicks"
        private const val AUTOMATIC_CLICK_DELAY_TAG = "automaticClickDelay"

        /** Squared menu reach: 8 blocks. */
        private const val MENU_RADIUS_SQR = 64.0

        /** Fixed-point permille burn: NODES_BURN_PER_CLICK per node click; PASSIVE/HEART are
         *  per-tick drains for the two running phases. */
        const val NODES_BURN_PER_CLICK = 20
        /**
         * For example, at 1 permille per tick a NODES procedure uses one laudanum per 1000 ticks,
         * and HEART at 5 uses one per 200.
         */
        const val PASSIVE_BURN_PERMILLE_PER_TICK = 1
        const val HEART_BURN_PERMILLE_PER_TICK = 5

        /** Per-tick burn while the automatic solver calculates. */
        const val CALCULATION_BURN_PERMILLE_PER_TICK = 18

        /** Fuel and integrity cost of a Heart-phase hit. */
        const val HEART_HIT_BURN = 500
        /**
         * From 100, the 34th hit reaches 0 and shatters the thread, after burning 500 permille on
         * each of the 33 hits before it.
         */
        const val HEART_HIT_INTEGRITY = 3

        /** Scale of the transplant's laudanum price over the body's stats. */
        const val TRANSPLANT_K = 0.75

        /** How long a stalled extraction waits for a jar before the thread evaporates. */
        const val JAR_WAIT_DURATION_TICKS = 300
        /**
         * Number of scramble attempts before buildOpeningPuzzle falls back to the corner click.
         */
        private const val PUZZLE_BUILD_ATTEMPTS = 16
        private const val PUZZLE_SALT = 0x5eed71e55a17L
        /**
         * Ticks between automatic clicks, and also the cap for a loaded delay.
         */
        private const val AUTOMATIC_CLICK_INTERVAL_TICKS = 6
        /**
         * The click budget of the largest boards, and also the cap for a loaded click count.
         */
        private const val MAX_AUTOMATIC_CLICKS = 4
        /**
         * Cap for a loaded calculation total; calculationDuration peaks at 176 for side 7 and 8
         * waves, which stays below it.
         */
        private const val MAX_CALCULATION_TICKS = 256

        /** Leaving this radius around the block breaks the trance and the tether. */
        private const val TETHER_RADIUS = 16.0
        /**
         * Compared against the squared distance in tick; a radius of 16 gives 256.
         */
        private const val TETHER_RADIUS_SQUARED = TETHER_RADIUS * TETHER_RADIUS

        /** Whether a stack may go into a slot: laudanum as fuel, an amethyst jar in the jar slot,
         *  and a soul thread or an amethyst jar in the thread slot. */
        @JvmStatic
        fun accepts(slot: Int, stack: ItemStack): Boolean = when (slot) {
            // Used both for insertion checks and on load; any slot index outside 0..2 is refused.
            FUEL_SLOT -> stack.m_150930_(HexloveItems.LAUDANUM.value)
            JAR_SLOT -> stack.m_150930_(HexloveItems.AMETHYST_JAR.value)
            THREAD_SLOT -> stack.m_150930_(HexloveItems.SOUL_THREAD.value) || stack.m_150930_(HexloveItems.AMETHYST_JAR.value)
            else -> false
        }

        /** One server tick of the tethered procedure: checks the tether, then waits for a jar,
         *  runs the calculation and automatic clicks, and burns fuel for the running phase. */
        @JvmStatic
        fun tick(level: ServerLevel, pos: BlockPos, state: BlockState, be: VivisectorBlockEntity) {
            // Nothing happens without a tether, so an idle block costs only this check.
            val id = be.tetheredId ?: return
            // A missing mob, a dead mob, one in another level, or a trance not anchored at this
            // block all undock, which aborts any running procedure with TETHER_LOST.
            val mob = level.m_8791_(id) as? Mob ?: run { be.undock(); return }
            if (!mob.m_6084_() || mob.m_9236_() != level) { be.undock(); return }
            val trance = ThreadStore.trance(mob)
            if (trance == null || trance.anchor != pos) { be.undock(); return }
            val anchor = Vec3.m_82512_(pos)
            // Straying beyond TETHER_RADIUS also ends the trance before undocking; for example, 17
            // blocks gives 289 > 256.
            if (mob.m_20182_().m_82557_(anchor) > TETHER_RADIUS_SQUARED) {
                ThreadStore.clearTranceSoftly(mob)
                be.undock()
                return
            }
            // Called on every tick the tether holds, before any phase work.
            TranceTetherSync.heartbeat(mob, trance)

            // Waiting for a jar: extract as soon as one is there, otherwise count down and let
            // the thread evaporate when time runs out.
            if (be.phase == ProcedurePhase.AWAITING_JAR) {
                val jar = be.items[JAR_SLOT]
                val thread = be.items[THREAD_SLOT]
                // Same jar and empty-slot test as completeExtraction, so this call goes straight
                // to extraction.
                if (jar.m_150930_(HexloveItems.AMETHYST_JAR.value) && thread.m_41619_()) {
                    be.completeExtraction(level)
                    return
                }
                // Starting from JAR_WAIT_DURATION_TICKS = 300, the thread evaporates on the 300th
                // tick without a jar.
                be.jarWaitTicks = (be.jarWaitTicks - 1).coerceAtLeast(0)
                if (be.jarWaitTicks <= 0) {
                    be.abortProcedure(AbortReason.THREAD_EVAPORATED)
                    TranceRelease.breakFree(mob, Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.92, pos.m_123343_() + 0.5))
                    // The tether is dropped here because abortProcedure leaves it set.
                    be.tetheredId = null
                }
                // markDirty records the countdown every tick without a full resync.
                be.markDirty()
                return
            }

            if (be.phase == ProcedurePhase.NODES && be.calculationTicksRemaining > 0) {
                // Each calculation tick costs 18 permille; if fuel runs out, the procedure has
                // already ended and the countdown stops. For example, a 94-tick calculation burns
                // 1692 permille, about 1.7 laudanum.
                if (!be.spendPermille(CALCULATION_BURN_PERMILLE_PER_TICK)) return
                be.calculationTicksRemaining--
                if (be.calculationTicksRemaining <= 0) be.finishCalculation()
                be.markDirty()
                return
            }

            // Automatic clicks fire one at a time, AUTOMATIC_CLICK_INTERVAL_TICKS apart.
            if (be.phase == ProcedurePhase.NODES && be.automaticClicksRemaining > 0) {
                // The delay counts down each tick, and the click fires when it reaches zero.
                be.automaticClickDelay--
                if (be.automaticClickDelay <= 0) {
                    val scheduled = be.automaticClicksRemaining
                    val applied = be.applyBestAutomaticClick()
                    // If no click could be applied, or the click ended NODES by clearing the board
                    // or exhausting fuel, the remaining solver state is cleared instead.
                    if (applied && be.phase == ProcedurePhase.NODES) {
                        be.automaticClicksRemaining = (scheduled - 1).coerceAtLeast(0)
                        be.automaticClickDelay = if (be.automaticClicksRemaining > 0) {
                            AUTOMATIC_CLICK_INTERVAL_TICKS
                        } else {
                            0
                        }
                        // Zeroing the total after the last click marks the calculation as
                        // finished.
                        if (be.automaticClicksRemaining == 0) be.calculationTotalTicks = 0
                    } else {
                        be.resetCalculation()
                    }
                    // sync sends each automatic click to clients.
                    be.sync()
                }
            }

            // Calculation ticks returned earlier and pay only the calculation rate. The
            // automatic-click branch falls through to here, so a tick with a click also pays the
            // passive burn.
            if (!be.isRunning()) return
            // Passive fuel burn; the Heart phase burns faster.
            if (!be.spendPermille(if (be.phase == ProcedurePhase.HEART) HEART_BURN_PERMILLE_PER_TICK else PASSIVE_BURN_PERMILLE_PER_TICK)) return
            be.markDirty()
        }
    }
}
