/*
 * A block item whose use is a timed hold of RITUAL_TICKS. m_7203_ starts the hold and m_5929_
 * plays a strain sound at set remaining counts. When the hold completes, m_5922_ takes the closest
 * mob within RANGE whose crisis exists and is not charmed, charms it through the crisis charm
 * call, and takes one item unless player.m_150110_().f_35937_ is set.
 */
package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.soul.ZallenexCrisis

import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.UseAnim
import net.minecraft.world.level.Level

/**
 * Crystallized affection, the item of its block, held up in a ritual for [RITUAL_TICKS]: it strains as it charges, then bursts
 * over the nearest mob within [RANGE] blocks whose crisis is not yet charmed, charming it to the user,
 * and is used up. With no such mob the ritual ends and the crystal is kept.
 */
class CrystallizedAffectionItem(properties: Properties) : BlockItem(HexloveBlocks.CRYSTALLIZED_AFFECTION.value, properties) {

    override fun m_8105_(stack: ItemStack): Int = RITUAL_TICKS

    override fun m_6164_(stack: ItemStack): UseAnim = UseAnim.NONE

    override fun m_7203_(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        player.m_6672_(hand)
        return InteractionResultHolder.m_19096_(player.m_21120_(hand))
    }

    override fun m_5929_(level: Level, entity: LivingEntity, stack: ItemStack, remainingUseDuration: Int) {
        // Users that are not a ServerPlayer, including the client-side copy, hear nothing.
        val player = entity as? ServerPlayer ?: return
        // The sound plays only at remaining counts that are multiples of 10, such as 30, 20 and
        // 10.
        if (remainingUseDuration % STRAIN_EVERY != 0) return
        player.m_284548_().m_5594_(
            null, player.m_20183_(),
            HexloveSounds.CRYSTALLIZED_AFFECTION_STRAIN.value, SoundSource.PLAYERS, 0.5f, 1.0f,
        )
    }

    override fun m_5922_(stack: ItemStack, level: Level, entity: LivingEntity): ItemStack {
        val player = entity as? ServerPlayer ?: return stack
        val mob = player.m_284548_()
            .m_6443_(Mob::class.java, player.m_20191_().m_82400_(RANGE)) { ThreadStore.crisis(it)?.charmed == false }
            .minByOrNull { it.m_20280_(player) } ?: return stack
        ZallenexCrisis.charm(player.m_284548_(), mob, player)
        if (!player.m_150110_().f_35937_) stack.m_41774_(1)
        return stack
    }

    companion object {
        const val RITUAL_TICKS = 40
        private const val STRAIN_EVERY = 10
        private const val RANGE = 6.0
    }
}
