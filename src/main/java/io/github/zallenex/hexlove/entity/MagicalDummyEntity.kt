package io.github.zallenex.hexlove.entity

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.entity.spell.SpellBoltEntity
import io.github.zallenex.hexlove.item.SoulThreadItem
import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveSounds
import java.util.Locale
import java.util.UUID
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.hypot
import net.minecraft.ChatFormatting
import net.minecraft.core.particles.BlockParticleOption
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.Style
import net.minecraft.network.chat.TextColor
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.util.Mth
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffectUtil
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.MobType
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.item.AxeItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.Vec3

/**
 * A training dummy that records the damage and knockback it takes and shows them on a floating
 * panel above it, with popups for each burst of damage.
 *
 * A filled soul thread can be socketed into it, lending it a donor's physiology; armour can be
 * hung on it, and an axe takes it apart.
 */
class MagicalDummyEntity(type: EntityType<out MagicalDummyEntity>, level: Level) : Mob(type, level) {

    // -- Readout ------------------------------------------------------------------------------

    /** Tick the current session began. */
    private var sessionStart: Long = 0L

    /** Damage dealt in the current session. */
    private var sessionDamage: Double = 0.0

    /** The part of [sessionDamage] dealt with neither an attacker nor a direct source. */
    private var sessionDot: Double = 0.0

    private var lastHit: Double = 0.0

    private var lastHitTick: Long = NEVER

    /** Estimated knockback distance, in blocks. */
    private var lastKnockback: Double = 0.0

    private var sessionTouch: Long = NEVER

    private var impulseTick: Long = NEVER

    private var impulse: Vec3 = Vec3.f_82478_

    /** Direct damage since the last popup. */
    private var pendingDirect: Double = 0.0

    /** Sourceless damage since the last popup. */
    private var pendingDot: Double = 0.0

    private var lastPopupTick: Long = 0L

    private var panelId: UUID? = null

    // -- Anatomy ------------------------------------------------------------------------------

    /** The socketed soul thread. */
    private var thread: ItemStack = ItemStack.f_41583_

    /** What the socketed thread lends the body. */
    private var physiology: DummyPhysiology = DummyPhysiology.EMPTY

    // -- Position & motion --------------------------------------------------------------------

    /** The X/Z position the body is held at. */
    private var anchor: Vec3? = null

    // -- The lean (synced to clients) ---------------------------------------------------------

    private var leanPrev = 0f

    private var leanNow = 0f

    // -- Entity data --------------------------------------------------------------------------

    override fun m_8097_() {
        super.m_8097_()
        // The default matches the colour extractThread bursts with once the socket is empty.
        f_19804_.m_135372_(SOCKET_COLOUR, 12087008)
        f_19804_.m_135372_(THREADED, false)
        f_19804_.m_135372_(LEAN, 0f)
        f_19804_.m_135372_(LEAN_YAW, 0f)
    }

    // -- It never does anything on its own ----------------------------------------------------

    override fun m_5792_() = 1

    override fun m_6785_(distanceToClosestPlayer: Double) = false

    override fun m_6094_() = false

    override fun m_7324_(entity: Entity) = Unit

    override fun m_6138_() = Unit

    override fun m_6063_() = false

    override fun m_6573_(player: Player) = false

    override fun m_142535_(distance: Float, multiplier: Float, source: DamageSource): Boolean = false

    // -- The thread & what it carried over ----------------------------------------------------

    /** What the thread left behind. Empty on a body nobody has dressed up yet. */
    val body: DummyPhysiology
        get() = physiology

    override fun m_6336_(): MobType = physiology.mobType

    override fun m_5825_(): Boolean = physiology.fireImmune

    override fun m_6126_(): Boolean = physiology.waterSensitive

    override fun m_7301_(instance: MobEffectInstance): Boolean {
        // A refused effect is rejected before super sees it.
        if (physiology.refuses(instance.m_19544_())) return false
        return super.m_7301_(instance)
    }

    /** Thread colour once socketed. Synced for client rendering. */
    val socketColour: Int
        get() = f_19804_.m_135370_(SOCKET_COLOUR)

    val threaded: Boolean
        get() = f_19804_.m_135370_(THREADED)

    /** For the renderer to tilt the body. */
    fun lean(partialTick: Float): Float = leanPrev + (leanNow - leanPrev) * partialTick

    val leanYaw: Float
        get() = f_19804_.m_135370_(LEAN_YAW)

    // -- Stationary & anchored ----------------------------------------------------------------

    override fun m_7678_(x: Double, y: Double, z: Double, yRot: Float, xRot: Float) {
        super.m_7678_(x, y, z, yRot, xRot)
        // Only X and Z are used. Y is stored as 0 and the body keeps its own height.
        anchor = Vec3(x, 0.0, z)
    }

    // -- Damage -------------------------------------------------------------------------------

    override fun m_6469_(source: DamageSource, amount: Float): Boolean {
        // Non-positive amounts are ignored before any other check, including the break-apart
        // types.
        if (amount <= 0.0f) return false
        // These damage types break it apart outright.
        if (source.m_276093_(DamageTypes.f_286979_) || source.m_276093_(DamageTypes.f_268724_)) {
            breakApart(dropSelf = false)
            return true
        }
        // A player punching with both hands empty does nothing.
        if (source.m_7639_() is Player && source.m_7640_() === source.m_7639_()) {
            val player = source.m_7639_() as Player
            if (player.m_21205_().m_41619_() && player.m_21206_().m_41619_()) return false
        }
        // Bodies that dodge projectiles shrug them off.
        if (physiology.dodgesProjectiles && isProjectile(source)) {
            // The client still returns false, but without particles or sound.
            if (!m_9236_().f_46443_) dodge()
            return false
        }
        val before = m_21223_() + m_6103_()
        val applied = super.m_6469_(source, amount)
        // The record holds what the super call actually removed, measured as the drop in both
        // values summed, not the requested amount. It is clamped at zero so a gain never counts as
        // negative damage.
        val taken = (before - m_21223_() - m_6103_()).coerceAtLeast(0f)
        if (taken > 0f) record(source, taken.toDouble())
        // Top the health back up and cancel any motion the hit gave it.
        if (applied) {
            // Only hits that applied are undone, so a refused hit leaves the body as it was.
            m_21153_(m_21233_())
            m_20256_(Vec3.f_82478_)
        }
        return applied
    }

    override fun m_6677_(source: DamageSource) {
        // The first sound's pitch varies between 0.58 and 0.68.
        m_5496_(SoundEvents.f_12641_, 0.9f, 0.58f + f_19796_.m_188501_() * 0.1f)
        m_5496_(SoundEvents.f_11678_, 0.3f, 0.65f)
    }

    override fun m_7975_(source: DamageSource): SoundEvent? = null

    override fun m_269138_(source: DamageSource) = Unit

    override fun m_6053_(yaw: Float) = Unit

    override fun m_147240_(strength: Double, x: Double, z: Double) {
        val server = m_9236_() as? ServerLevel ?: return
        // No push is recorded when strength is non-positive, or when resistance of 1 or more
        // cancels it.
        if (strength <= 0.0) return
        // Knockback resistance soaks up part of the push.
        val effective = strength * (1.0 - m_21133_(Attributes.f_22278_))
        if (effective <= 0.0) return
        val now = server.m_46467_()
        openSession(now)
        // The first push of a new tick starts from zero, so only pushes landing in the same tick
        // stack.
        if (now != impulseTick) {
            impulseTick = now
            impulse = Vec3.f_82478_
        }
        // Pushes within the same tick stack, with half of the earlier impulse carried over.
        val push = Vec3(x, 0.0, z).m_82541_().m_82490_(effective)
        // Vertical lift is capped at 0.4. A 0.4 push along +x on a still body gives (-0.4, 0.4,
        // 0). A second identical push in the same tick gives (-0.6, 0.4, 0).
        impulse = Vec3(
            impulse.f_82479_ / 2.0 - push.f_82479_,
            minOf(0.4, impulse.f_82480_ / 2.0 + effective),
            impulse.f_82481_ / 2.0 - push.f_82481_,
        )
        // This keeps the largest estimate in the session. openSession resets it when a new session
        // starts.
        lastKnockback = maxOf(lastKnockback, knockbackBlocks(impulse))

        // Lean away from the push.
        f_19804_.m_135381_(LEAN, minOf(1.0, f_19804_.m_135370_(LEAN).toDouble() + effective * 1.7).toFloat())
        // The lean grows by 1.7 times the effective push, capped at 1: 0.4 on a still body gives
        // 0.68. The yaw is the push direction in degrees, offset by 90.
        f_19804_.m_135381_(LEAN_YAW, (Mth.m_14136_(-z, -x) * RAD_TO_DEG).toFloat() - 90f)
    }

    // -- Projectiles --------------------------------------------------------------------------

    private fun isProjectile(source: DamageSource): Boolean =
        source.m_7640_() is Projectile || source.m_7640_() is SpellBoltEntity

    private fun dodge() {
        val server = m_9236_() as? ServerLevel ?: return
        val at = m_20182_().m_82520_(0.0, m_20206_() * 0.6, 0.0)
        server.m_8767_(ParticleTypes.f_123760_, at.f_82479_, at.f_82480_, at.f_82481_, 18, 0.35, 0.5, 0.35, 0.5)
        server.m_6263_(
            null, m_20185_(), m_20186_(), m_20189_(),
            SoundEvents.f_11852_, SoundSource.NEUTRAL, 0.5f, 1.4f,
        )
    }

    // -- Readout ------------------------------------------------------------------------------

    /** Starts a new session once the dummy has been left alone long enough. */
    private fun openSession(now: Long) {
        // The comparison is strict, so contact exactly FREEZE_TICKS later still extends the
        // session. NEVER lies far enough back that the first contact always opens one.
        if (now - sessionTouch > FREEZE_TICKS) {
            sessionStart = now
            sessionDamage = 0.0
            sessionDot = 0.0
            lastKnockback = 0.0
        }
        sessionTouch = now
    }

    /** Tallies damage actually taken and queues it for the next popup. */
    private fun record(source: DamageSource, taken: Double) {
        if (taken <= 0.0) return
        val server = m_9236_() as? ServerLevel ?: return
        val now = server.m_46467_()
        openSession(now)
        // Damage with neither an attacker nor a direct source counts as sourceless. It goes to
        // both the session total and the dot tallies.
        val overTime = source.m_7639_() == null && source.m_7640_() == null
        sessionDamage += taken
        if (overTime) {
            sessionDot += taken
            pendingDot += taken
        } else {
            pendingDirect += taken
        }
        lastHit = taken
        lastHitTick = now
        hitBurst(server)
    }

    /** A burst of motes in the socket colour around the chest. */
    private fun hitBurst(server: ServerLevel) {
        val at = m_20182_().m_82520_(0.0, m_20206_() * 0.62, 0.0)
        val mote = ConjureParticleOptions(socketColour)
        server.m_8767_(mote, at.f_82479_, at.f_82480_, at.f_82481_, 7, 0.24, 0.3, 0.24, 0.02)
    }

    // -- Interaction --------------------------------------------------------------------------

    override fun m_6071_(player: Player, hand: InteractionHand): InteractionResult {
        val stack = player.m_21120_(hand)
        val action = plan(stack) ?: return InteractionResult.PASS
        // The client answers SUCCESS without changing anything. Only the server carries out the
        // action.
        if (m_9236_().f_46443_) return InteractionResult.SUCCESS

        when (action) {
            Action.INSERT -> insertThread(stack)
            Action.EXTRACT -> extractThread(player, stack)
            Action.EQUIP -> equip(player, stack)
            Action.UNEQUIP -> unequip(player)
            Action.DISMANTLE -> dismantle(player)
        }

        return InteractionResult.CONSUME
    }

    private fun plan(stack: ItemStack): Action? {
        // Order matters. A filled thread is only taken by an empty socket, and the jar only works
        // on a threaded one. An axe dismantles before the armour check. Any other non-empty stack
        // yields null, so only an empty hand unequips.
        return when {
            stack.m_41720_() is SoulThreadItem && ThreadData.isFilled(stack) && !physiology.threaded -> Action.INSERT

            stack.m_150930_(HexloveItems.AMETHYST_JAR.value) && physiology.threaded -> Action.EXTRACT

            stack.m_41720_() is AxeItem -> Action.DISMANTLE

            !stack.m_41619_() && Mob.m_147233_(stack).m_20743_() == EquipmentSlot.Type.ARMOR -> Action.EQUIP

            !stack.m_41619_() -> null

            ARMOUR_SLOTS.any { !m_6844_(it).m_41619_() } -> Action.UNEQUIP

            else -> null
        }
    }

    private fun insertThread(stack: ItemStack) {
        thread = stack.m_255036_(1)
        stack.m_41774_(1)
        // The physiology is built from the socketed copy, then applied at once so the attributes
        // and synced fields follow.
        physiology = DummyPhysiology.of(m_9236_(), thread)
        applyPhysiology()

        // A burst in the thread's colour as it docks.
        val server = m_9236_() as? ServerLevel ?: return
        val at = chest()
        server.m_8767_(ConjureParticleOptions(physiology.colour), at.f_82479_, at.f_82480_, at.f_82481_, 24, 0.2, 0.25, 0.2, 0.06)
        server.m_6263_(
            null, m_20185_(), m_20186_(), m_20189_(),
            HexloveSounds.SOUL_THREAD_DOCK.value, SoundSource.NEUTRAL, 0.8f, 1.0f,
        )
    }

    private fun extractThread(player: Player, empty: ItemStack) {
        // The jar is used up before the thread is returned.
        empty.m_41774_(1)
        val jar = thread
        thread = ItemStack.f_41583_
        physiology = DummyPhysiology.EMPTY
        applyPhysiology()

        if (!jar.m_41619_()) {
            // If the player doesn't take the thread, the dummy drops it instead.
            if (!player.m_36356_(jar)) m_19983_(jar)
        }
        // The thread snaps out with a burst in the default socket colour.
        val server = m_9236_() as? ServerLevel ?: return
        val at = chest()
        server.m_8767_(ConjureParticleOptions(12087008), at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.2, 0.25, 0.2, 0.03)
        server.m_6263_(
            null, m_20185_(), m_20186_(), m_20189_(),
            HexloveSounds.SOUL_THREAD_SNAP.value, SoundSource.NEUTRAL, 0.6f, 1.25f,
        )
    }

    private fun equip(player: Player, stack: ItemStack) {
        val slot = Mob.m_147233_(stack)
        val worn = m_6844_(slot)
        m_8061_(slot, stack.m_255036_(1))
        stack.m_41774_(1)

        // Replaced armour goes to the player, or is dropped by the dummy if the player doesn't
        // take it.
        if (!worn.m_41619_() && !player.m_36356_(worn)) m_19983_(worn)

        m_5496_(SoundEvents.f_11675_, 0.8f, 1.0f)
    }

    private fun unequip(player: Player) {
        // One piece comes off per use, checked in HEAD, CHEST, LEGS, FEET order.
        val slot = ARMOUR_SLOTS.firstOrNull { !m_6844_(it).m_41619_() } ?: return
        val worn = m_6844_(slot)
        m_8061_(slot, ItemStack.f_41583_)
        if (!player.m_36356_(worn)) m_19983_(worn)
        m_5496_(SoundEvents.f_11675_, 0.8f, 0.9f)
    }

    private fun applyPhysiology() {
        m_21051_(Attributes.f_22284_)?.m_22100_(physiology.armour)
        m_21051_(Attributes.f_22285_)?.m_22100_(physiology.toughness)
        m_21051_(Attributes.f_22278_)?.m_22100_(physiology.knockbackResistance)
        f_19804_.m_135381_(SOCKET_COLOUR, physiology.colour)
        f_19804_.m_135381_(THREADED, physiology.threaded)
        // A fire-immune body is put out at once.
        if (physiology.fireImmune) m_20095_()
    }

    /** The socket's position on the body. */
    private fun chest(): Vec3 = m_20182_().m_82520_(0.0, m_20206_() * 0.72, 0.0)

    private fun dismantle(player: Player) {
        val server = m_9236_() as? ServerLevel ?: return
        val at = m_20182_().m_82520_(0.0, m_20206_() * 0.5, 0.0)
        server.m_8767_(CHIPS, at.f_82479_, at.f_82480_, at.f_82481_, 40, 0.3, 0.6, 0.3, 0.06)
        server.m_6263_(
            null, m_20185_(), m_20186_(), m_20189_(),
            SoundEvents.f_12630_, SoundSource.BLOCKS, 1.0f, 0.95f,
        )
        // The dummy item is dropped only when player.m_7500_() is false.
        breakApart(dropSelf = !player.m_7500_())
    }

    private fun strip(): List<ItemStack> {
        val loot = mutableListOf<ItemStack>()
        if (!thread.m_41619_()) {
            loot += thread
        }
        // The thread, armour and physiology are cleared before returning, so each item is handed
        // out only once.
        thread = ItemStack.f_41583_
        for (slot in ARMOUR_SLOTS) {
            val worn = m_6844_(slot)
            if (!worn.m_41619_()) loot += worn
            m_8061_(slot, ItemStack.f_41583_)
        }
        physiology = DummyPhysiology.EMPTY
        applyPhysiology()
        return loot
    }

    private fun breakApart(dropSelf: Boolean) {
        // Only the server drops items. Removal runs on both sides.
        if (!m_9236_().f_46443_) {
            if (dropSelf) {
                m_19983_(ItemStack(HexloveItems.MAGICAL_DUMMY.value))
            }
            strip().forEach { m_19983_(it) }
        }

        m_146870_()
    }

    // -- Each tick ----------------------------------------------------------------------------

    override fun m_8119_() {
        super.m_8119_()

        // Only downward vertical motion is kept. Horizontal motion and upward motion are dropped
        // every tick.
        m_20256_(Vec3(0.0, minOf(m_20184_().f_82480_, 0.0), 0.0))
        m_6710_(null)
        m_6703_(null)

        if (m_9236_().f_46443_) {
            // The previous value is shifted before reading the new one, so lean(partialTick)
            // interpolates between consecutive ticks.
            leanPrev = leanNow
            leanNow = f_19804_.m_135370_(LEAN)
            socketGlow()
            return
        }

        holdAnchor()

        if (physiology.waterSensitive && m_20071_()) {
            // Water-sensitive bodies take a point of drowning damage while wet.
            val source = m_269291_().m_269063_()
            // This goes through the normal damage path, so it is recorded and popped up like any
            // other hit.
            m_6469_(source, 1.0f)
        }

        decayLean()
        flushPopups()
        updatePanel()
    }

    /** Snaps the body back to its anchor on X/Z, taking the current position as the anchor if none is set. */
    private fun holdAnchor() {
        // With no anchor, as after loading a save without one, the current position becomes the
        // anchor.
        val at = anchor ?: Vec3(m_20185_(), 0.0, m_20189_()).also { anchor = it }
        if (m_20185_() != at.f_82479_ || m_20189_() != at.f_82481_) {
            m_6034_(at.f_82479_, m_20186_(), at.f_82481_)
        }
    }

    private fun decayLean() {
        val current: Float = f_19804_.m_135370_(LEAN)
        // Values below this snap to zero so the synced value settles. From 1.0, decay at 0.86 per
        // tick gets there after 46 ticks.
        if (current <= 0.001f) {
            if (current != 0f) f_19804_.m_135381_(LEAN, 0f)
            return
        }

        f_19804_.m_135381_(LEAN, current * LEAN_DECAY)
    }

    /** A faint glow at the socket every few ticks, client side. */
    private fun socketGlow() {
        // This runs on every SOCKET_GLOW_INTERVAL-th tick of the entity's tick count, which is
        // every sixth tick.
        if (f_19797_ % SOCKET_GLOW_INTERVAL != 0) return
        val at = chest()
        // A threaded socket glows with a wider scatter.
        val spread = if (threaded) 0.14 else 0.08
        m_9236_().m_7106_(
            ConjureParticleOptions(socketColour),
            at.f_82479_ + (f_19796_.m_188500_() - 0.5) * spread,
            at.f_82480_ + (f_19796_.m_188500_() - 0.5) * spread,
            at.f_82481_ + (f_19796_.m_188500_() - 0.5) * spread,
            0.0, 0.005, 0.0,
        )
    }

    // -- Damage popups ------------------------------------------------------------------------

    /** Shows the damage pending since the last popup, at most once every [POPUP_INTERVAL] ticks. */
    private fun flushPopups() {
        val server = m_9236_() as? ServerLevel ?: return
        val now = server.m_46467_()
        // Popups are throttled to one flush per POPUP_INTERVAL ticks, and lastPopupTick only
        // advances when something is pending.
        if (now - lastPopupTick < POPUP_INTERVAL) return
        if (pendingDirect <= 0.0 && pendingDot <= 0.0) return
        lastPopupTick = now
        // Direct and sourceless damage get separate popups.
        if (pendingDirect > 0.0) {
            spawnPopup(server, pendingDirect, ChatFormatting.RED, side = -1.0)
            pendingDirect = 0.0
        }
        if (pendingDot > 0.0) {
            spawnPopup(server, pendingDot, ChatFormatting.LIGHT_PURPLE, side = 1.0)
            pendingDot = 0.0
        }
    }

    private fun spawnPopup(server: ServerLevel, amount: Double, colour: ChatFormatting, side: Double) {
        // Scatter across the face so a second popup doesn't stack on the first.
        val at = m_20182_().m_82520_(
            (f_19796_.m_188500_() - 0.5) * 0.4 + side * 0.28,
            m_20206_() * 0.75,
            (f_19796_.m_188500_() - 0.5) * 0.4,
        )
        // Popups show one decimal place, so 4.0 reads "-4.0".
        val text = Component.m_237113_("-" + amount.format()).m_130940_(colour)
        DummyReadout.popup(server, at, text, POPUP_LIFE, Vec3(0.0, POPUP_RISE, 0.0))
    }

    /** Each tick, keeps the panel above the body, fades it out, or refreshes its text. */
    private fun updatePanel() {
        val server = m_9236_() as? ServerLevel ?: return
        val now = server.m_46467_()
        // Before any hit, lastHitTick is NEVER, so idle is huge and the panel only shows while
        // effects are active.
        val idle = now - lastHitTick
        // With these constants, measurements show for 160 ticks after the last hit, then fade over
        // ticks 161 to 180.
        val measured = idle <= FREEZE_TICKS + HOLD_TICKS
        val fading = !measured && idle <= FREEZE_TICKS + HOLD_TICKS + FADE_TICKS
        // With nothing measured, fading or in effect, the panel goes.
        val effects = !m_21220_().isEmpty()
        if (!measured && !fading && !effects) {
            discardPanel(server)
            return
        }
        val panel = panel(server, now)
        panel.m_6034_(m_20185_(), m_20186_() + m_20206_() + PANEL_HEIGHT, m_20189_())

        // Fade out over FADE_TICKS once the hold is over.
        if (fading && effects.not()) {
            // At idle 170, left is (180 - 170) / 20 = 0.5, giving opacity 127.
            val left = (FREEZE_TICKS + HOLD_TICKS + FADE_TICKS - idle).toFloat() / FADE_TICKS
            panel.opacity((255 * left).toInt())
            return
        }
        // Text is rebuilt only on even ticks. Opacity is restored to 255 because a fade may have
        // lowered it.
        if (now % PANEL_REFRESH != 0L) return
        panel.opacity(255)
        panel.text(readout(now, fresh = idle <= FREEZE_TICKS, measured = measured))
    }

    private fun panel(server: ServerLevel, now: Long): DummyReadout {
        // The panel is looked up by UUID every tick. It is recreated if it is gone or removed, so
        // a lost panel reappears.
        val existing = panelId?.let { server.m_8791_(it) as? DummyReadout }
        if (existing != null && !existing.m_213877_()) return existing
        val created = DummyReadout.panel(server, Vec3(m_20185_(), m_20186_() + m_20206_() + PANEL_HEIGHT, m_20189_()))
        created.text(readout(now, fresh = true, measured = now - lastHitTick <= FREEZE_TICKS + HOLD_TICKS))
        panelId = created.m_20148_()
        return created
    }

    private fun discardPanel(server: ServerLevel) {
        val id = panelId ?: return
        panelId = null
        (server.m_8791_(id) as? DummyReadout)?.m_146870_()
    }

    private fun readout(now: Long, fresh: Boolean, measured: Boolean): Component {
        val lines = mutableListOf<Component>()
        // The donor's name, in the thread's colour.
        physiology.donorName()?.let {
            val title = Component.m_237110_("entity.hexlove.magical_dummy.readout.donor", it)
            lines += title.m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(physiology.colour)))
        }
        // A threaded body describes what it was given.
        if (physiology.threaded) lines += physiology.describe().m_130940_(ChatFormatting.GRAY)

        // Active effects.
        lines += effectLines()

        if (measured) {
            // While fresh, the clock runs to now; once FREEZE_TICKS have passed since the last hit
            // it freezes at lastHitTick. With the session started at tick 100, a last hit at 400
            // and now 430, elapsed is 330 ticks, or 16.5 s.
            val elapsed = ((if (fresh) now else lastHitTick) - sessionStart).coerceAtLeast(0)
            val seconds = elapsed / 20.0
            // Dividing by at least one second keeps a single early hit from reading as a huge
            // rate. 30 damage in the first 10 ticks is 0.5 s, clamped to 1, so it shows 30.0.
            val dps = sessionDamage / seconds.coerceAtLeast(1.0)
            lines += Component.m_237110_("entity.hexlove.magical_dummy.readout.hit", lastHit.format()).m_130940_(ChatFormatting.WHITE)
            lines += Component.m_237110_("entity.hexlove.magical_dummy.readout.dps", dps.format()).m_130940_(ChatFormatting.GOLD)
            lines += Component.m_237110_(
                "entity.hexlove.magical_dummy.readout.total", sessionDamage.format(), seconds.format(),
            ).m_130940_(ChatFormatting.GRAY)
            // Sourceless damage, counted separately.
            if (sessionDot > 0.0) {
                lines += Component.m_237110_("entity.hexlove.magical_dummy.readout.dot", sessionDot.format()).m_130940_(ChatFormatting.LIGHT_PURPLE)
            }
            if (lastKnockback > 0.0) {
                lines += Component.m_237110_("entity.hexlove.magical_dummy.readout.knockback", lastKnockback.format()).m_130940_(ChatFormatting.AQUA)
            }
        }
        val text = Component.m_237119_()
        lines.forEachIndexed { index, line ->
            if (index > 0) text.m_7220_(Component.m_237113_("\n"))
            text.m_7220_(line)
        }
        return text
    }

    /** One line per active effect, sorted by name and coloured like the effect. */
    private fun effectLines(): List<Component> = m_21220_().sortedBy { it.m_19576_() }.map { instance ->
        val name: Component = Component.m_237115_(instance.m_19576_())
        // Values 1 to 3 get a potency suffix; anything else shows the bare name.
        val named = if (instance.m_19564_() in 1..3) {
            Component.m_237110_("potion.withAmplifier", name, Component.m_237115_("potion.potency.${instance.m_19564_()}"))
        } else {
            name
        }
        Component.m_237110_("potion.withDuration", named, MobEffectUtil.m_267641_(instance, 1f))
            .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(instance.m_19544_().m_19484_())))
    }

    override fun m_142687_(reason: Entity.RemovalReason) {
        (m_9236_() as? ServerLevel)?.let { discardPanel(it) }
        super.m_142687_(reason)
    }

    // -- Persistence --------------------------------------------------------------------------

    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        anchor?.let {
            tag.m_128347_("anchorX", it.f_82479_)
            tag.m_128347_("anchorY", it.f_82480_)
            tag.m_128347_("anchorZ", it.f_82481_)
        }
        if (!thread.m_41619_()) tag.m_128365_("thread", thread.m_41739_(CompoundTag()))
        // The physiology is saved apart from the thread and only when threaded. An empty body
        // loads back as EMPTY.
        if (physiology.threaded) tag.m_128365_("physiology", physiology.save())
    }

    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        // The anchor is restored only when anchorX is present. Otherwise holdAnchor takes the
        // position on the next tick.
        anchor = if (tag.m_128441_("anchorX")) Vec3(tag.m_128459_("anchorX"), tag.m_128459_("anchorY"), tag.m_128459_("anchorZ")) else null

        thread = if (tag.m_128441_("thread")) ItemStack.m_41712_(tag.m_128469_("thread")) else ItemStack.f_41583_
        physiology = if (tag.m_128441_("physiology")) DummyPhysiology.read(tag.m_128469_("physiology")) else DummyPhysiology.EMPTY
        // This is re-run after loading so the attributes and synced fields match the restored
        // physiology.
        applyPhysiology()
    }

    private enum class Action { INSERT, EXTRACT, EQUIP, UNEQUIP, DISMANTLE }

    companion object {

        private const val RAD_TO_DEG = 180.0 / PI

        /** Tick value standing for "never happened". */
        private const val NEVER = -10_000L

        // -- Readout translation keys

        /**
         * Ticks without contact after which a new session starts; also how long after the last hit
         * the DPS clock keeps running.
         */
        const val FREEZE_TICKS: Long = 60L

        /** Further ticks the measurements stay on the panel before it fades. */
        const val HOLD_TICKS: Long = 5L * 20L

        private const val FADE_TICKS: Long = 20L

        private const val PANEL_REFRESH = 2L

        /** Height of the panel above the head. */
        private const val PANEL_HEIGHT = 0.55

        /** Every this-many ticks, flush pending hit-marker **popups**. */
        private const val POPUP_INTERVAL = 5L
        private const val POPUP_LIFE = 26
        private const val POPUP_RISE = 0.028
        private const val LEAN_DECAY = 0.86f

        private const val KEY_DONOR = "entity.hexlove.magical_dummy.readout.donor"
        private const val KEY_HIT = "entity.hexlove.magical_dummy.readout.hit"
        private const val KEY_DPS = "entity.hexlove.magical_dummy.readout.dps"
        private const val KEY_TOTAL = "entity.hexlove.magical_dummy.readout.total"
        private const val KEY_DOT = "entity.hexlove.magical_dummy.readout.dot"
        private const val KEY_KNOCKBACK = "entity.hexlove.magical_dummy.readout.knockback"

        /** Data-synched fields. */
        private val SOCKET_COLOUR: EntityDataAccessor<Int> = SynchedEntityData.m_135353_(MagicalDummyEntity::class.java, EntityDataSerializers.f_135028_)
        private val THREADED: EntityDataAccessor<Boolean> = SynchedEntityData.m_135353_(MagicalDummyEntity::class.java, EntityDataSerializers.f_135035_)
        private val LEAN: EntityDataAccessor<Float> = SynchedEntityData.m_135353_(MagicalDummyEntity::class.java, EntityDataSerializers.f_135029_)
        private val LEAN_YAW: EntityDataAccessor<Float> = SynchedEntityData.m_135353_(MagicalDummyEntity::class.java, EntityDataSerializers.f_135029_)

        private const val SOCKET_GLOW_INTERVAL = 6
        private val ARMOUR_SLOTS = listOf(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)

        private val CHIPS = BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50335_.m_49966_())

        /** Health high enough that no hit can kill it; it is topped back up after every hit. */
        const val MAX_HP = 1_000_000.0

        /** Goal priority and target scan interval for mobs that hunt dummies. */
        private const val HUNT_PRIORITY = 3
        private const val HUNT_SCAN = 5

        /** Makes the given mob target dummies whose bodies [DummyPhysiology.hostileBody] accepts. */
        @JvmStatic
        fun huntedBy(golem: Mob) {
            // The predicate lets DummyPhysiology.hostileBody decide which dummies the mob targets.
            golem.f_21346_.m_25352_(
                HUNT_PRIORITY,
                NearestAttackableTargetGoal(golem, MagicalDummyEntity::class.java, HUNT_SCAN, false, false) { dummy ->
                    DummyPhysiology.hostileBody(dummy)
                },
            )
        }

        /** One decimal place, independent of locale. */
        private fun Double.format(): String = String.format(Locale.ROOT, "%.1f", this)


        /** Estimates how many blocks a launch velocity carries before landing, under gravity and drag. */
        private fun knockbackBlocks(velocity: Vec3): Double {
            var horizontal = hypot(velocity.f_82479_, velocity.f_82481_)
            var vertical = velocity.f_82480_
            var height = 0.0
            var travelled = 0.0
            // Simulate at most 200 ticks.
            repeat(200) {
                travelled += horizontal
                height += vertical
                // Distance is added before the landing check, so the landing tick's travel counts.
                // A launch of (0.3, 0, 0) returns 0.3 after one tick.
                if (height <= 0.0) return travelled
                // Per tick, with 0.4 up and 0.4 across: 0.4 travelled, then vertical becomes
                // 0.3136 and horizontal 0.364.
                vertical = (vertical - 0.08) * 0.98
                horizontal *= 0.91
                if (abs(horizontal) < 0.0001) return travelled
            }
            return travelled
        }

        fun createAttributes(): AttributeSupplier.Builder = Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, MAX_HP)
            .m_22268_(Attributes.f_22278_, 0.0)
            .m_22268_(Attributes.f_22279_, 0.0)
            .m_22268_(Attributes.f_22277_, 0.0)
    }
}
