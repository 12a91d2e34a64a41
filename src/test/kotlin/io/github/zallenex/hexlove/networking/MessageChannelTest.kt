/*
 * Checks each network message end to end. Each registered codec must encode and decode a sample
 * back to identical bytes, and the sample is then sent over a local channel so its handler changes
 * client or server state. Building the test instance creates a server and player, starts the
 * fixture and connects a local client, in that order, so every send has a live channel. Tests
 * write to shared client singletons and to the global server config. Those that change the config
 * reset it to a default one at the end so later tests see defaults.
 */
package io.github.zallenex.hexlove.networking

import com.mojang.authlib.GameProfile
import dev.architectury.networking.NetworkManager
import dev.architectury.event.events.common.PlayerEvent
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.bond.LoveBond
import io.github.zallenex.hexlove.bond.getBonds
import io.github.zallenex.hexlove.client.ClientBondState
import io.github.zallenex.hexlove.client.ClientHollowState
import io.github.zallenex.hexlove.client.ClientMerchantDiscount
import io.github.zallenex.hexlove.client.ClientSpellMarks
import io.github.zallenex.hexlove.client.ClientSpiderAnchor
import io.github.zallenex.hexlove.client.ClientWeaverReservoir
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.networking.msg.*
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.spell.WovenThread
import net.minecraft.core.BlockPos
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import io.github.zallenex.hexlove.client.ClientMoltenTrail
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.spell.cast.MoltenTrail
import net.minecraft.resources.ResourceKey
import net.minecraft.world.level.block.Blocks
import java.util.Optional
import java.util.UUID

class MessageChannelTest {
    private val server = MinecraftServer()
    private val player = ServerPlayer(server, ServerLevel(server, Level.OVERWORLD, 0L), GameProfile(UUID(0, 7), "p"))
        .also { HexloveFixture.start(); NetworkManager.connectLocalClient(it) }

    /** Encodes and decodes [msg] with its registered codec; then sends it through the mod's channel. */
    private fun <T : Any> roundTrip(msg: T, send: (T) -> Unit) {
        // Picks the one sealed companion object whose type is the message's class, and single()
        // fails the test if none or several claim it.
        @Suppress("UNCHECKED_CAST")
        val codec = HexloveMessageCompanion::class.sealedSubclasses.mapNotNull { it.objectInstance }
            .single { it.getType() == msg.javaClass } as HexloveMessageCompanion<T>
        // Encodes a message into a new buffer and copies out exactly its readable bytes, so two
        // messages can be compared byte for byte.
        val bytes = { m: T -> FriendlyByteBuf().also { with(codec) { m.encode(it) } }.let { b -> ByteArray(b.readableBytes()).also(b::readBytes) } }
        val back = codec.decode(FriendlyByteBuf().also { with(codec) { msg.encode(it) } })
        // The decoded copy must re-encode to identical bytes, which catches a field the codec
        // drops, reorders or misreads.
        assertArrayEquals(bytes(msg), bytes(back))
        // Data classes are also compared with equals, and the config message is left out of that
        // check.
        if (msg::class.isData && msg !is MsgSyncConfigS2C) assertEquals(msg, back)
        send(msg)
    }

    /**
     * Fails unless the samples contain exactly one class per registered companion on the given
     * side, so a new message with no sample breaks the test, and so does a sample of an
     * unregistered type.
     */
    private fun covered(samples: List<Any>, side: Class<*>) = assertEquals(
        HexloveMessageCompanion::class.sealedSubclasses.map { it.objectInstance!!.getType() }.filter(side::isAssignableFrom).toSet(),
        samples.map { it.javaClass }.toSet())

    @Test
    fun `every server-to-client message round-trips through the channel`() {
        // Kept in a variable so the reservoir cache on the client can be checked for an equal list
        // after sending.
        val threads = listOf(WovenThread(ResourceLocation("minecraft", "cow"), 70, true))
        val samples = listOf(
            MsgSyncConfigS2C(HexloveServerConfig.ServerConfig().apply { toggles.allowSirensSong = false; siren.maxDurationTicks = 40 }),
            MsgSyncBondsS2C(UUID(1, 2), 1200L, true, null, 300L, 900L, true, UUID(3, 4)),
            MsgSyncBondTargetS2C(Optional.of(Vec3(1.0, 2.0, 3.0)), 4.5, Optional.empty()),
            MsgPheromoneTouchS2C(),
            MsgTranceTetherS2C(5, -1, BlockPos(1, 64, 2)),
            MsgHollowStateS2C(11, true),
            MsgWeaverReservoirS2C(BlockPos(3, 60, 3), threads),
            MsgMerchantDiscountS2C(7, 3),
            MsgSpellMarksS2C(listOf(4, 9)),
            MsgSpiderAnchorS2C(2, 5),
            MsgMoltenTrailS2C(listOf(MsgMoltenTrailS2C.PuddleEntry(1, 0.5, 64.0, -2.5, 1.5f, true)), true),
        )
        covered(samples, HexloveMessageS2C::class.java)
        samples.forEach { roundTrip(it) { m -> (m as HexloveMessageS2C).sendToPlayer(player) } }
        // Each client cache now reflects its message: entity 11 is hollow, merchant 7 has 3
        // stacks, ids 4 and 9 are marked, and the reservoir at its position holds the threads.
        assertTrue(ClientHollowState.isHollow(11))
        assertEquals(3, ClientMerchantDiscount.stacks(7))
        assertEquals(setOf(4, 9), ClientSpellMarks.plaguedIds())
        assertEquals(threads, ClientWeaverReservoir.get(BlockPos(3, 60, 3)))
        // The pheromone touch message leaves a 40-tick pulse in the client bond state.
        assertEquals(40, ClientBondState.pheromonePulseTicks)
        // Receiving the config message replaced the global config, so the siren duration reads the
        // sample's 40.
        assertEquals(40, HexloveServerConfig.config.siren.maxDurationTicks)
        // Puts back a default config so later tests do not inherit the changed values.
        HexloveServerConfig.onSyncConfig(HexloveServerConfig.ServerConfig())
    }

    @Test
    fun `every client-to-server message round-trips through the channel`() {
        val samples = listOf(
            MsgVivisectorC2S(MsgVivisectorC2S.Event.HEART_HIT, 3),
            MsgCannonSwapC2S(MsgCannonSwapC2S.Source.BELT, 2),
            MsgSpellThawAllC2S(),
        )
        covered(samples, HexloveMessageC2S::class.java)
        samples.forEach { roundTrip(it) { m -> (m as HexloveMessageC2S).sendToServer() } }
    }

    @Test
    fun `bond sync fills the client's bond state and clears positions whose target is gone`() {
        // Cleared first because the client bond state is a singleton that other tests write to.
        ClientBondState.reset()
        MsgSyncBondTargetS2C(Optional.of(Vec3(1.0, 2.0, 3.0)), 6.0, Optional.of(Vec3(0.0, 1.0, 0.0))).sendToPlayer(player)
        MsgSyncBondsS2C(UUID(1, 2), 1200L, false, null, 0L, 50L, true, null).sendToPlayer(player)
        with(ClientBondState) {
            assertEquals(UUID(1, 2), loveTarget)
            assertTrue(heartbroken && married)
            assertEquals(Vec3(1.0, 2.0, 3.0), targetPosition)
            // After the bonds message, the earlier target position survives, but the jealousy
            // distance and siren position read null.
            assertNull(jealousyDistance)
            assertNull(sirenPosition)
        }
        // A bonds message with no love target clears the stored target position and the
        // heartbroken flag.
        MsgSyncBondsS2C(null, 0L, false, null, 0L, null, false, null).sendToPlayer(player)
        assertNull(ClientBondState.targetPosition)
        assertFalse(ClientBondState.heartbroken)
    }

    @Test
    fun `cannon swap trades with an inventory or belt slot, takes the spell out, and ignores an out-of-range slot`() {
        // Each spell carries an int n so stacks can be told apart, and n() reads 0 for an empty or
        // untagged stack.
        val spell = { n: Int -> ItemStack(HexloveItems.WOVEN_SPELL.value).also { it.orCreateTag.putInt("n", n) } }
        val n = { s: ItemStack -> s.tag?.getInt("n") ?: 0 }
        val inv = player.inventory
        val cannon = ItemStack(HexloveItems.SPELL_CANNON.value).also { inv.setItem(inv.selected, it) }
        // An 8-slot belt in inventory slot 10 holds spell 3 in its first slot, with every other
        // slot empty.
        val belt = ItemStack(HexloveItems.SPELL_BELT.value).also { inv.setItem(10, it); SpellData.writeBelt(it, Array(8) { i -> if (i == 0) spell(3) else ItemStack.EMPTY }) }
        SpellData.loadCannon(cannon, spell(1)); inv.setItem(9, spell(2))
        // Swapping with slot 9 exchanges the two, so the cannon now holds 2 and slot 9 holds 1.
        MsgCannonSwapC2S(MsgCannonSwapC2S.Source.INVENTORY, 9).sendToServer()
        assertEquals(listOf(2, 1), listOf(n(SpellData.cannonLoaded(cannon)), n(inv.getItem(9))))
        // containerSize is one past the last slot, so this swap must change nothing.
        MsgCannonSwapC2S(MsgCannonSwapC2S.Source.INVENTORY, inv.containerSize).sendToServer()
        assertEquals(2, n(SpellData.cannonLoaded(cannon)))
        // Swapping with belt slot 0 gives the cannon spell 3 and puts spell 2 in the belt.
        MsgCannonSwapC2S(MsgCannonSwapC2S.Source.BELT, 0).sendToServer()
        assertEquals(listOf(3, 2), listOf(n(SpellData.cannonLoaded(cannon)), n(SpellData.beltContents(belt)[0])))
        // TAKE empties the cannon, and the spell it held must turn up in the belt.
        MsgCannonSwapC2S(MsgCannonSwapC2S.Source.TAKE, 0).sendToServer()
        assertTrue(SpellData.cannonLoaded(cannon).isEmpty)
        assertTrue(SpellData.beltContents(belt).any { n(it) == 3 })
    }

    @Test
    fun `molten trail deltas reach only the players of the puddle's dimension, marked as theirs`() {
        val world = ContentWorld()
        NetworkManager.connectLocalClient(world.player)
        // A nether level is added to the same server so that a second puddle can exist outside the
        // player's dimension.
        val nether = ServerLevel(world.server, ResourceKey.create(Level.DIMENSION, ResourceLocation("the_nether")), 0L)
        world.server.addLevel(nether)
        // Both the server and client trails are cleared so that only this test's puddles count.
        MoltenTrail.clear()
        ClientMoltenTrail.clear()
        // Puts a puddle on stone in each level, at x 0.5 in the overworld and 5.5 in the nether,
        // both owned by the player.
        for ((level, x) in listOf(world.level to 0, nether to 5)) {
            level.setBlockAndUpdate(BlockPos(x, -1, 0), Blocks.STONE.defaultBlockState())
            MoltenTrail.stampAt(level, Vec3(x + 0.5, 0.0, 0.5), world.player.uuid)
        }
        // After four ticks the client must hold only the x 0.5 puddle, flagged as the player's
        // own.
        world.tick(4)
        assertEquals(listOf(0.5 to true), ClientMoltenTrail.snapshot().map { it.x to it.mine })
    }

    @Test
    fun `a joining player is sent its bonds and the server config`() {
        val player = ContentWorld().player.also(NetworkManager::connectLocalClient)
        // Changes the server's live config object and keeps it, so the test can check that the
        // client ends up with a separate decoded copy.
        val serverSide = HexloveServerConfig.config.also { it.siren.maxDurationTicks = 77 }
        ClientBondState.reset()
        getBonds(player).love = LoveBond(UUID(5, 6), 900L)
        // Firing the join event must send both the bonds and the config to the joining player.
        PlayerEvent.PLAYER_JOIN.invoker().join(player)
        assertEquals(UUID(5, 6), ClientBondState.loveTarget)
        assertNotSame(serverSide, HexloveServerConfig.config, "the client holds the copy it decoded")
        assertEquals(77, HexloveServerConfig.config.siren.maxDurationTicks)
        HexloveServerConfig.onSyncConfig(HexloveServerConfig.ServerConfig())
    }
}
