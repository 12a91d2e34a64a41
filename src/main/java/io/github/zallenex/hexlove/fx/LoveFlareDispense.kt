/*
 * Makes dispensers launch love flares. init registers one shared behaviour for every item in
 * HexloveItems.LOVE_FLARES. That behaviour starts a LoveFlareShows display from the dispenser
 * instead of ejecting the item, and it consumes one flare. The server config toggle is read on
 * each dispense, so turning flares off takes effect without registering the behaviour again.
 */
package io.github.zallenex.hexlove.fx

import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.item.LoveFlareItem
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.core.BlockSource
import net.minecraft.core.dispenser.OptionalDispenseItemBehavior
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.DispenserBlock
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.Vec3

object LoveFlareDispense {
    fun init() {
        HexloveItems.LOVE_FLARES.forEach { (_, item) ->
            DispenserBlock.m_52672_(item.value, Behaviour)
        }
    }

    private object Behaviour : OptionalDispenseItemBehavior() {
        override fun m_7498_(source: BlockSource, stack: ItemStack): ItemStack {
            // A stack whose item is not a LoveFlareItem is returned untouched, and no success flag
            // is set here.
            val flareItem = stack.m_41720_() as? LoveFlareItem ?: return stack
            // With flares disabled, failure is recorded through m_123573_(false) and the stack
            // keeps its count.
            if (!HexloveServerConfig.config.toggles.allowLoveFlares) {
                m_123573_(false)
                return stack
            }
            val level = source.m_7727_()
            val facing = source.m_6414_().m_61143_(BlockStateProperties.f_61372_)
            // The right vector is built from facing's m_122431_ and negated m_122429_ components
            // on x and z, and it is used only when m_122479_ holds for the facing's axis. Other
            // facings use the fixed LoveFlareShows.WORLD_RIGHT.
            val right = if (facing.m_122434_().m_122479_()) Vec3(facing.m_122431_().toDouble(), 0.0, -facing.m_122429_().toDouble()) else LoveFlareShows.WORLD_RIGHT
            // The show's origin comes from the dispenser's block position moved by facing.
            LoveFlareShows.start(level, flareItem.flare, Vec3.m_82512_(source.m_7961_().m_121945_(facing)), right)
            m_123573_(true)
            // Exactly one flare is used per successful dispense. The same stack is returned so the
            // dispenser keeps the rest.
            stack.m_41774_(1)
            return stack
        }
    }
}
