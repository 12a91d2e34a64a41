package io.github.zallenex.hexlove.item

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.block.entity.VivisectorBlockEntity
import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.bond.TranceState
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.registry.HexloveTags
import io.github.zallenex.hexlove.soul.LaudanumBank
import java.util.UUID
import kotlin.math.roundToInt
import net.minecraft.core.BlockPos
import net.minecraft.nbt.NbtUtils
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.context.UseOnContext
import net.minecraft.world.level.Level

/**
 * The trocar: pierces a mob to put it in a trance held by the player, and docks a
 * tranced mob into a Vivisector. The stack records the tethered mob (and its anchor)
 * and a burn meter in its NBT.
 */
class TrocarItem(properties: Properties) : Item(properties) {

    /**
     * The meter bar is shown only while the burn is above zero, so a fresh or reset trocar shows
     * none.
     */
    override fun m_142522_(stack: ItemStack): Boolean = burn(stack) > 0

    /**
     * The bar shrinks as burn rises, over 13 steps. Burn 0 gives 13, burn 1000 gives 0, and burn
     * 250 gives 13 - 3.25 = 9.75, which rounds to 10.
     */
    override fun m_142158_(stack: ItemStack): Int =
        (13f - burn(stack) * 13f / BURN_SCALE).roundToInt()

    override fun m_142159_(stack: ItemStack): Int = RESERVOIR_COLOUR

    /**
     * Server side: clears the tether once the tethered mob can no longer be found as a
     * loaded, tranced mob.
     */
    override fun m_6883_(stack: ItemStack, level: Level, holder: Entity, slot: Int, isSelected: Boolean) {
        // The tether is kept and cleared only on the server.
        if (level.f_46443_) return
        val mob = tetheredMob(stack) ?: return
        val serverLevel = level as? ServerLevel ?: return
        val entity = serverLevel.m_8791_(mob)
        val live = entity as? Mob
        // A mob in an unloaded chunk cannot be found, so it counts as gone and its tether is
        // dropped as well.
        if (live == null || ThreadStore.trance(live) == null) setTether(stack, null, null)
    }

    override fun m_6880_(
        stack: ItemStack,
        player: Player,
        target: LivingEntity,
        hand: InteractionHand,
    ): InteractionResult = InteractionResult.PASS

    /**
     * Shift-right-click a Vivisector to dock the closest nearby mob held in a trance by
     * this player. A plain right-click on the block passes.
     */
    override fun m_6225_(context: UseOnContext): InteractionResult {
        val level = context.m_43725_() as? ServerLevel ?: return InteractionResult.PASS
        val player = context.m_43723_() as? ServerPlayer ?: return InteractionResult.PASS
        // Without Shift, the click falls through to the normal block use.
        if (!player.m_6144_()) return InteractionResult.PASS
        val pos = context.m_8083_()
        val vivisector = level.m_7702_(pos) as? VivisectorBlockEntity ?: return InteractionResult.PASS
        // Only mobs whose trance is held by this player are dock candidates; the closest one wins.
        val holder = player.m_20148_()
        // The search is a box grown by 4 blocks on every axis, not a sphere, so mobs near its
        // corners are farther than 4 blocks away.
        val nearby = level.m_6443_(
            Mob::class.java,
            player.m_20191_().m_82400_(TETHER_HAND_OFF_RADIUS),
        ) { ThreadStore.trance(it)?.holder == holder }
        // This compares squared distances, which gives the same order as true distances.
        val mob = nearby.minByOrNull { it.m_20280_(player) } ?: return InteractionResult.PASS
        // If docking fails, the trance, burn and tether are all left untouched.
        if (!vivisector.dock(mob)) return InteractionResult.FAIL
        // The trance is moved onto the Vivisector only after docking succeeds.
        ThreadStore.retether(mob, null, pos, level.m_46467_())
        setBurn(context.m_43722_(), 0)
        // After a dock, tetherAnchor reports the Vivisector position instead of null.
        setTether(context.m_43722_(), mob.m_20148_(), pos)
        level.m_6263_(
            null,
            pos.m_123341_() + 0.5,
            pos.m_123342_() + 0.5,
            pos.m_123343_() + 0.5,
            HexloveSounds.SOUL_THREAD_DOCK.value,
            SoundSource.BLOCKS,
            0.9f,
            1f,
        )
        return InteractionResult.CONSUME
    }

    companion object {
        /** Full scale of the burn meter. */
        const val BURN_SCALE = 1000
        private const val BURN_TAG = "hexlove:burn"

        /** Colour of the burn meter bar. */
        private const val RESERVOIR_COLOUR = 0x8C2044

        /** Colour of the particles shown when a mob is pierced. */
        private const val PIERCE_COLOUR = 0xFF7BB0

        /**
         * This is one second at the standard 20 ticks per second.
         */
        private const val PIERCE_COOLDOWN_TICKS = 20

        /** Radius around the player searched for a mob to dock. */
        private const val TETHER_HAND_OFF_RADIUS = 4.0

        // NBT keys of the tethered mob and its anchor, cleared in `m_6883_` once the mob is gone.
        private const val TETHER_MOB_TAG = "hexlove:tether_mob"
        private const val TETHER_ANCHOR_TAG = "hexlove:tether_anchor"

        /** The UUID of the tethered mob, or null if the stack has none. */
        fun tetheredMob(stack: ItemStack): UUID? {
            val tag = stack.m_41783_() ?: return null
            // The key is checked first so that a stack without an id reads as null.
            return if (tag.m_128403_(TETHER_MOB_TAG)) tag.m_128342_(TETHER_MOB_TAG) else null
        }

        /** The anchor the tethered trance is tied to, or null for a wild tether. */
        fun tetherAnchor(stack: ItemStack): BlockPos? {
            val tag = stack.m_41783_() ?: return null
            return if (tag.m_128441_(TETHER_ANCHOR_TAG)) NbtUtils.m_129239_(tag.m_128469_(TETHER_ANCHOR_TAG)) else null
        }

        /**
         * Sets or clears the tethered mob. A null [mob] clears both the id and the anchor;
         * a non-null [mob] writes the id and, if given, the anchor.
         */
        fun setTether(stack: ItemStack, mob: UUID?, anchor: BlockPos?) {
            if (mob == null) {
                val tag = stack.m_41783_() ?: return
                tag.m_128473_(TETHER_MOB_TAG)
                tag.m_128473_(TETHER_ANCHOR_TAG)
                // A tag emptied by this clear is removed, leaving the stack with no tag.
                if (tag.m_128456_()) stack.m_41751_(null)
            } else {
                // Skip the write when nothing has changed.
                val existing = stack.m_41783_()
                // Nothing is written when the id, the presence of an anchor and the anchor's value
                // all already match.
                if (existing != null
                    && existing.m_128403_(TETHER_MOB_TAG)
                    && existing.m_128342_(TETHER_MOB_TAG) == mob
                    && existing.m_128441_(TETHER_ANCHOR_TAG) == (anchor != null)
                    && (anchor == null || tetherAnchor(stack) == anchor)
                ) return
                val tag = stack.m_41784_()
                tag.m_128362_(TETHER_MOB_TAG, mob)
                if (anchor == null) {
                    // A wild tether removes any old anchor, so a stale Vivisector position is
                    // never kept.
                    tag.m_128473_(TETHER_ANCHOR_TAG)
                } else {
                    tag.m_128365_(TETHER_ANCHOR_TAG, NbtUtils.m_129224_(anchor))
                }
            }
        }

        /**
         * Puts [target] in a trance held by [player] if it is a mob that is not thread-immune,
         * not already tranced, not scarred (unless hollow), and the player has laudanum.
         * Returns false otherwise.
         */
        fun pierce(trocar: ItemStack, player: ServerPlayer, target: LivingEntity, level: ServerLevel): Boolean {
            val mob = target as? Mob ?: return false
            // The cheap checks run before any state changes, so a false result here leaves the mob
            // and the stack as they were.
            if (mob.m_6095_().m_204039_(HexloveTags.THREAD_IMMUNE)) return false
            // A scarred mob can only be pierced again once it is hollow.
            if (ThreadStore.isScarred(mob) && ThreadStore.hollow(mob) == null) return false
            if (ThreadStore.trance(mob) != null) return false

            // No laudanum, no thread.
            if (!hasAtLeastOneLaudanum(player)) return false

            // A null anchor makes this a wild tether until the mob is docked.
            val state = TranceState(player.m_20148_(), null, level.m_46467_())
            // The tether is recorded only after the trance has been stored.
            if (!ThreadStore.setTrance(mob, state)) return false
            setTether(trocar, mob.m_20148_(), null)
            level.m_6263_(
                null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                HexloveSounds.SOUL_THREAD_PRICK.value, SoundSource.NEUTRAL, 0.7f, 1f,
            )
            level.m_8767_(ConjureParticleOptions(PIERCE_COLOUR), mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.5, mob.m_20189_(), 10, 0.25, 0.25, 0.25, 0.06)
            level.m_6263_(
                null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                HexloveSounds.SOUL_THREAD_TRANCE.value, SoundSource.NEUTRAL, 0.55f, 1f,
            )
            // The cooldown is set on the trocar item type, so it covers every trocar the player
            // carries.
            player.m_36335_().m_41524_(HexloveItems.TROCAR.value, PIERCE_COOLDOWN_TICKS)
            // Swing whichever hand holds the trocar.
            player.m_6674_(if (player.m_21205_() === trocar) InteractionHand.MAIN_HAND else InteractionHand.OFF_HAND)
            return true
        }

        /** Whether [player] has any laudanum, as reported by [LaudanumBank]. */
        private fun hasAtLeastOneLaudanum(player: ServerPlayer): Boolean {
            return LaudanumBank.hasAny(player)
        }

        // The burn meter, stored in NBT and clamped to 0..BURN_SCALE.
        fun burn(stack: ItemStack): Int =
            (stack.m_41783_()?.m_128451_(BURN_TAG) ?: 0).coerceIn(0, BURN_SCALE)

        fun setBurn(stack: ItemStack, permille: Int) {
            // For example, 1500 becomes 1000 and -5 becomes 0.
            val clamped = permille.coerceIn(0, BURN_SCALE)
            // A burn of zero is stored by removing the key, not by writing 0, and an emptied tag
            // is dropped.
            if (clamped == 0) {
                stack.m_41783_()?.m_128473_(BURN_TAG)
                if (stack.m_41783_()?.m_128456_() == true) stack.m_41751_(null)
            } else {
                stack.m_41784_().m_128405_(BURN_TAG, clamped)
            }
        }
    }
}
