/*
 * Floats a copy of the charging flare item in front of a player. ensureFor keeps one display per
 * player in a weak map, reusing it while it is not removed and spawning a new one otherwise.
 * moveFor places the display from the remaining use count. removeFor drops the map entry and
 * discards the entity.
 */
package io.github.zallenex.hexlove.entity

import io.github.zallenex.hexlove.item.LoveFlareItem
import io.github.zallenex.hexlove.mixin.MixinItemDisplayAccess
import io.github.zallenex.hexlove.registry.HexloveEntities
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.entity.Display
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import java.util.WeakHashMap

/** The charging flare, shown floating before its player's eyes and rising as the ritual runs. */
class OpeningHeartDisplay(type: EntityType<OpeningHeartDisplay>, level: Level) : Display.ItemDisplay(type, level) {
    /** The flare shown, held in the display's synched item slot so the client's copy shows it too. */
    var stack: ItemStack
        get() = getSlot(0).get()
        set(value) { getSlot(0).set(value) }

    override fun m_7378_(tag: CompoundTag) {}
    override fun m_7380_(tag: CompoundTag) {}

    /** One block ahead of the eyes, up to half a block higher once the charge is complete. */
    fun moveFor(player: Player, remainingUseDuration: Int) {
        // coerceIn keeps charged within 0 to RITUAL_TICKS. A remaining count above the ritual
        // length gives no rise, and a negative one gives no more than the full half block. With a
        // 40-tick ritual, remaining 30 gives charged 10 and a rise of 0.5 × 10 / 40 = 0.125.
        val charged = (LoveFlareItem.RITUAL_TICKS - remainingUseDuration).coerceIn(0, LoveFlareItem.RITUAL_TICKS)
        val look = player.lookAngle
        // The look vector is unit length, so the display sits one block along the gaze from the
        // eyes.
        setPos(player.x + look.x, player.eyeY + look.y + 0.5 * charged / LoveFlareItem.RITUAL_TICKS, player.z + look.z)
    }

    companion object {
        /**
         * Weak keys let an unreferenced player drop out even without removeFor; the values hold
         * their entities strongly.
         */
        private val shown = WeakHashMap<Player, OpeningHeartDisplay>()

        /** The player's display, spawned showing [stack] when none is up. */
        fun ensureFor(player: Player, stack: ItemStack): OpeningHeartDisplay =
            shown[player]?.takeUnless { it.isRemoved } ?: OpeningHeartDisplay(HexloveEntities.OPENING_HEART_DISPLAY.value as EntityType<OpeningHeartDisplay>, player.level()).also {
                // A copy, so later changes to the passed stack do not alter what is shown.
                it.stack = stack.copy()
                (it as MixinItemDisplayAccess).hexloveSetItemTransform(ItemDisplayContext.GROUND)
                // Passing the full ritual length places the display at rest height before it joins
                // the level.
                it.moveFor(player, LoveFlareItem.RITUAL_TICKS)
                player.level().addFreshEntity(it)
                shown[player] = it
            }

        fun removeFor(player: Player) {
            shown.remove(player)?.discard()
        }
    }
}
