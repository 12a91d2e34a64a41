/*
 * Places a MagicalDummyEntity in the block beside the clicked face, on the server only. The dummy
 * is centred in that block and faces away from the player, snapped to a quarter turn. If m_45786_
 * rejects the dummy, the use returns FAIL. Otherwise one item is used up unless m_7500_ is true
 * for the player; with no player, the item is always used.
 */
package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.entity.MagicalDummyEntity
import io.github.zallenex.hexlove.registry.HexloveEntities

import net.minecraft.server.level.ServerLevel
import net.minecraft.util.Mth
import net.minecraft.world.InteractionResult
import net.minecraft.world.item.Item
import net.minecraft.world.item.context.UseOnContext

class MagicalDummyItem(properties: Properties) : Item(properties) {
    override fun m_6225_(context: UseOnContext): InteractionResult {
        val level = context.m_43725_()
        if (level.f_46443_) return InteractionResult.CONSUME

        val serverLevel = level as ServerLevel
        val face = context.m_43719_()
        val pos = context.m_8083_().m_121945_(face)
        val player = context.m_43723_()

        // Face away from the player, snapped to the nearest quarter turn.
        val yaw = if (player != null) {
            Mth.m_14177_(player.m_146908_() + 180f)
        } else {
            // Snapping examples: 130 gives round(1.44) times 90, which is 90, and -135 gives
            // round(-1.5), which is -1, so -90; with no player the yaw is 0.
            0f
        }.let { (Math.round(it / 90f) * 90f) }

        val dummy = MagicalDummyEntity(HexloveEntities.MAGICAL_DUMMY.value, serverLevel)
        dummy.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_().toDouble(), pos.m_123343_() + 0.5, yaw, 0f)
        // Both of these rotation fields are set to the snapped yaw just given to the entity.
        dummy.f_20883_ = dummy.m_146908_()
        dummy.f_20885_ = dummy.m_146908_()

        if (!serverLevel.m_45786_(dummy)) return InteractionResult.FAIL

        serverLevel.m_7967_(dummy)

        if (player == null || !player.m_7500_()) {
            context.m_43722_().m_41774_(1)
        }
        return InteractionResult.SUCCESS
    }
}
