package io.github.zallenex.hexlove.item

import com.mojang.authlib.GameProfile
import io.github.zallenex.hexlove.HexloveFixture
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import java.util.UUID

/** A started mod, one level and one player holding [held] in the main hand. */
class ContentWorld(held: () -> ItemStack = { ItemStack.EMPTY }) {
    init { HexloveFixture.start() }

    val server = MinecraftServer()
    val level = ServerLevel(server, Level.OVERWORLD, 0L).also(server::addLevel)
    val player = ServerPlayer(server, level, GameProfile(UUID.randomUUID(), "Dev")).also {
        server.playerList.players.add(it)
        level.addFreshEntity(it)
        it.inventory.setItem(0, held())
    }

    /** Right-click with the main-hand item, as the host does. */
    fun use() = player.mainHandItem.item.m_7203_(level, player, InteractionHand.MAIN_HAND)

    fun tick(n: Int) = repeat(n) { server.tickServer() }
}
