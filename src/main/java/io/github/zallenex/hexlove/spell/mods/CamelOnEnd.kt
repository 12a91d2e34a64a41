package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** On end: attempt a point quicksand. */
internal object CamelOnEnd : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // The call only tries; whether quicksand appears is decided there, so this hook places
        // nothing itself.
        ModsT3.tryPointQuicksand(ctx)
    }
}
