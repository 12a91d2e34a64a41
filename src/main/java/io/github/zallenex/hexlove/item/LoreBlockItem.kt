/*
 * Adds one translated lore line to a block item's tooltip, styled with the given RGB colour and
 * the italic flag, ahead of the lines the superclass appends.
 */
package io.github.zallenex.hexlove.item

import net.minecraft.network.chat.Component
import net.minecraft.network.chat.Style
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block

/**
 * A block item that explains itself in an italic, coloured lore line
 * in its tooltip.
 */
class LoreBlockItem(
    block: Block,
    private val loreKey: String,
    private val colour: Int,
) : BlockItem(block, Item.Properties()) {

    override fun m_7373_(
        stack: ItemStack,
        level: Level?,
        tooltip: MutableList<Component>,
        flag: TooltipFlag,
    ) {
        // The lore line is added before super.m_7373_, so it sits above any lines the superclass
        // adds.
        tooltip.add(
            Component.m_237115_(loreKey).m_130948_(
                Style.f_131099_.m_178520_(colour).m_131155_(true)
            )
        )
        super.m_7373_(stack, level, tooltip, flag)
    }
}
