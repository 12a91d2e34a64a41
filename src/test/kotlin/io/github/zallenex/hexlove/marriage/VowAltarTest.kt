/*
 * Runs the vow altar's ritual with two server players and checks marriage, the client's view,
 * breaking the altar, and a save and load partway through. JUnit builds a new instance per test by
 * default, so each test gets its own ContentWorld and partner. offerRing is the shared step: it
 * puts an unbound ring in slot 0, right-clicks the altar's top face to open its menu, and
 * quick-moves the ring in. Rings come back into the player inventory when the ritual finishes or
 * when the altar is removed.
 */
package io.github.zallenex.hexlove.marriage

import com.mojang.authlib.GameProfile
import io.github.zallenex.hexlove.block.entity.VowAltarBlockEntity
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.menu.VowAltarMenu
import io.github.zallenex.hexlove.registry.HexloveBlockEntities
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.util.UUID

class VowAltarTest {
    private val world = ContentWorld()
    private val pos = BlockPos(0, 64, 0)
    /**
     * The partner is added to the server's player list and spawned in the level, so the server
     * finds it the way it finds a joined player.
     */
    private val partner = ServerPlayer(world.server, world.level, GameProfile(UUID.randomUUID(), "Beloved")).also {
        world.server.playerList.players.add(it)
        world.level.addFreshEntity(it)
    }

    private fun offerRing(player: ServerPlayer) {
        player.inventory.setItem(0, ItemStack(HexloveItems.SOULBOUND_RING.value))
        // The click must open a VowAltarMenu, or the cast on the next line throws.
        player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false))
        (player.containerMenu as VowAltarMenu).m_7648_(player, 2 + 27)
    }

    @Test
    fun `two rings at the altar marry their offerers and come back bound`() {
        world.level.setBlockAndUpdate(pos, HexloveBlocks.VOW_ALTAR.value.defaultBlockState())
        offerRing(world.player)
        offerRing(partner)
        // The offered ring has left the hand.
        assertTrue(world.player.inventory.getItem(0).isEmpty)
        // A full RITUAL_TICKS completes the rite.
        world.tick(VowAltarBlockEntity.RITUAL_TICKS)
        // The returned ring can land in any inventory slot, so the inventory is searched for it.
        val ring = world.player.inventory.items.first { it.`is`(HexloveItems.SOULBOUND_RING.value) }
        assertEquals(partner.uuid, RingData.partner(ring))
        // Both offerers now count as married.
        assertTrue(MarriageManager.isActive(world.server, world.player.uuid))
        assertTrue(MarriageManager.isActive(world.server, partner.uuid))
    }

    @Test
    fun `the client's altar holds both offered rings and the ritual's progress`() {
        world.level.setBlockAndUpdate(pos, HexloveBlocks.VOW_ALTAR.value.defaultBlockState())
        world.host.connectClient()
        try {
            offerRing(world.player)
            offerRing(partner)
            // Half of RITUAL_TICKS uses integer division, so 101 ticks halves to 50, about 0.495
            // progress. The 0.02 tolerance covers that rounding.
            world.tick(VowAltarBlockEntity.RITUAL_TICKS / 2)
            world.host.clientTick()
            val altar = Minecraft.getInstance().level!!.getBlockEntity(pos) as VowAltarBlockEntity
            // Container slots 0 and 1 hold the two rings on the client.
            assertTrue((0..1).all { altar.m_8020_(it).`is`(HexloveItems.SOULBOUND_RING.value) })
            assertEquals(0.5, altar.ritualProgress(), 0.02)
        } finally {
            world.host.disconnectClient()
        }
    }

    @Test
    fun `breaking the altar returns the offered ring unbound`() {
        world.level.setBlockAndUpdate(pos, HexloveBlocks.VOW_ALTAR.value.defaultBlockState())
        offerRing(world.player)
        // Replacing the altar with air counts as breaking it.
        world.level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState())
        val ring = world.player.inventory.items.first { it.`is`(HexloveItems.SOULBOUND_RING.value) }
        // A single offered ring never starts a marriage, so it comes back unbound.
        assertFalse(RingData.isBound(ring))
        assertFalse(MarriageManager.isActive(world.server, world.player.uuid))
    }

    @Test
    fun `a ring offered before a save and load still counts for the ritual`() {
        world.level.setBlockAndUpdate(pos, HexloveBlocks.VOW_ALTAR.value.defaultBlockState())
        offerRing(world.player)
        val saved = world.level.m_7702_(pos) as VowAltarBlockEntity
        // Saves the altar's data, builds a fresh block entity of the same type from it and puts
        // that in place of the old one, as a load from disk would.
        HexloveBlockEntities.VOW_ALTAR.value.create(pos, saved.blockState)!!.also { it.load(saved.saveWithoutMetadata()); world.level.setBlockEntity(it) }
        // The partner offers to the reloaded altar, so the first ring has to have survived the
        // round trip for the rite to complete.
        offerRing(partner)
        world.tick(VowAltarBlockEntity.RITUAL_TICKS)
        assertTrue(MarriageManager.isActive(world.server, world.player.uuid))
        assertEquals(partner.uuid, RingData.partner(world.player.inventory.items.first { it.`is`(HexloveItems.SOULBOUND_RING.value) }))
    }
}
