package io.github.zallenex.hexlove.casting

import com.mojang.authlib.GameProfile
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.animal.Animal
import net.minecraft.world.level.Level
import java.util.UUID

/** A stand-in server with one level, a player at the origin and a plain animal kind. */
class HexWorld {
    class Beast(type: EntityType<Beast>, level: Level) : Animal(type, level)

    val server = MinecraftServer()
    val level = ServerLevel(server, Level.OVERWORLD, 1L).also(server::addLevel)
    val player = ServerPlayer(server, level, GameProfile(UUID.randomUUID(), "Caster")).also {
        server.playerList.players += it
        level.addFreshEntity(it)
    }
    private val beastType = EntityType<Beast>(::Beast, 0.9f, 1.4f)

    fun beast(x: Double): Beast = beastType.create(level).also { it.setPos(x, 0.0, 0.0); level.addFreshEntity(it) }
}
