package io.github.zallenex.hexlove.client

import com.mojang.authlib.GameProfile
import dev.architectury.networking.NetworkManager
import dev.architectury.registry.menu.MenuRegistry
import io.github.zallenex.hexlove.block.entity.VivisectorBlockEntity
import io.github.zallenex.hexlove.client.vivisector.NodeField
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveMenus
import io.github.zallenex.hexlove.soul.NodeTouch
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.animal.IronGolem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class VivisectorScreenTest {
    @Test
    fun `a node click on the vivisector screen flips that node's touch shape on the server's board`() {
        val world = ContentWorld()
        NetworkManager.connectLocalClient(world.player)
        val mc = Minecraft.getInstance()
        mc.setPlayer(LocalPlayer(ClientLevel(Level.OVERWORLD, 0L), GameProfile(UUID.randomUUID(), "Dev")))
        // As HexloveClient.init registers it.
        MenuRegistry.registerScreenFactory(HexloveMenus.VIVISECTOR.value) { menu, inventory, title -> VivisectorScreen(menu, inventory, title) }
        val golem = EntityType<IronGolem>({ t, l -> IronGolem(t, l) }, 1.4f, 2.7f)
            .also { Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation("minecraft", "iron_golem"), it) }
        val pos = BlockPos(0, 64, 0)
        world.player.setPos(1.0, 64.0, 1.5)
        world.level.setBlockAndUpdate(pos, HexloveBlocks.VIVISECTOR.value.defaultBlockState())
        val be = world.level.m_7702_(pos) as VivisectorBlockEntity
        be.m_6836_(VivisectorBlockEntity.FUEL_SLOT, ItemStack(HexloveItems.LAUDANUM.value, 4))
        be.dock(IronGolem(golem, world.level).also { it.setPos(0.5, 65.0, 0.5); world.level.addFreshEntity(it) })
        world.player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false))
        val screen = mc.screen as VivisectorScreen
        try {
            // The screen opened with the server menu's state; the shutters open over a dozen client ticks.
            repeat(12) { screen.m_86600_() }
            val size = be.gridSize()
            val jammed = be.jammedBits()
            val before = be.gridBits()
            val field = NodeField(72, 30, 134, 109)
            val cellOf = { p: Pair<Int, Int> -> field.cellAt(p.first.toDouble(), p.second.toDouble(), size) }
            // The first panel pixel over a node that is not jammed.
            val (x, y) = (0 until 134 * 109).map { 72 + it % 134 to 30 + it / 134 }
                .first { p -> cellOf(p)?.let { (cx, cy) -> NodeTouch.cellIndex(cx, cy) and jammed == 0L } == true }
            val (cx, cy) = cellOf(x to y)!!
            val flipped = NodeTouch.cellsTouched(be.touchShape(), cx, cy, size, be.seed()).fold(0L) { a, b -> a or b } and jammed.inv()

            screen.mouseClicked(screen.leftPos + x + 0.5, screen.topPos + y + 0.5, 0)
            assertEquals(before xor flipped, be.gridBits())
        } finally {
            mc.setScreen(null)
            mc.setPlayer(null)
        }
    }
}
