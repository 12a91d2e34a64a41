/*
 * Drives a vivisector block entity through docking, fuel use, transplant pricing and node clicks
 * in a ContentWorld. dockByTrocar builds the shared start: the bed at pos, laudanum fuel, a trocar
 * in hotbar slot 0 and one laudanum in slot 8. The player then hits the squid and sneak-uses the
 * bed so the held mob docks. From there, tests tick until the fuel runs out, price a transplant
 * from the squid's body, or send node clicks from a local client to show the server honours only
 * the player's open menu for that bed.
 */
package io.github.zallenex.hexlove.block

import dev.architectury.networking.NetworkManager
import io.github.zallenex.hexlove.block.entity.VivisectorBlockEntity
import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.menu.VivisectorMenu
import io.github.zallenex.hexlove.networking.msg.MsgVivisectorC2S
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.soul.AbortReason
import io.github.zallenex.hexlove.soul.NodeTouch
import io.github.zallenex.hexlove.soul.ProcedurePhase
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.animal.Squid
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import kotlin.math.ceil

class VivisectorTest {

    private val pos = BlockPos(0, 64, 0)
    private fun ContentWorld.squid() = EntityType.SQUID.create(level).also { it.setPos(2.5, 64.0, 0.5); level.addFreshEntity(it) }

    /** A vivisector at [pos] with [fuel] laudanum; the player pierces [mob] with a trocar and, sneaking, uses it on the bed. */
    private fun ContentWorld.dockByTrocar(mob: Squid, fuel: Int): VivisectorBlockEntity {
        player.setPos(1.0, 64.0, 1.5)
        level.setBlockAndUpdate(pos, HexloveBlocks.VIVISECTOR.value.defaultBlockState())
        val be = level.m_7702_(pos) as VivisectorBlockEntity
        be.m_6836_(VivisectorBlockEntity.FUEL_SLOT, ItemStack(HexloveItems.LAUDANUM.value, fuel))
        player.inventory.setItem(0, ItemStack(HexloveItems.TROCAR.value))
        player.inventory.setItem(8, ItemStack(HexloveItems.LAUDANUM.value))
        player.attack(mob)
        player.isShiftKeyDown = true
        player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false))
        player.isShiftKeyDown = false
        return be
    }

    @Test
    fun `the trocar docks the mob it holds, and the bed releases it when its fuel runs out`() {
        val world = ContentWorld()
        val mob = world.squid()
        val be = world.dockByTrocar(mob, 1)
        // Docking goes straight to the NODES phase and puts the mob in a trance anchored at the
        // bed.
        assertEquals(mob.uuid to ProcedurePhase.NODES, be.tetheredMob() to be.phase())
        assertEquals(pos, ThreadStore.trance(mob)?.anchor)
        var ticks = 0
        // The loop is capped at 3000 ticks, so a release that never comes ends it and fails the
        // range check.
        while (be.tetheredMob() != null && ticks++ < 3000) world.tick(1)
        assertTrue(ticks in 1990..2010, "one laudanum, then none: released after $ticks ticks")
        assertEquals(AbortReason.OUT_OF_FUEL, be.abortReason())
        assertNull(ThreadStore.trance(mob))
    }

    @Test
    fun `a transplant takes its whole price from the fuel slot, and a short stack is refused`() {
        val world = ContentWorld { ItemStack(HexloveItems.RESONANCE_TUNING_FORK.value) }
        val mob = world.squid()
        // This hit lands before dockByTrocar places the trocar in slot 0.
        world.player.attack(mob)
        val be = world.dockByTrocar(mob, 0)
        world.useOn(pos)
        // The thread goes in by hand: taken up from the inventory, put down in the thread slot.
        val menu = world.player.containerMenu
        menu.clicked(menu.slots.indexOfFirst { it.item.`is`(HexloveItems.SOUL_THREAD.value) }, 0, ClickType.PICKUP, world.player)
        // THREAD_SLOT is used as both the menu slot number and the block entity slot, so the two
        // must agree.
        menu.clicked(VivisectorBlockEntity.THREAD_SLOT, 0, ClickType.PICKUP, world.player)
        assertTrue(be.m_8020_(VivisectorBlockEntity.THREAD_SLOT).`is`(HexloveItems.SOUL_THREAD.value))
        // The price scales with the body: its health and twice its attack damage.
        val price = ceil(VivisectorBlockEntity.TRANSPLANT_K * (mob.maxHealth + 2 * (mob.m_21051_(Attributes.f_22281_)?.m_22135_() ?: 0.0))).toInt()
        val transplant = { fuel: Int ->
            be.m_6836_(VivisectorBlockEntity.FUEL_SLOT, ItemStack(HexloveItems.LAUDANUM.value, fuel))
            menu.m_6366_(world.player, VivisectorMenu.TRANSPLANT_BUTTON)
        }
        // One short: refused, with the fuel left at price − 1 and the reason OUT_OF_FUEL.
        assertFalse(transplant(price - 1))
        assertEquals(price - 1 to AbortReason.OUT_OF_FUEL, be.m_8020_(VivisectorBlockEntity.FUEL_SLOT).count to be.abortReason())
        assertTrue(transplant(price + 2))
        // Two over: accepted, and exactly the price is taken, leaving 2.
        assertEquals(2, be.m_8020_(VivisectorBlockEntity.FUEL_SLOT).count)
        assertNull(ThreadStore.hollow(mob))
    }

    @Test
    fun `node clicks are refused unless the player's open menu is that vivisector's`() {
        val world = ContentWorld()
        // Lets the clicks below reach the server as this player.
        NetworkManager.connectLocalClient(world.player)
        world.player.setPos(1.0, 64.0, 1.5)
        val (a, b) = BlockPos(0, 64, 0) to BlockPos(2, 64, 0)
        listOf(a, b).forEach { world.level.setBlockAndUpdate(it, HexloveBlocks.VIVISECTOR.value.defaultBlockState()) }
        val open = { p: BlockPos -> world.player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.m_82512_(p), Direction.UP, p, false)) }
        val be = world.level.m_7702_(a) as VivisectorBlockEntity
        be.m_6836_(VivisectorBlockEntity.FUEL_SLOT, ItemStack(HexloveItems.LAUDANUM.value, 4))
        // Docked directly here, with no trocar, on 4 fuel.
        assertTrue(be.dock(EntityType.SQUID.create(world.level).also { it.setPos(0.5, 65.0, 0.5); world.level.addFreshEntity(it) }))
        val size = be.gridSize()
        // A row-major scan for the first cell whose bit is clear in jammedBits.
        val cell = (0 until size * size).first { NodeTouch.cellIndex(it % size, it / size) and be.jammedBits() == 0L }
        // The message index is column + 7 × row: with size 5, cell 6 is column 1, row 1, which
        // gives 8.
        val click = { MsgVivisectorC2S(MsgVivisectorC2S.Event.NODE_CLICK, cell % size + 7 * (cell / size)).sendToServer() }
        val before = be.gridBits()

        click()
        open(b); click()
        // With no menu open, and then with b's menu open, the click leaves a's grid bits
        // unchanged.
        assertEquals(before, be.gridBits())
        open(a); click()
        // Only with a's own menu open does the same click change them.
        assertNotEquals(before, be.gridBits())
    }
}
