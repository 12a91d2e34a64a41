package io.github.zallenex.hexlove.block

import dev.architectury.networking.NetworkManager
import io.github.zallenex.hexlove.block.entity.VivisectorBlockEntity
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.networking.msg.MsgVivisectorC2S
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.soul.NodeTouch
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.animal.Squid
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class VivisectorTest {
    private val squid by lazy {
        EntityType<Squid>({ t, l -> Squid(t, l) }, 1f, 1f).also { Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation("minecraft", "squid"), it) }
    }

    @Test
    fun `node clicks are refused unless the player's open menu is that vivisector's`() {
        val world = ContentWorld()
        NetworkManager.connectLocalClient(world.player)
        world.player.setPos(1.0, 64.0, 1.5)
        val (a, b) = BlockPos(0, 64, 0) to BlockPos(2, 64, 0)
        listOf(a, b).forEach { world.level.setBlockAndUpdate(it, HexloveBlocks.VIVISECTOR.value.defaultBlockState()) }
        val open = { p: BlockPos -> world.player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.m_82512_(p), Direction.UP, p, false)) }
        val be = world.level.m_7702_(a) as VivisectorBlockEntity
        be.m_6836_(VivisectorBlockEntity.FUEL_SLOT, ItemStack(HexloveItems.LAUDANUM.value, 4))
        assertTrue(be.dock(Squid(squid, world.level).also { it.setPos(0.5, 65.0, 0.5); world.level.addFreshEntity(it) }))
        val size = be.gridSize()
        val cell = (0 until size * size).first { NodeTouch.cellIndex(it % size, it / size) and be.jammedBits() == 0L }
        val click = { MsgVivisectorC2S(MsgVivisectorC2S.Event.NODE_CLICK, cell % size + 7 * (cell / size)).sendToServer() }
        val before = be.gridBits()

        click()
        open(b); click()
        assertEquals(before, be.gridBits())
        open(a); click()
        assertNotEquals(before, be.gridBits())
    }
}
