// Stand-in for Hex Casting's RenderedSpell (not served here): only what hexlove calls.
package at.petrak.hexcasting.api.casting

import at.petrak.hexcasting.api.casting.eval.CastingEnvironment

/** The world change a spell action worked out; the casting applies it once the media is paid. */
interface RenderedSpell {
    fun cast(env: CastingEnvironment)
}
