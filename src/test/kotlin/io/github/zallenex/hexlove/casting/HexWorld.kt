package io.github.zallenex.hexlove.casting

import com.mojang.authlib.GameProfile
import io.github.zallenex.hexlove.bond.BondData
import io.github.zallenex.hexlove.bond.BondHolder
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.animal.Animal
import net.minecraft.world.level.Level
import java.util.UUID

/** A stand-in server with one level, a player at the origin and a plain animal kind. */
class HexWorld {
    /** Carries bonds as MixinEntityBondStorage would. */
    class Beast(type: EntityType<Beast>, level: Level) : Animal(type, level), BondHolder {
        private val bonds = BondData()
        override fun hexloveBonds() = bonds
        override fun hexloveHasBonds() = !bonds.isEmpty()
    }

    val server = MinecraftServer()
    val level = ServerLevel(server, Level.OVERWORLD, 1L).also(server::addLevel)
    val player = ServerPlayer(server, level, GameProfile(UUID.randomUUID(), "Caster")).also {
        server.playerList.players += it
        level.addFreshEntity(it)
    }
    private val beastType = EntityType<Beast>(::Beast, 0.9f, 1.4f)

    fun beast(x: Double): Beast = beastType.create(level).also { it.setPos(x, 0.0, 0.0); level.addFreshEntity(it) }
}
