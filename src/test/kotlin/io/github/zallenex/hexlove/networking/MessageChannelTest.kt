package io.github.zallenex.hexlove.networking

import com.mojang.authlib.GameProfile
import dev.architectury.networking.NetworkChannel
import dev.architectury.networking.NetworkManager
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.networking.msg.HexloveMessageCompanion
import io.github.zallenex.hexlove.networking.msg.MsgCannonSwapC2S
import io.github.zallenex.hexlove.networking.msg.MsgSyncBondsS2C
import io.github.zallenex.hexlove.networking.msg.MsgSyncConfigS2C
import io.github.zallenex.hexlove.networking.msg.messageChannel
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Test
import java.util.UUID

class MessageChannelTest {
    private val server = MinecraftServer()
    private val player = ServerPlayer(server, ServerLevel(server, Level.OVERWORLD, 0L), GameProfile(UUID(0, 7), "p"))
    private val channel = NetworkChannel.create(ResourceLocation("hexlove", "test")).also { messageChannel = it }

    /** Registers the message's codec with a handler that records what arrives and for whom. */
    private fun <T : Any> HexloveMessageCompanion<T>.receiveInto(into: MutableList<Pair<T, Player>>) =
        channel.register(getType(), { m, buf -> m.encode(buf) }, ::decode) { m, ctx -> ctx.get().queue { into += m to ctx.get().player } }

    @Test
    fun `messages arrive decoded on the other side, from the server to players and from the client to its server player`() {
        val bonds = mutableListOf<Pair<MsgSyncBondsS2C, Player>>()
        MsgSyncBondsS2C.receiveInto(bonds)
        val full = MsgSyncBondsS2C(UUID(1, 2), 1200L, false, UUID(5, 6), 300L, 900L, true, null)
        val sparse = full.copy(loveTarget = null, jealousyTarget = null, heartbreakExpiresAt = null, sirenCaller = UUID(3, 4))
        full.sendToPlayer(player)
        sparse.sendToPlayers(listOf(player))
        assertEquals(listOf(full to player, sparse to player), bonds)
        assertNotSame(full, bonds[0].first)

        val swaps = mutableListOf<Pair<MsgCannonSwapC2S, Player>>()
        MsgCannonSwapC2S.receiveInto(swaps)
        NetworkManager.connectLocalClient(player)
        MsgCannonSwapC2S(MsgCannonSwapC2S.Source.BELT, 3).sendToServer()
        assertEquals(listOf(MsgCannonSwapC2S(MsgCannonSwapC2S.Source.BELT, 3) to player), swaps)
    }

    @Test
    fun `the join sync gives the client a copy carrying every server value`() {
        val bytes = { c: HexloveServerConfig.ServerConfig -> FriendlyByteBuf().also(c::encode).let { b -> ByteArray(b.readableBytes()).also(b::readBytes) } }
        val serverConfig = HexloveServerConfig.ServerConfig().apply {
            toggles.allowSirensSong = false
            love.pullDistance = 5.5
            siren.maxDurationTicks = 40
            loveFlares.viewerRadius = 3.0
        }
        channel.register(MsgSyncConfigS2C.getType(), { m, buf -> with(MsgSyncConfigS2C) { m.encode(buf) } }, MsgSyncConfigS2C::decode) { m, _ ->
            HexloveServerConfig.onSyncConfig(m.serverConfig)
        }
        try {
            MsgSyncConfigS2C(serverConfig).sendToPlayer(player)
            val client = HexloveServerConfig.config
            assertNotSame(serverConfig, client)
            assertFalse(client.toggles.allowSirensSong)
            assertEquals(40, client.siren.maxDurationTicks)
            assertArrayEquals(bytes(serverConfig), bytes(client))
        } finally {
            HexloveServerConfig.onSyncConfig(HexloveServerConfig.ServerConfig())
        }
    }
}
