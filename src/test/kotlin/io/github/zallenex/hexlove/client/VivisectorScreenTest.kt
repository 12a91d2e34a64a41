/*
 * Tests the vivisector's client screen against a live server. openScreen places and fuels the
 * block, docks an iron golem in trance and opens the screen by using the block. clickNode turns a
 * board cell into a pixel inside the node field and clicks it there. One test checks that a single
 * click flips exactly the solver's click mask. The other plays a full solution, holds the cursor
 * still through the heart phase and checks the thread put in the jar. Each test gets a fresh host
 * from the field initialiser, and the AfterEach disconnects it.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.block.entity.VivisectorBlockEntity
import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.bond.TranceState
import io.github.zallenex.hexlove.client.vivisector.NodeField
import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.soul.NodePuzzleSolver
import io.github.zallenex.hexlove.soul.NodeTouch
import io.github.zallenex.hexlove.soul.ProcedurePhase
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.EntityType
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class VivisectorScreenTest {
    private val host = HexloveFixture.start().startServer().connectClient()
    private val mc = Minecraft.getInstance()
    private val pos = BlockPos(0, 64, 0)
    /**
     * Lazy, because the block entity exists only once openScreen has placed the block.
     */
    private val be by lazy { host.level.m_7702_(pos) as VivisectorBlockEntity }
    /**
     * The node field relative to the screen origin, from 72,30 and 134 by 109 pixels; clickNode
     * scans exactly this area.
     */
    private val field = NodeField(72, 30, 134, 109)

    /** A golem in trance docked at the vivisector, and the screen the player opens on it. */
    private fun openScreen(): VivisectorScreen {
        host.player.setPos(1.0, 64.0, 1.5)
        host.level.setBlockAndUpdate(pos, HexloveBlocks.VIVISECTOR.value.defaultBlockState())
        // Fills the fuel slot with a full stack of laudanum before the procedure starts.
        be.m_6836_(VivisectorBlockEntity.FUEL_SLOT, ItemStack(HexloveItems.LAUDANUM.value, 64))
        val golem = EntityType.IRON_GOLEM.create(host.level).also {
            // Loading a tag that holds only a fixed UUID gives the golem the same identity on
            // every run.
            it.load(CompoundTag().apply { putUUID("UUID", UUID(7L, 11L)) })
            it.setPos(0.5, 65.0, 0.5)
            host.level.addFreshEntity(it)
        }
        be.dock(golem)
        // Docked: the trance is held by the block, no longer by a Trocar.
        ThreadStore.setTrance(golem, TranceState(null, pos, 0L))
        // Using the block's top face opens the vivisector's menu, and on the client the
        // VivisectorScreen that is cast below.
        host.player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false))
        // The shutters open over a dozen client ticks.
        return (mc.screen as VivisectorScreen).also { s -> repeat(12) { s.m_86600_() } }
    }

    private fun clickNode(screen: VivisectorScreen, cx: Int, cy: Int) {
        // Scans the field row by row, turning index i into x = 72 + i % 134 and y = 30 + i / 134
        // (i = 135 gives 73,31). It takes the first pixel whose cell, at the current grid size, is
        // the wanted one, and throws NoSuchElementException if none maps there.
        val (x, y) = (0 until 134 * 109).map { 72 + it % 134 to 30 + it / 134 }
            .first { (x, y) -> field.cellAt(x.toDouble(), y.toDouble(), be.gridSize()) == cx to cy }
        // Adds the screen origin plus half a pixel, so the click lands in the middle of that
        // pixel.
        screen.mouseClicked(screen.leftPos + x + 0.5, screen.topPos + y + 0.5, 0)
    }

    @AfterEach
    fun close() = host.disconnectClient()

    @Test
    fun `a node click on the vivisector screen flips that node's touch shape on the server's board`() {
        val screen = openScreen()
        // Jammed cells are left out of the choice below, and the same jammed bits go into the
        // expected mask.
        val jammed = be.jammedBits()
        val before = be.gridBits()
        // Takes the first cell, in row-major order over a 7 by 7 index range, that lies inside the
        // grid and is not jammed. With a grid of 5, columns and rows 5 and 6 are skipped.
        val (cx, cy) = (0 until 49).map { it % 7 to it / 7 }.first { (x, y) -> x < be.gridSize() && y < be.gridSize() && NodeTouch.cellIndex(x, y) and jammed == 0L }
        clickNode(screen, cx, cy)
        // A click must XOR the board with the solver's mask for that cell, built from the same
        // touch shape, grid size, seed and jammed bits.
        assertEquals(before xor NodePuzzleSolver.clickMask(be.touchShape(), cx, cy, be.gridSize(), be.seed(), jammed), be.gridBits())
    }

    @Test
    fun `solving the board on the screen starts the heart waves, whose hits wear the thread that their end puts in the jar`() {
        val screen = openScreen()
        be.m_6836_(VivisectorBlockEntity.JAR_SLOT, ItemStack(HexloveItems.AMETHYST_JAR.value))
        // The solution is a bit set over indexes 0 to 48, with bit i standing for cell i % 7, i /
        // 7; the !! fails the test if the board has no solution.
        val solution = NodePuzzleSolver.solve(be.gridBits(), be.jammedBits(), be.gridSize(), be.touchShape(), be.seed())!!
        (0 until 49).filter { solution and (1L shl it) != 0L }.forEach { clickNode(screen, it % 7, it / 7) }
        assertEquals(ProcedurePhase.HEART, be.phase())

        // The player holds the cursor on the middle of the panel while the waves come.
        mc.mouseHandler.setPos((screen.leftPos + 139) * mc.window.guiScale, (screen.topPos + 84) * mc.window.guiScale)
        var ticks = 0
        // Runs one server tick and one screen tick per step until the phase leaves HEART, capped
        // at 1000 steps so a phase that never ends cannot hang the test.
        while (be.phase() == ProcedurePhase.HEART && ticks++ < 1000) {
            host.tick(1)
            screen.m_86600_()
        }
        val thread = be.m_8020_(VivisectorBlockEntity.THREAD_SLOT)
        // Wear is the loss from a full integrity of 100. It must be above 0 and a multiple of 3,
        // so two hits leave 94 and a wear of 6.
        val worn = 100 - ThreadData.integrity(thread)
        assertTrue(thread.`is`(HexloveItems.SOUL_THREAD.value) && worn > 0 && worn % 3 == 0, "worn by $worn")
    }
}
