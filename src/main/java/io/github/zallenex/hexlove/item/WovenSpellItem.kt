/*
 * Builds the stack's display name and tooltip from the spell that `Spell.of` reads off the stack,
 * falling back to the plain item behaviour when the stack holds no readable spell. The tooltip
 * lists the author, the core thread, any mod threads, instability and cost, then either the
 * detailed stats or a Shift hint.
 */
package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.soul.SoulThreadColours
import io.github.zallenex.hexlove.spell.Spell
import net.minecraft.ChatFormatting
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.Style
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level

/**
 * A woven spell on a stack. The spell is read back off the stack to name the item
 * and describe its threads and stats in the tooltip.
 */
class WovenSpellItem(properties: Properties) : Item(properties) {

    /** Names the stack after the spell's form. */
    override fun m_7626_(stack: ItemStack): Component {
        val spell = Spell.of(stack) ?: return super.m_7626_(stack)
        // The form id is placed into a translation key, which is then passed as the argument of
        // the named-spell key.
        val formName = Component.m_237115_("spell.hexlove.form.${spell.form.id}")
        return Component.m_237110_("item.hexlove.woven_spell.named", formName)
    }

    override fun m_7373_(
        stack: ItemStack,
        level: Level?,
        tooltip: MutableList<Component>,
        flag: TooltipFlag,
    ) {
        val spell = Spell.of(stack)
        if (spell == null) {
            super.m_7373_(stack, level, tooltip, flag)
            return
        }
        tooltip.add(
            Component.m_237110_("item.hexlove.woven_spell.author", spell.author).m_130940_(ChatFormatting.GRAY)
        )
        // Each thread line translates the donor's id as `entity.<namespace>.<path>` and is
        // coloured by `SoulThreadColours.filament` from the donor and its integrity; the mod lines
        // below repeat this pattern.
        tooltip.add(
            Component.m_237110_(
                "item.hexlove.woven_spell.core",
                Component.m_237115_("entity.${spell.core.donor.m_135827_()}.${spell.core.donor.m_135815_()}"),
                spell.core.integrity,
            ).m_130948_(Style.f_131099_.m_178520_(SoulThreadColours.filament(spell.core.donor, spell.core.integrity)))
        )
        // The mods header is added only when there is at least one mod, so a spell with no mods
        // shows no empty section.
        if (spell.mods.isNotEmpty()) {
            tooltip.add(Component.m_237115_("item.hexlove.woven_spell.mods").m_130940_(ChatFormatting.GRAY))
            for (m in spell.mods) {
                tooltip.add(
                    Component.m_237110_(
                        "item.hexlove.woven_spell.mod_line",
                        Component.m_237115_("entity.${m.donor.m_135827_()}.${m.donor.m_135815_()}"),
                        m.integrity,
                    ).m_130948_(Style.f_131099_.m_178520_(SoulThreadColours.filament(m.donor, m.integrity)))
                )
            }
        }
        // Stats are computed once here and shared by the cost line and the Shift details.
        val stats = spell.stats()
        // `toInt()` truncates toward zero, so an instability of 7.9 is shown as 7.
        tooltip.add(
            Component.m_237110_("item.hexlove.woven_spell.instability", spell.instability.toInt())
                .m_130940_(ChatFormatting.DARK_PURPLE)
        )
        tooltip.add(
            Component.m_237110_("item.hexlove.woven_spell.cost", stats.cost).m_130940_(ChatFormatting.DARK_AQUA)
        )
        // The full stat breakdown is shown only while Shift is held.
        if (Screen.m_96638_()) {
            // Width gets two decimals and the other stats get one; pierce is passed through
            // unformatted.
            tooltip.add(
                Component.m_237110_(
                    "item.hexlove.woven_spell.details",
                    "%.1f".format(stats.potency),
                    "%.1f".format(stats.speed),
                    "%.1f".format(stats.range),
                    "%.2f".format(stats.width),
                    stats.pierce,
                    "%.1f".format(stats.knockback),
                ).m_130940_(ChatFormatting.GRAY)
            )
        } else {
            tooltip.add(
                Component.m_237115_("item.hexlove.woven_spell.hint_shift").m_130940_(ChatFormatting.DARK_GRAY)
            )
        }
        // The base item's tooltip lines come after all the spell lines.
        super.m_7373_(stack, level, tooltip, flag)
    }
}
