/*
 * Adapts a ThreadMod callback to a plain function value by forwarding each call to onHit with the
 * captured spell context.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.ThreadMod

internal class ModsT2CatBounceHit1(
	private val ctx: SpellCtx
) : (ThreadMod) -> Unit {
	override operator fun invoke(it: ThreadMod) {
		it.onHit(ctx)
	}
}
