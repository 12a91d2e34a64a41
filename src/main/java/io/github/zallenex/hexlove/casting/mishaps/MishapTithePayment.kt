/*
 * Defines a mishap tied to a tithe recipient entity: it uses a red accent, passes the recipient's
 * m_20182_() value to yeetHeldItemsTowards, and reports an error from a translation key ending in
 * the given reason.
 */
package io.github.zallenex.hexlove.casting.mishaps

import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.mishaps.Mishap
import at.petrak.hexcasting.api.pigment.FrozenPigment
import at.petrak.hexcasting.api.utils.asTranslatedComponent
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.Entity
import net.minecraft.world.item.DyeColor

class MishapTithePayment(
    private val recipient: Entity,
    private val reason: String
) : Mishap() {
    override fun accentColor(ctx: CastingEnvironment, errorCtx: Context): FrozenPigment {
        return dyeColor(DyeColor.RED)
    }

    override fun execute(env: CastingEnvironment, errorCtx: Context, stack: MutableList<Iota>) {
        // There is no check for a casting entity here, because the target comes from the stored
        // recipient.
        env.mishapEnvironment.yeetHeldItemsTowards(recipient.m_20182_())
    }

    override fun errorMessage(ctx: CastingEnvironment, errorCtx: Context): Component {
        // The recipient's m_5446_() result is the translation argument.
        return "hexlove.mishap.tithe.$reason".asTranslatedComponent(recipient.m_5446_())
    }
}
