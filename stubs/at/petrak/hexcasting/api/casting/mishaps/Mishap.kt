// Stand-in for Hex Casting's Mishap (not served here): only what hexlove calls and overrides.
package at.petrak.hexcasting.api.casting.mishaps

import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.pigment.FrozenPigment
import net.minecraft.network.chat.Component
import net.minecraft.world.item.DyeColor

/** A failed cast: thrown by an action, then shown and applied by the casting. */
abstract class Mishap : Throwable() {
    abstract fun accentColor(ctx: CastingEnvironment, errorCtx: Context): FrozenPigment

    abstract fun errorMessage(ctx: CastingEnvironment, errorCtx: Context): Component?

    /** What the mishap does to the world and the [stack] it interrupted. */
    abstract fun execute(env: CastingEnvironment, errorCtx: Context, stack: MutableList<Iota>)

    /**
     * Names the pigment by the lowercased dye; Hex Casting wraps that dye's pigment item instead.
     */
    protected fun dyeColor(color: DyeColor) = FrozenPigment(color.name.lowercase())

    /** Which action mishapped, when the casting knows its name. */
    data class Context(val name: Component?)
}
