package io.github.zallenex.hexlove.entity.spell

import io.github.zallenex.hexlove.client.ClientBridges
import io.github.zallenex.hexlove.registry.HexloveSounds
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/**
 * Web rope bound to a caster player and an anchor point, both synced to
 * the client.
 *
 * The server discards the rope when [lifeTicks] runs out without a
 * [refresh], when the caster is gone or dead, or [SNAP_DURATION] ticks
 * after [snap]. On the client it runs a looping pull sound that is
 * stopped on removal.
 *
 * The entity has no physics and is never saved.
 */
class SpellWebRopeEntity(
    type: EntityType<out SpellWebRopeEntity>,
    level: Level
) : Entity(type, level) {

    /** Ticks remaining until self-discard if `refresh` stops arriving.
     *  Renewed by [refresh]. */
    private var lifeTicks: Int = 20

    /** Client-only — gates one-shot loop start so it doesn't fire every
     *  tick. Not synced. */
    private var loopStarted = false

    init {
        // With no physics, the rope's position changes only through init and refresh.
        f_19794_ = true
    }

    /**
     * Removal runs on both sides. Only a client copy that actually started the loop stops it, so a
     * rope first seen mid-snap calls nothing.
     */
    override fun m_142687_(reason: Entity.RemovalReason) {
        // Stop the client-side pull loop if this rope started one.
        if (m_9236_().f_46443_ && loopStarted) {
            ClientBridges.stopSpellFormLoop(this)
        }
        super.m_142687_(reason)
    }

    /**
     * Bind this rope entity to a caster and place it at the anchor.
     */
    fun init(caster: Player, anchor: Vec3, ttlTicks: Int) {
        f_19804_.m_135381_(CASTER_ID, caster.m_19879_())
        f_19804_.m_135381_(ANCHOR_X, anchor.f_82479_.toFloat())
        f_19804_.m_135381_(ANCHOR_Y, anchor.f_82480_.toFloat())
        f_19804_.m_135381_(ANCHOR_Z, anchor.f_82481_.toFloat())
        this.lifeTicks = ttlTicks
        // Keeping the entity at the anchor puts it wherever clients render the rope end.
        m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_)
    }

    fun refresh(anchor: Vec3, ttlTicks: Int) {
        // No-op once the snap animation has started.
        if (f_19804_.m_135370_(SNAP_START) >= 0) return
        f_19804_.m_135381_(ANCHOR_X, anchor.f_82479_.toFloat())
        f_19804_.m_135381_(ANCHOR_Y, anchor.f_82480_.toFloat())
        f_19804_.m_135381_(ANCHOR_Z, anchor.f_82481_.toFloat())
        this.lifeTicks = ttlTicks
        m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_)
    }

    /**
     * Trigger the snap animation. Sets [SNAP_START] to the entity's
     * current tick count; the server discards the rope [SNAP_DURATION]
     * ticks later. Idempotent — repeated calls during the animation are
     * ignored. On the server it also plays the snap sound at the rope's
     * location.
     */
    fun snap() {
        if (f_19804_.m_135370_(SNAP_START) >= 0) return  // already snapping
        // The tick count is synced through SNAP_START, so clients can time the snap animation via
        // syncedSnapStart.
        f_19804_.m_135381_(SNAP_START, f_19797_)
        if (!m_9236_().f_46443_) {
            // A null player means the snap sound reaches every nearby listener, the caster
            // included.
            m_9236_().m_6263_(
                null, m_20185_(), m_20186_(), m_20189_(),
                HexloveSounds.SPIDER_ROPE_SNAP.value,
                SoundSource.PLAYERS,
                0.7f, 1f
            )
        }
    }

    override fun m_8097_() {
        // CASTER_ID defaults to -1 until a caster is bound.
        f_19804_.m_135372_(CASTER_ID, -1)
        f_19804_.m_135372_(ANCHOR_X, 0f)
        f_19804_.m_135372_(ANCHOR_Y, 0f)
        f_19804_.m_135372_(ANCHOR_Z, 0f)
        // SNAP_START is the entity tick count at the snap event; -1 = no snap.
        f_19804_.m_135372_(SNAP_START, -1)
    }

    override fun m_8119_() {
        super.m_8119_()
        if (m_9236_().f_46443_) {
            // Kick off the looping pull sound exactly once per rope,
            // unless it is already snapping.
            if (!loopStarted) {
                // If the rope is already snapping when the client first ticks it, the loop is
                // never started.
                val snapStart = f_19804_.m_135370_(SNAP_START)
                if (snapStart < 0) {
                    ClientBridges.startSpellFormLoop(
                        this,
                        HexloveSounds.SPIDER_ROPE_PULL_LOOP.value,
                        0.25f
                    )
                    loopStarted = true
                }
            }
            return
        }
        // Once SNAP_START is set, the rope only waits out SNAP_DURATION
        // and then disappears.
        val snapStart = f_19804_.m_135370_(SNAP_START)
        if (snapStart >= 0) {
            // With SNAP_DURATION at 5, a snap at tick 100 is discarded at tick 105, with lifeTicks
            // and caster checks skipped meanwhile.
            if (f_19797_ - snapStart >= SNAP_DURATION) {
                m_146870_()
            }
            return
        }

        // The counter is decremented before the check, so ttlTicks of 1 or less discards the rope
        // on its next server tick. A rope that is never refreshed lives exactly ttlTicks ticks.
        lifeTicks--
        if (lifeTicks <= 0) {
            m_146870_(); return
        }
        // Discard if the caster player has unloaded or died —
        // without a caster to track, the rope has no anchor.
        val caster = m_9236_().m_6815_(f_19804_.m_135370_(CASTER_ID))
        if (caster is Player && caster.m_6084_()) {
            // Caster still present; the rope stays.
        } else {
            m_146870_()
        }
    }

    val syncedAnchor: Vec3
        get() = Vec3(f_19804_.m_135370_(ANCHOR_X).toDouble(),
            f_19804_.m_135370_(ANCHOR_Y).toDouble(),
            f_19804_.m_135370_(ANCHOR_Z).toDouble())
    val syncedCasterId: Int get() = f_19804_.m_135370_(CASTER_ID)
    val syncedSnapStart: Int get() = f_19804_.m_135370_(SNAP_START)

    /** Nothing is persisted; the rope is transient. */
    override fun m_7380_(tag: CompoundTag) {}
    override fun m_7378_(tag: CompoundTag) {}
    /**
     * Returning false keeps the rope out of saved data, matching the empty save and load hooks
     * above.
     */
    override fun m_142391_(): Boolean = false

    companion object {
        /** Snap animation length in ticks. */
        const val SNAP_DURATION: Int = 5

        val CASTER_ID: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellWebRopeEntity::class.java, EntityDataSerializers.f_135028_)
        val ANCHOR_X: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellWebRopeEntity::class.java, EntityDataSerializers.f_135029_)
        val ANCHOR_Y: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellWebRopeEntity::class.java, EntityDataSerializers.f_135029_)
        val ANCHOR_Z: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellWebRopeEntity::class.java, EntityDataSerializers.f_135029_)
        val SNAP_START: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellWebRopeEntity::class.java, EntityDataSerializers.f_135028_)
    }
}
