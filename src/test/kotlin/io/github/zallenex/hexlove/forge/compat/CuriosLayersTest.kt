/*
 * Checks that the player renderer draws a ring worn through Curios only for one slot arrangement.
 * It counts the vertices emitted by one call on the client's player after each change to the
 * equipped rings.
 */
package io.github.zallenex.hexlove.forge.compat

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.marriage.RingData
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.entity.player.PlayerRenderer
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import top.theillusivec4.curios.api.CuriosApi
import top.theillusivec4.curios.api.SlotContext
import java.util.UUID

class CuriosLayersTest {
    @Test
    fun `the player renderer draws the worn ring only when the first ring in a ring slot is bound`() {
        val host = HexloveFixture.start().startServer().connectClient()
        val renderer = host.skins.getValue("default") as PlayerRenderer
        val player = host.player
        // The worn rings reach the client's copy of the player, which the renderer draws.
        fun drawn(): Int {
            host.clientTick()
            // Counting tallies the vertices of a single m_7392_ call on the client's player. The
            // buffer lambda hands back the same counter for every request, so every vertex lands
            // in one total.
            return VertexConsumer.Counting().also { c -> renderer.m_7392_(Minecraft.getInstance().player!!, 0f, 0f, PoseStack(), { c }, 0) }.vertices
        }
        // A bound ring is tied to this player's UUID and to a random partner UUID, while an
        // unbound ring carries no binding.
        fun ring(bound: Boolean) = ItemStack(HexloveItems.SOULBOUND_RING.value).also { if (bound) RingData.bind(it, player.uuid, UUID.randomUUID()) }
        // resolve().get() throws when the player has no Curios inventory.
        val curios = CuriosApi.getCuriosInventory(player).resolve().get()
        assertEquals(0, drawn())
        curios.setEquippedCurio(SlotContext("ring", 0, true), ring(true))
        curios.setEquippedCurio(SlotContext("ring", 1, false), ring(false))
        curios.setEquippedCurio(SlotContext("ring", 2, false), ring(true))
        // Index 1 holds an unbound ring, so nothing is drawn even though indexes 0 and 2 hold
        // bound ones. Index 0 is the only slot given true as SlotContext's third argument.
        assertEquals(0, drawn())
        curios.setEquippedCurio(SlotContext("ring", 1, false), ring(true))
        // Binding the ring at index 1 is enough to produce 4 vertices.
        assertEquals(4, drawn())
        host.disconnectClient()
    }
}
