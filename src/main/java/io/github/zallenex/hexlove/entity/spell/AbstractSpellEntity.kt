/*
 * Base spell projectile entity that keeps its look (core and shell colour, width, trail mask and
 * shape) in synced entity data, so server-side changes reach clients. publish stores the runtime
 * context and writes all five values, inheritLook copies a parent's look, and the getters read
 * them back. The save and load overrides store the same five values in the entity's tag. The owner
 * is kept only as a UUID and is resolved to an entity on the server.
 */
package io.github.zallenex.hexlove.entity.spell

import io.github.zallenex.hexlove.client.ClientBridges
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellShape
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import java.util.UUID

/**
 * Base for spell projectiles. Holds the runtime context, the synced
 * appearance dataAccessors, full NBT roundtrip, and owner UUID lookup.
 *
 * Carries no modloader imports.
 */
abstract class AbstractSpellEntity(
    type: EntityType<out AbstractSpellEntity>,
    level: Level
) : Entity(type, level) {

    /**
     * Each accessor is registered once for this class with an int, float or byte serializer, so
     * every get, set and tag call below must use the matching type.
     */
    companion object {
        val CORE_COLOUR: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(AbstractSpellEntity::class.java, EntityDataSerializers.f_135028_)
        val SHELL_COLOUR: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(AbstractSpellEntity::class.java, EntityDataSerializers.f_135028_)
        val WIDTH: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(AbstractSpellEntity::class.java, EntityDataSerializers.f_135029_)
        val TRAIL_MASK: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(AbstractSpellEntity::class.java, EntityDataSerializers.f_135028_)
        val SHAPE: EntityDataAccessor<Byte> =
            SynchedEntityData.m_135353_(AbstractSpellEntity::class.java, EntityDataSerializers.f_135027_)
    }

    /**
     * Not part of synced data, so it is only set on the instance where publish was called;
     * elsewhere it stays null.
     */
    @Transient
    var ctx: SpellCtx? = null

    private var ownerUuid: UUID? = null

    /**
     * Resolves the stored UUID through the server level each time it is read, so on the client it
     * is always null.
     */
    var owner: Entity?
        get() = ownerUuid?.let {
            if (m_9236_() is ServerLevel)
                (m_9236_() as ServerLevel).m_8791_(it)
            else null
        }
        set(value) { ownerUuid = value?.m_20148_() }

    val ownerPlayer: Player? get() = owner as? Player

    /**
     * Spreads entity ids over 0 to 1; for example, id 10 gives 6.18 % 1 = 0.18.
     */
    val visualSeed: Float get() = (m_19879_() * 0.618f) % 1f

    protected var loopStarted: Boolean = false

    /** Stop the client-side form loop when this entity leaves the world. */
    override fun m_142687_(reason: Entity.RemovalReason) {
        // The loop is stopped only on the client side and only if loopStarted was set, before the
        // base removal runs.
        if (m_9236_().f_46443_ && loopStarted) {
            ClientBridges.stopSpellFormLoop.invoke(this)
        }
        super.m_142687_(reason)
    }

    /**
     * Every accessor needs a starting value here before it can be read or set; a new entity starts
     * as a purple orb with width 0.35.
     */
    override fun m_8097_() {
        f_19804_.m_135372_(CORE_COLOUR, 0xB86EE0)
        f_19804_.m_135372_(SHELL_COLOUR, 0xB86EE0)
        f_19804_.m_135372_(WIDTH, 0.35f)
        f_19804_.m_135372_(TRAIL_MASK, 0)
        f_19804_.m_135372_(SHAPE, SpellShape.ORB.ordinal.toByte())
    }

    /**
     * Publish a spell context to the synced dataAccessors.
     */
    fun publish(
        ctx: SpellCtx,
        coreColour: Int,
        shellColour: Int,
        trailMask: Int,
        shape: SpellShape
    ) {
        this.ctx = ctx
        f_19804_.m_135381_(CORE_COLOUR, coreColour)
        f_19804_.m_135381_(SHELL_COLOUR, shellColour)
        // Width comes from the context's stats, not from a parameter.
        f_19804_.m_135381_(WIDTH, ctx.stats.width.toFloat())
        f_19804_.m_135381_(TRAIL_MASK, trailMask)
        f_19804_.m_135381_(SHAPE, shape.ordinal.toByte())
    }

    /**
     * Inherit the visual look of a [parent] entity (core/shell
     * colour, trail mask and shape).
     */
    fun inheritLook(parent: AbstractSpellEntity) {
        // Width and ctx are not copied, so the child keeps its own size.
        f_19804_.m_135381_(CORE_COLOUR, parent.coreColour)
        f_19804_.m_135381_(SHELL_COLOUR, parent.shellColour)
        f_19804_.m_135381_(TRAIL_MASK, parent.trailMask)
        f_19804_.m_135381_(SHAPE, parent.f_19804_.m_135370_(SHAPE))
    }

    var renderWidth: Float
        get() = f_19804_.m_135370_(WIDTH)
        set(value) = f_19804_.m_135381_(WIDTH, value)

    /**
     * Each colour is written only when it differs from the current value.
     */
    fun recolour(core: Int, shell: Int) {
        if (f_19804_.m_135370_(CORE_COLOUR) != core) f_19804_.m_135381_(CORE_COLOUR, core)
        if (f_19804_.m_135370_(SHELL_COLOUR) != shell) f_19804_.m_135381_(SHELL_COLOUR, shell)
    }

    val coreColour: Int get() = f_19804_.m_135370_(CORE_COLOUR)
    val shellColour: Int get() = f_19804_.m_135370_(SHELL_COLOUR)
    val trailMask: Int get() = f_19804_.m_135370_(TRAIL_MASK)

    val shape: SpellShape
        get() {
            val b = f_19804_.m_135370_(SHAPE).toByte()
            // A byte outside the enum's range, such as a corrupted saved value, falls back to ORB
            // instead of throwing.
            return if (b in SpellShape.entries.indices) SpellShape.entries[b.toInt()]
                   else SpellShape.ORB
        }

    override fun m_7380_(tag: CompoundTag) {
        tag.m_128405_("core", coreColour)
        tag.m_128405_("shell", shellColour)
        tag.m_128350_("w", renderWidth)
        tag.m_128405_("trail", trailMask)
        tag.m_128344_("shape", f_19804_.m_135370_(SHAPE))
    }

    /**
     * Missing keys read back as zero, so an empty tag gives colour 0, width 0 and trail mask 0.
     */
    override fun m_7378_(tag: CompoundTag) {
        f_19804_.m_135381_(CORE_COLOUR, tag.m_128451_("core"))
        f_19804_.m_135381_(SHELL_COLOUR, tag.m_128451_("shell"))
        f_19804_.m_135381_(WIDTH, tag.m_128457_("w"))
        f_19804_.m_135381_(TRAIL_MASK, tag.m_128451_("trail"))
        f_19804_.m_135381_(SHAPE, tag.m_128445_("shape"))
    }
}
