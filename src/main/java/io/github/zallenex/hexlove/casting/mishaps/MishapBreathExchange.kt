/*
 * Hex Casting mishap for a failed exchange between two entities, with a reason string chosen by
 * whoever throws it. It uses a lime accent, flings the caster's held items, and builds its message
 * from that reason and both entities' names.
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

class MishapBreathExchange(
    private val first: Entity,
    private val second: Entity,
    private val reason: String,
) : Mishap() {
    override fun accentColor(
        ctx: CastingEnvironment,
        errorCtx: Context,
    ): FrozenPigment = dyeColor(DyeColor.LIME)

    override fun execute(
        env: CastingEnvironment,
        errorCtx: Context,
        stack: MutableList<Iota>,
    ) {
        val caster = env.castingEntity
        // With no casting entity, the item toss is skipped, so the message is the only effect.
        if (caster != null) {
            env.mishapEnvironment.yeetHeldItemsTowards(caster.m_20182_())
        }
    }

    /**
     * The reason is appended to the translation key, so each reason string needs its own entry;
     * first and second fill its placeholders in that order.
     */
    override fun errorMessage(
        ctx: CastingEnvironment,
        errorCtx: Context,
    ): Component =
        "hexlove.mishap.breath_exchange.$reason".asTranslatedComponent(
            first.m_5446_(),
            second.m_5446_(),
        )
}
