/*
 * Defines a mishap for a failed soulbind instruction: it uses a magenta accent, passes the
 * caster's m_20182_() value to yeetHeldItemsTowards, and builds its message from a translation key
 * ending in the given reason.
 */
package io.github.zallenex.hexlove.casting.mishaps

import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.mishaps.Mishap
import at.petrak.hexcasting.api.pigment.FrozenPigment
import at.petrak.hexcasting.api.utils.asTranslatedComponent
import net.minecraft.network.chat.Component
import net.minecraft.world.item.DyeColor

class MishapSoulbindInstruction(private val reason: String) : Mishap() {
    override fun accentColor(ctx: CastingEnvironment, errorCtx: Context): FrozenPigment {
        return dyeColor(DyeColor.MAGENTA)
    }

    override fun execute(env: CastingEnvironment, errorCtx: Context, stack: MutableList<Iota>) {
        // Without a casting entity, the mishap has no side effect.
        env.castingEntity?.let { caster ->
            env.mishapEnvironment.yeetHeldItemsTowards(caster.m_20182_())
        }
    }

    override fun errorMessage(ctx: CastingEnvironment, errorCtx: Context): Component {
        // For example, reason "foo" yields key hexlove.mishap.soulbind.foo.
        return "hexlove.mishap.soulbind.$reason".asTranslatedComponent
    }
}
