package io.github.zallenex.hexlove.casting

import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.mishaps.Mishap
import at.petrak.hexcasting.api.utils.asTranslatedComponent
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.Entity
import net.minecraft.world.item.DyeColor

/**
 * Mishaps of Hexlove's actions that only show a message: the cast stops and nothing else happens.
 */
object HexloveMishaps {
    /** The server config turns spell [spell] off, or the spell cannot run in this casting. */
    fun disallowed(spell: String): Mishap = Message("hexlove.mishap.disallowed", spell.asTranslatedComponent)

    /** [entity] cannot be charmed, e.g. while heartbroken. */
    fun immune(entity: Entity): Mishap = Message("hexlove.mishap.immune", entity.m_5446_())

    /** Spell [spell] broke on an unexpected error. */
    fun failed(spell: String): Mishap = Message("hexlove.mishap.failed", spell.asTranslatedComponent)

    private class Message(private val key: String, private val arg: Component) : Mishap() {
        override fun accentColor(ctx: CastingEnvironment, errorCtx: Context) = dyeColor(DyeColor.PINK)

        override fun errorMessage(ctx: CastingEnvironment, errorCtx: Context): Component = key.asTranslatedComponent(arg)

        override fun execute(env: CastingEnvironment, errorCtx: Context, stack: MutableList<Iota>) {}
    }
}
