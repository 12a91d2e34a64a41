package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.soul.SoulThreadColours

import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.Style
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level

/** A soul thread kept in an amethyst jar. Once filled, its name carries the donor and its tooltip shows the
 *  thread's integrity, the name it remembers and whether it is frayed or shattered.
 */
class SoulThreadItem(properties: Properties) : Item(properties) {

    /**
     * An unfilled thread, or one without a donor name, keeps the plain item name.
     */
    override fun m_7626_(stack: ItemStack): Component =
        ThreadData.donorName(stack)?.let { Component.m_237110_("item.hexlove.soul_thread.named", it) }
            ?: super.m_7626_(stack)

    override fun m_7373_(stack: ItemStack, level: Level?, tooltip: MutableList<Component>, flag: TooltipFlag) {
        // An unfilled thread shows only the default tooltip.
        if (!ThreadData.isFilled(stack)) return super.m_7373_(stack, level, tooltip, flag)
        val integrity = ThreadData.integrity(stack)
        tooltip.add(Component.m_237110_("item.hexlove.soul_thread.integrity", integrity)
            .m_130948_(Style.f_131099_.m_178520_(SoulThreadColours.filament(ThreadData.donorId(stack), integrity))))
        ThreadData.name(stack)?.let { tooltip.add(Component.m_237110_("item.hexlove.soul_thread.remembers", it)
            .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC)) }
        // Integrity up to 23 reads as shattered, 24 to 40 as frayed, and above that no warning is
        // shown.
        if (integrity <= 23) tooltip.add(Component.m_237115_("item.hexlove.soul_thread.shattered").m_130940_(ChatFormatting.RED))
        else if (integrity <= 40) tooltip.add(Component.m_237115_("item.hexlove.soul_thread.frayed").m_130940_(ChatFormatting.GOLD))
        super.m_7373_(stack, level, tooltip, flag)
    }
}
