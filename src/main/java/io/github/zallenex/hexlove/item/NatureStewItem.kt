/*
 * Gives a player a ChimeraNature, for a time set in the server config, when they finish this bowl
 * stew, then bursts coloured particles around them. The superclass handles eating first, and its
 * returned stack is passed back unchanged. The nature and the particles apply only on a
 * ServerLevel and only when the eater is a Player. Each nature picks its own duration setting and
 * its own pair of particle colours.
 */
package io.github.zallenex.hexlove.item

import at.petrak.hexcasting.common.particles.ConjureParticleOptions

import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.nature.ChimeraNature
import io.github.zallenex.hexlove.nature.ChimeraNatures

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.BowlFoodItem
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

class NatureStewItem(
    private val nature: ChimeraNature,
    properties: Properties,
) : BowlFoodItem(properties) {
    override fun m_5922_(stack: ItemStack, level: Level, consumer: LivingEntity): ItemStack {
        val result = super.m_5922_(stack, level, consumer)

        if (!level.f_46443_ && consumer is Player && level is ServerLevel) {
            ChimeraNatures.apply(
                consumer,
                nature,
                when (nature) {
                    ChimeraNature.SERENE -> HexloveServerConfig.config.nature.serenityDurationTicks
                    ChimeraNature.FEROCIOUS -> HexloveServerConfig.config.nature.ferocityDurationTicks
                },
            )
            burst(level, consumer)
        }

        return result
    }

    private fun burst(level: ServerLevel, player: Player) {
        // body and rim are RGB colours, passed to ConjureParticleOptions.
        val (body, rim) = when (nature) {
            ChimeraNature.SERENE -> 0x8FD46A to 0xD9F7B0
            ChimeraNature.FEROCIOUS -> 0xC93A2C to 0xFFB84D
        }

        val x = player.m_20185_()
        // Particles are centred one block above the player's position.
        val y = player.m_20186_() + 1.0
        val z = player.m_20189_()

        // The burst has 40 body particles and 30 rim particles with slightly different spreads and
        // speeds. It then adds 8 particles of a plain particle type, 0.3 higher, with zero speed.
        level.m_8767_(ConjureParticleOptions(body), x, y, z, 40, 0.5, 0.6, 0.5, 0.06)
        level.m_8767_(ConjureParticleOptions(rim), x, y, z, 30, 0.4, 0.5, 0.4, 0.05)
        level.m_8767_(ParticleTypes.f_123750_, x, y + 0.3, z, 8, 0.6, 0.4, 0.6, 0.0)
    }
}
