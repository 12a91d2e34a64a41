/*
 * Runs a held ritual for a love flare: using the item starts a RITUAL_TICKS hold only while
 * allowLoveFlares is on. While the item is held, each tick draws the rites, may lift the player,
 * and moves a heart display if the flare levitates. Completing the hold starts a show facing the
 * player's yaw and grants advancements keyed by the flare id. Only a ServerPlayer gets these
 * effects. The heart display is removed both in m_5551_ and in m_5922_, so neither ending leaves
 * it behind.
 */
package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.advancement.HexloveAdvancements
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.entity.OpeningHeartDisplay
import io.github.zallenex.hexlove.fx.LoveFlareRites
import io.github.zallenex.hexlove.fx.LoveFlareShows
import io.github.zallenex.hexlove.registry.HexloveSounds

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.UseAnim
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

class LoveFlareItem(
    val flare: LoveFlare,
    properties: Properties,
) : Item(properties), RitualDisplayItem {

    override fun m_8105_(stack: ItemStack): Int = RITUAL_TICKS

    override fun m_6164_(stack: ItemStack): UseAnim = UseAnim.NONE

    override fun m_7203_(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.m_21120_(hand)
        // With the toggle off, the use fails at once and no hold begins.
        if (!HexloveServerConfig.config.toggles.allowLoveFlares) {
            return InteractionResultHolder.m_19100_(stack)
        }
        player.m_6672_(hand)
        return InteractionResultHolder.m_19096_(stack)
    }

    override fun m_5929_(level: Level, entity: LivingEntity, stack: ItemStack, remainingUseDuration: Int) {
        val player = entity as? ServerPlayer ?: return
        if (flare.levitates) {
            OpeningHeartDisplay.ensureFor(player, stack).moveFor(player, remainingUseDuration)
        }
        // remainingUseDuration counts down from RITUAL_TICKS, so elapsed climbs from zero; with 15
        // ticks left, elapsed is 25.
        val elapsed = RITUAL_TICKS - remainingUseDuration

        LoveFlareRites.draw(player, flare, elapsed)

        if (flare.lifts) lift(player, elapsed)

        // A charge sound plays on every eighth elapsed tick after the start, and its pitch rises
        // with elapsed; at 16 it is 0.9 + 16/55, about 1.19.
        if (elapsed > 0 && elapsed % 8 == 0) {
            player.m_284548_().m_5594_(
                null, player.m_20183_(),
                HexloveSounds.LOVE_FLARE_CHARGE.value, SoundSource.PLAYERS,
                0.45f, 0.9f + elapsed / 55f,
            )
        }
    }

    override fun m_5551_(stack: ItemStack, level: Level, entity: LivingEntity, timeCharged: Int) {
        val player = entity as? ServerPlayer ?: return
        OpeningHeartDisplay.removeFor(player)
    }

    override fun m_5922_(stack: ItemStack, level: Level, entity: LivingEntity): ItemStack {
        val player = entity as? ServerPlayer ?: return stack

        LoveFlareShows.start(player.m_284548_(), flare, player.m_20182_(), facingPlane(player))
        OpeningHeartDisplay.removeFor(player)

        HexloveAdvancements.grant(player, "first_flare")
        HexloveAdvancements.grantCriterion(player, "all_flares", "set_off_${flare.id}")

        // One item is used only when the abilities flag f_35937_ is false.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1)
        return stack
    }

    /**
     * Turns yaw degrees into a horizontal unit vector (cos, 0, sin); a yaw of 90 gives about (0,
     * 0, 1).
     */
    private fun facingPlane(player: ServerPlayer): Vec3 {
        val yaw = player.m_146908_() * PI / 180.0
        return Vec3(cos(yaw), 0.0, sin(yaw))
    }

    private fun lift(player: ServerPlayer, elapsed: Int) {
        // t runs from 0 to 1 over the ritual, so the upward push follows a sine arch: zero at both
        // ends and 0.03 at elapsed 20.
        val t = (elapsed.toDouble() / RITUAL_TICKS).coerceIn(0.0, 1.0)
        val rise = sin(t * PI) * 0.03
        val motion = player.m_20184_()
        player.m_20256_(Vec3(motion.f_82479_, motion.f_82480_ + rise, motion.f_82481_))
        player.f_19812_ = true
        player.m_183634_()
    }

    companion object {
        /**
         * Ritual length in ticks, used as the use duration, as the base for elapsed and as the
         * span of the lift curve.
         */
        const val RITUAL_TICKS = 40
    }
}
