package io.github.zallenex.hexlove.entity.spell

import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.spell.cast.SpellFx
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/**
 * The wolf deed's mark hovering over a marked victim's head.
 *
 * [CHARGES] is the number of charges the host may still spend. The mark follows the victim by
 * re-snapping its position each tick.
 *
 * It shatters in one of two ways: struck, a louder break with a burst and a ring, or left to
 * expire, the same cue turned down with a smaller burst.
 */
class SpellMarkEntity(
    type: EntityType<out SpellMarkEntity>,
    level: Level,
) : Entity(type, level) {

    /**
     * Neither field is synced or saved, so only the copy that runs the countdown in m_8119_ holds
     * the real victim and tick count.
     */
    private var victimId: Int = -1
    private var remaining: Int = 0

    init {
        f_19794_ = true
    }

    fun attach(victim: LivingEntity, ticks: Int, charges: Int) {
        victimId = victim.m_19879_()
        remaining = ticks
        // CHARGES is stored as a byte, so charges must fit in -128..127 to read back unchanged.
        f_19804_.m_135381_(CHARGES, charges.toByte())
        f_19804_.m_135381_(LIFE_TICKS, ticks)
        snapTo(victim)

        (m_9236_() as? ServerLevel)?.m_6263_(
            null, victim.m_20185_(), victim.m_20186_() + victim.m_20206_(), victim.m_20189_(),
            HexloveSounds.SPELL_HOOK_WOLF_MARK_SET.value, SoundSource.PLAYERS, 0.7f, 1.0f,
        )
    }

    /** The host spent a charge; records the charges left and when it was spent. */
    fun spend(remaining: Int) {
        // The parameter shadows the field of the same name, so the countdown is left as it was.
        // The charge count and the stamp are synced even when the victim can no longer be found.
        f_19804_.m_135381_(CHARGES, remaining.toByte())
        f_19804_.m_135381_(SPENT_AT, f_19797_)

        // A victim that can't be found only skips the sound. The spend is already recorded.
        val victim = m_9236_().m_6815_(victimId) as? LivingEntity ?: return
        (m_9236_() as? ServerLevel)?.m_6263_(
            null, victim.m_20185_(), victim.m_20186_() + victim.m_20206_(), victim.m_20189_(),
            HexloveSounds.SPELL_HOOK_WOLF_MARK_HOME.value, SoundSource.PLAYERS, 0.55f, 1.0f,
        )
    }

    fun shatter(struck: Boolean) {
        // A second call does nothing, so the break cue and burst play once per mark.
        if (shatterAt >= 0) return

        // Both values are set before the level check, so the state changes even where no sound or
        // particles play.
        f_19804_.m_135381_(SHATTER_AT, f_19797_)
        f_19804_.m_135381_(SHATTER_STRUCK, struck)
        // The countdown restarts, so the mark lingers SHATTER_TICKS more ticks before m_8119_
        // removes it.
        remaining = SHATTER_TICKS

        val server = m_9236_() as? ServerLevel ?: return
        val at = Vec3(m_20185_(), m_20186_(), m_20189_())

        server.m_6263_(
            null, at.f_82479_, at.f_82480_, at.f_82481_,
            HexloveSounds.SPELL_HOOK_WOLF_MARK_BREAK.value, SoundSource.PLAYERS,
            if (struck) 0.9f else 0.55f, if (struck) 1.0f else 1.15f,
        )
        // Struck gives 18 particles at volume 0.9, pitch 1.0, plus a ring 0.2 below the mark.
        // Expired gives 8 particles at volume 0.55, pitch 1.15, and no ring.
        SpellFx.burst(server, at, MARK_CORE, if (struck) 18 else 8, 0.28)
        if (struck) SpellFx.ring(server, at.m_82492_(0.0, 0.2, 0.0), Vec3(0.0, 1.0, 0.0), 0.55, MARK_RING, 14)
    }

    val charges: Int get() = f_19804_.m_135370_(CHARGES).toInt()

    val victimHeight: Float get() = f_19804_.m_135370_(VICTIM_HEIGHT)

    /** The tick the host last spent a charge, or negative if he has not. */
    val spentAt: Int get() = f_19804_.m_135370_(SPENT_AT).toInt()

    val lifeTicks: Int get() = f_19804_.m_135370_(LIFE_TICKS).toInt()

    /** When the mark broke, or negative while it still hangs. */
    val shatterAt: Int get() = f_19804_.m_135370_(SHATTER_AT).toInt()

    val shatterStruck: Boolean get() = f_19804_.m_135370_(SHATTER_STRUCK)

    override fun m_8097_() {
        // Until attach, the stamps read -1, so spentAt and shatterAt stay negative.
        f_19804_.m_135372_(CHARGES, 2.toByte())
        f_19804_.m_135372_(VICTIM_HEIGHT, 1.8f)
        f_19804_.m_135372_(SPENT_AT, -1)
        f_19804_.m_135372_(LIFE_TICKS, 100)
        f_19804_.m_135372_(SHATTER_AT, -1)
        f_19804_.m_135372_(SHATTER_STRUCK, false)
    }

    override fun m_8119_() {
        super.m_8119_()
        if (m_9236_().f_46443_) return

        // The count runs out twice: the first zero shatters and restarts at SHATTER_TICKS, the
        // second removes. With ticks = 100 the mark breaks on its 100th tick and goes on the
        // 118th.
        remaining--
        if (remaining <= 0) {
            if (shatterAt < 0) shatter(struck = false)
            else m_146870_()
            return
        }

        // A missing or dead victim removes the mark at once with no break cue, even while it
        // lingers after shattering.
        val victim = m_9236_().m_6815_(victimId) as? LivingEntity
        if (victim == null || !victim.m_6084_()) {
            m_146870_()
            return
        }
        // A shattered mark keeps following its victim until removed.
        snapTo(victim)
    }

    private fun snapTo(victim: LivingEntity) {
        // Height is resynced every tick, so a victim whose size changes still has the mark on top.
        f_19804_.m_135381_(VICTIM_HEIGHT, victim.m_20206_())
        m_6034_(victim.m_20185_(), victim.m_20186_() + victim.m_20206_(), victim.m_20189_())
    }

    override fun m_7380_(tag: CompoundTag) = Unit
    override fun m_7378_(tag: CompoundTag) = Unit

    /** Not persisted. */
    override fun m_142391_(): Boolean = false

    companion object {
        val CHARGES: EntityDataAccessor<Byte> =
            SynchedEntityData.m_135353_(SpellMarkEntity::class.java, EntityDataSerializers.f_135027_)
        val VICTIM_HEIGHT: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellMarkEntity::class.java, EntityDataSerializers.f_135029_)
        val SPENT_AT: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellMarkEntity::class.java, EntityDataSerializers.f_135028_)
        val LIFE_TICKS: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellMarkEntity::class.java, EntityDataSerializers.f_135028_)
        val SHATTER_AT: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellMarkEntity::class.java, EntityDataSerializers.f_135028_)
        val SHATTER_STRUCK: EntityDataAccessor<Boolean> =
            SynchedEntityData.m_135353_(SpellMarkEntity::class.java, EntityDataSerializers.f_135035_)

        /** Ticks the mark lingers after shattering before it is removed. */
        const val SHATTER_TICKS = 18

        /** Colours of the shatter burst and of the ring when struck. */
        private const val MARK_CORE = 0xFF3B2E
        private const val MARK_RING = 0xC01818
    }
}
