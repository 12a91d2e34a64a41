// Stand-in for Hex Casting's own mishaps (not served here): the casting's rule failures, named by key.
package at.petrak.hexcasting.api.casting.mishaps

import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.pigment.FrozenPigment
import at.petrak.hexcasting.api.utils.asTranslatedComponent
import net.minecraft.network.chat.Component

/** A broken casting rule (missing or mistyped argument, target out of range, too little media); it only shows [key]. */
class CastingMishap(val key: String, private vararg val args: Any) : Mishap() {
    override fun accentColor(ctx: CastingEnvironment, errorCtx: Context) = FrozenPigment("red")

    override fun errorMessage(ctx: CastingEnvironment, errorCtx: Context): Component = key.asTranslatedComponent(*args)

    /**
     * Changes neither world nor stack, where Hex Casting's own mishaps may apply a penalty.
     */
    override fun execute(env: CastingEnvironment, errorCtx: Context, stack: MutableList<Iota>) {}
}
