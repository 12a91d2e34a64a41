/*
 * Hex Casting mishap tying a subject entity to a master entity, shown with a magenta accent. It
 * flings held items toward the subject and names the subject and then the master in a fixed
 * translated message.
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

class MishapForbiddenUnion(
    val subject: Entity,
    val master: Entity,
) : Mishap() {
    override fun accentColor(
        ctx: CastingEnvironment,
        errorCtx: Context,
    ): FrozenPigment = dyeColor(DyeColor.MAGENTA)

    override fun execute(
        env: CastingEnvironment,
        errorCtx: Context,
        stack: MutableList<Iota>,
    ) {
        // Items fly toward the subject rather than the caster, so this does not depend on whether
        // a casting entity exists.
        env.mishapEnvironment.yeetHeldItemsTowards(subject.m_20182_())
    }

    /**
     * Arguments go subject first, then master.
     */
    override fun errorMessage(
        ctx: CastingEnvironment,
        errorCtx: Context,
    ): Component =
        "hexlove.mishap.forbidden_union".asTranslatedComponent(
            subject.m_5446_(),
            master.m_5446_(),
        )
}
