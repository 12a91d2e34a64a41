package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.client.ClientBridges
import io.github.zallenex.hexlove.soul.LaudanumBank
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.cast.CamelHump
import io.github.zallenex.hexlove.spell.cast.MerchantDiscount
import io.github.zallenex.hexlove.spell.cast.SpellCast
import io.github.zallenex.hexlove.spell.cast.SpellSounds
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.item.UseAnim
import net.minecraft.world.level.Level

/**
 * Carries one loaded spell and fires it when the player presses use.
 * Sneak-use opens the spell ring instead.
 */
class SpellCannonItem(properties: Properties) : Item(properties) {

    override fun m_7203_(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.m_21120_(hand)

        // The cooldown is checked first, so sneak-use is blocked during the cooldown as well.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19098_(stack)
        }

        // Sneak-use opens the spell ring on the client.
        if (player.m_6144_()) {
            if (level.f_46443_) ClientBridges.openSpellRing(stack)
            return InteractionResultHolder.m_19092_(stack, level.f_46443_)
        }

        val loaded = SpellData.cannonLoaded(stack)
        val spell = Spell.of(loaded)
            ?: return InteractionResultHolder.m_19100_(stack)   // empty cannon: nothing to fire

        // Without enough fuel the click fizzles instead of firing; creative players skip the check.
        val merchantStacks = if (player is ServerPlayer) MerchantDiscount.stacks(player)
                             else ClientBridges.merchantStacksOf(player)
        val cost = SpellCast.debtFor(spell.stats().cost, merchantStacks)
        if (!player.m_7500_() && LaudanumBank.payableDebt(player) < cost) {
            // The no-fuel sound is played from the server only, so it is heard once.
            if (!level.f_46443_) {
                SpellSounds.playWandNoFuel(level as ServerLevel, player.m_20182_())
            }
            return InteractionResultHolder.m_19100_(stack)
        }

        // Charged spells don't fire on the press; they charge over a hold and fire on
        // release. Everything else commits immediately.
        if (spell.chargeable) {
            // No cast and no cooldown here; fuel is checked on the press only, so the cast at
            // release can still fail.
            player.m_6672_(hand)
            return InteractionResultHolder.m_19096_(stack)
        }

        // The client only resets its state, while the server does the cast.
        if (level.f_46443_) CamelHump.reset(player)
        if (!level.f_46443_) {
            level as ServerLevel
            val fired = SpellCast.cast(level, player as ServerPlayer, spell, charged = false)
            if (fired) {
                SpellSounds.playWandBurn(level, player.m_20182_())
            } else {
                SpellSounds.playWandNoFuel(level, player.m_20182_())
            }
            // The cooldown applies whether or not the cast fired.
            player.m_36335_().m_41524_(this, COOLDOWN_TICKS)
        }
        return InteractionResultHolder.m_19096_(stack)
    }

    // Effectively unlimited hold time; the charge is measured from the ticks held.
    override fun m_8105_(stack: ItemStack): Int = 72000
    override fun m_6164_(stack: ItemStack): UseAnim = UseAnim.NONE

    override fun m_5929_(level: Level, entity: LivingEntity, stack: ItemStack, remainingUseDuration: Int) {
        if (!level.f_46443_) return
        val player = entity as? Player ?: return
        // Ticks held so far. With 72000, the first tick reports 71999 remaining, so charge is 1.
        val charge = m_8105_(stack) - remainingUseDuration
        // Start the charge loop on the first tick and lock it once the spell is fully charged.
        if (charge == 1) ClientBridges.startSpellChargeLoop(player)
        // An empty cannon falls back to CHARGE_TICKS.
        val chargeTicks = Spell.of(SpellData.cannonLoaded(stack))?.chargeTicks ?: CHARGE_TICKS
        // An exact match, so the lock fires once, on the tick charging completes.
        if (charge == chargeTicks) ClientBridges.spellChargeLock(player)
    }

    override fun m_5551_(stack: ItemStack, level: Level, entity: LivingEntity, timeLeft: Int) {
        if (level.f_46443_ && entity is Player) {
            ClientBridges.stopSpellChargeLoop(entity)
            CamelHump.reset(entity)
        }
        // the cast itself runs server-side only.
        if (level.f_46443_) return
        val player = entity as? ServerPlayer ?: return
        val spell = Spell.of(SpellData.cannonLoaded(stack)) ?: return
        // With chargeTicks 20, timeLeft 71980 means 20 ticks held, so the shot is charged.
        val charged = (m_8105_(stack) - timeLeft) >= spell.chargeTicks
        val fired = SpellCast.cast(level as ServerLevel, player, spell, charged)
        if (fired) {
            SpellSounds.playWandBurn(level, player.m_20182_())
        } else {
            SpellSounds.playWandNoFuel(level, player.m_20182_())
        }
        player.m_36335_().m_41524_(this, COOLDOWN_TICKS)
    }

    // --- the bar under the item: a live charge read-out while the cannon is charging ---

    override fun m_142522_(stack: ItemStack): Boolean = chargeProgressUnit(stack) > 0f

    /**
     * Bar width runs from 0 to 13; half charged gives round(6.5) = 7.
     */
    override fun m_142158_(stack: ItemStack): Int =
        Math.round(13f * chargeProgressUnit(stack).coerceIn(0f, 1f))

    /** One colour while still charging, another once fully charged. */
    override fun m_142159_(stack: ItemStack): Int =
        if (chargeProgressUnit(stack) >= 1f) READY_COLOUR else CHARGING_COLOUR

    /** 0 to 1 while the holder is charging this very stack with a chargeable spell, 0 otherwise. */
    private fun chargeProgressUnit(stack: ItemStack): Float {
        val holder = findHolder(stack) ?: return 0f
        // Identity, not equality: another cannon with the same contents shows no bar.
        if (!holder.m_6117_() || holder.m_21211_() !== stack) return 0f
        val spell = Spell.of(SpellData.cannonLoaded(stack)) ?: return 0f
        if (!spell.chargeable) return 0f
        val charge = m_8105_(stack) - holder.m_21212_()
        // coerceAtLeast(1) keeps a chargeTicks of 0 from dividing by zero.
        return (charge.toFloat() / spell.chargeTicks.coerceAtLeast(1)).coerceIn(0f, 1f)
    }

    /** The player currently using this stack, if any, as reported by the client bridge. */
    private fun findHolder(stack: ItemStack): Player? =
        ClientBridges.chargingHolderOf(stack) as Player?

    override fun m_7373_(
        stack: ItemStack,
        level: Level?,
        tooltip: MutableList<Component>,
        flag: TooltipFlag,
    ) {
        val loaded = SpellData.cannonLoaded(stack)
        val spell = Spell.of(loaded)
        if (spell == null) {
            tooltip.add(Component.m_237115_("item.hexlove.spell_cannon.empty").m_130940_(ChatFormatting.DARK_GRAY))
        } else {
            tooltip.add(
                Component.m_237110_("item.hexlove.spell_cannon.loaded", Component.m_237115_("spell.hexlove.form.${spell.form.id}"))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE),
            )
        }
        tooltip.add(Component.m_237115_("item.hexlove.spell_cannon.hint").m_130940_(ChatFormatting.DARK_GRAY))
        // super runs last, so its lines follow the hexlove ones.
        super.m_7373_(stack, level, tooltip, flag)
    }

    companion object {
        /** Cooldown after each shot, in ticks. */
        const val COOLDOWN_TICKS = 10
        const val CHARGE_TICKS = 20

        // Item bar colours while charging and once fully charged.
        private const val CHARGING_COLOUR = 0xE47AB8
        private const val READY_COLOUR = 0xF7E58A
    }
}
