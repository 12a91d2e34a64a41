package io.github.zallenex.hexlove.entity.spell

import io.github.zallenex.hexlove.registry.HexloveParticles
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.SpellStasis
import java.util.UUID
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.client.Minecraft
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

/**
 * A frozen spell held in place by Spell Stasis.
 *
 * On the server it counts down its hold once per tick and thaws through
 * [SpellStasis.thaw] either when the hold runs out or when a living
 * non-player other than the caster comes within reach.
 *
 * On the client it emits frost particles that grow denser as [remaining]
 * falls toward the thaw.
 *
 * [computeAnchor] places the entity according to the spell's form:
 *   * BOLT / BEAM — out from the muzzle along the aim direction.
 *   * AURA / TOUCH — at the aim.
 *   * RAIN — above the ground found by a downward raycast from the aim.
 */
class SpellStasisEntity(type: EntityType<out SpellStasisEntity>, level: Level) :
    Entity(type, level) {

    companion object {
        const val DEFAULT_LIFE_TICKS = 120 // 6 s
        /**
         * Accessor ids follow the order of these declarations, so client and server must register
         * the same sequence; inserting or reordering one shifts the ids after it.
         */
        val FORM: EntityDataAccessor<Byte> =
            SynchedEntityData.m_135353_(SpellStasisEntity::class.java, EntityDataSerializers.f_135027_)
        val CORE_COLOUR: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellStasisEntity::class.java, EntityDataSerializers.f_135028_)
        val SHELL_COLOUR: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellStasisEntity::class.java, EntityDataSerializers.f_135028_)
        val LIFE_TICKS: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellStasisEntity::class.java, EntityDataSerializers.f_135028_)
        val REMAINING: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellStasisEntity::class.java, EntityDataSerializers.f_135028_)
        val CASTER_UUID: EntityDataAccessor<String> =
            SynchedEntityData.m_135353_(SpellStasisEntity::class.java, EntityDataSerializers.f_135030_)
    }

    private var spellTag: CompoundTag? = null
    private var casterUuidField: UUID? = null
    private var muzzleField: Vec3 = Vec3.f_82478_
    private var aimField: Vec3 = Vec3.f_82478_
    private var stacksField: Int = 0
    private var chargedField: Boolean = false
    private var frozenRiderSpeedField: Double = Double.NaN
    private var remainingTicks: Int = DEFAULT_LIFE_TICKS
    private var cachedSpell: Spell? = null

    init { f_19794_ = true }

    override fun m_142391_(): Boolean = false

    /**
     * Snapshots the freeze inputs, syncs form, colours and hold length to the
     * client and places the entity per form.
     */
    fun initFreeze(
        spell: Spell,
        caster: Player,
        muzzle: Vec3,
        aim: Vec3,
        merchantStacks: Int,
        charged: Boolean,
        coreColour: Int,
        shellColour: Int,
        /** Rider speed captured at freeze; NaN when none is given. */
        frozenRiderSpeed: Double = Double.NaN,
    ) {
        // Both the tag and the live object are kept, so spell() needs no read on the first call.
        this.spellTag = Spell.writeTag(spell)
        this.cachedSpell = spell
        this.casterUuidField = caster.m_20148_()
        this.muzzleField = muzzle
        this.aimField = aim
        this.stacksField = merchantStacks
        this.chargedField = charged
        this.frozenRiderSpeedField = frozenRiderSpeed
        this.remainingTicks = DEFAULT_LIFE_TICKS

        // The form travels as its ordinal, so reordering SpellForm changes how existing values
        // read.
        f_19804_.m_135381_(FORM, spell.form.ordinal.toByte())
        f_19804_.m_135381_(CORE_COLOUR, coreColour)
        f_19804_.m_135381_(SHELL_COLOUR, shellColour)
        f_19804_.m_135381_(LIFE_TICKS, DEFAULT_LIFE_TICKS)
        f_19804_.m_135381_(REMAINING, DEFAULT_LIFE_TICKS)
        // casterUuidField was assigned just above, so the synced string is never empty after this
        // call.
        f_19804_.m_135381_(CASTER_UUID, casterUuidField.toString())

        m_146884_(computeAnchor(spell.form, muzzle, aim, caster))
    }

    /**
     * Per-form anchor.
     *   * BOLT/BEAM — 1.5 (BOLT) or 2.0 (BEAM) blocks out from the muzzle
     *     along the direction toward the aim.
     *   * AURA — at the aim.
     *   * TOUCH — at the aim.
     *   * RAIN — the aim's X/Z, 3 blocks above the ground found by a
     *     downward raycast.
     */
    private fun computeAnchor(form: SpellForm, muzzle: Vec3, aim: Vec3, caster: Player): Vec3 = when (form) {
        SpellForm.BOLT, SpellForm.BEAM -> {
            // Unit direction from muzzle to aim; +Z when the two coincide.
            val travel = aim.m_82546_(muzzle)
            val unit = if (travel.m_82556_() > 1e-6) travel.m_82541_() else Vec3(0.0, 0.0, 1.0)
            // A zero-length travel falls back to +Z, so the anchor is always exactly 1.5 or 2.0
            // blocks from the muzzle.
            val offset = if (form == SpellForm.BOLT) 1.5 else 2.0
            muzzle.m_82549_(unit.m_82490_(offset))
        }
        SpellForm.AURA -> aim
        SpellForm.TOUCH -> aim
        SpellForm.RAIN -> raycastDownAnchor(aim, caster)
    }

    private fun raycastDownAnchor(aim: Vec3, caster: Player): Vec3 {
        val level = m_9236_()
        // Cast from just above the aim down to 40 blocks below it.
        val start = Vec3(aim.f_82479_, aim.f_82480_ + 1.5, aim.f_82481_)
        val end = Vec3(aim.f_82479_, aim.f_82480_ - 40.0, aim.f_82481_)
        // The ray spans 41.5 blocks, from 1.5 above the aim to 40 below it. Fluids are ignored, so
        // the anchor lands on a solid floor under water.
        val hit: BlockHitResult = level.m_45547_(
            ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster),
        )
        // A miss leaves groundY at the aim's own height, placing the anchor 3 blocks above the
        // aim.
        val groundY = if (hit.m_6662_() == HitResult.Type.BLOCK) hit.m_82450_().f_82480_ else aim.f_82480_
        // Lift 3 blocks above the ground (or the aim when nothing was hit).
        return Vec3(aim.f_82479_, groundY + 3.0, aim.f_82481_)
    }

    // ── synced accessors ─────────────────────────────────────────────────

    val casterUuid: UUID? get() = casterUuidField
    val form: SpellForm
        get() {
            // An out-of-range byte is clamped to the first or last form instead of throwing.
            val ord = f_19804_.m_135370_(FORM).toInt().coerceIn(0, SpellForm.entries.size - 1)
            return SpellForm.entries[ord]
        }
    val coreColour: Int get() = f_19804_.m_135370_(CORE_COLOUR)
    val shellColour: Int get() = f_19804_.m_135370_(SHELL_COLOUR)
    /** Ticks left on the hold (server-authoritative). */
    val remaining: Int get() = f_19804_.m_135370_(REMAINING)
    /** Total hold of this freeze. */
    val lifeTicks: Int get() = f_19804_.m_135370_(LIFE_TICKS)
    /** The caster's UUID as a synced string (empty until [initFreeze] has run). */
    val casterUuidClient: String get() = f_19804_.m_135370_(CASTER_UUID)

    override fun m_8097_() {
        f_19804_.m_135372_(FORM, 0.toByte())
        // The client shows these until the values from initFreeze arrive.
        f_19804_.m_135372_(CORE_COLOUR, 0xC8E8FF)
        f_19804_.m_135372_(SHELL_COLOUR, 0xFFFFFF)
        f_19804_.m_135372_(LIFE_TICKS, DEFAULT_LIFE_TICKS)
        f_19804_.m_135372_(REMAINING, DEFAULT_LIFE_TICKS)
        f_19804_.m_135372_(CASTER_UUID, "")
    }

    override fun m_8119_() {
        super.m_8119_()
        // Only the server counts down, so remainingTicks changes on the server alone; the client
        // reads REMAINING.
        if (m_9236_().f_46443_) {
            // The client only draws the frost.
            emitClientFrost()
            return
        }
        val serverLevel = m_9236_() as? ServerLevel ?: return

        // Count down and sync the remaining ticks to the client.
        remainingTicks -= 1
        f_19804_.m_135381_(REMAINING, remainingTicks)

        val casterId = casterUuidField
        // If the caster is not online in this server's player list, the activator check is skipped
        // and only the countdown can thaw.
        val caster = casterId?.let {
            (serverLevel.m_7654_().m_6846_().m_11259_(it))
        }

        // Activator check: a living non-player other than the caster within
        // reach thaws the freeze. RAIN reaches a little further.
        if (caster != null) {
            // The reach is the cube's half-size: 0.9 gives a 1.8-block cube, and RAIN's 1.0 gives
            // a 2.0-block cube.
            val reach = if (form == SpellForm.RAIN) 1.0 else 0.9
            val activator = findActivator(caster, reach)
            if (activator != null) {
                // Return here so the auto-thaw below cannot also fire on the same tick.
                SpellStasis.thaw(this, activator)
                return
            }
        }

        // Auto-thaw once the hold has run out.
        if (remainingTicks <= 0) {
            SpellStasis.thaw(this, null)
        }
    }

    // ── client frost emitter ─────────────────────────────────────────────

    /**
     * Client-only frost: a few shimmer particles each tick, more as the thaw
     * nears, plus a shard every few ticks, also more often as the thaw nears.
     */
    private fun emitClientFrost() {
        val client = Minecraft.m_91087_()
        val rng = client.f_91073_?.f_46441_ ?: return
        // Floor of 1 keeps the division below finite. Clamping remaining at 0 keeps urgency at or
        // below 1.
        val lifeT = f_19804_.m_135370_(LIFE_TICKS).coerceAtLeast(1)
        val remT = f_19804_.m_135370_(REMAINING).coerceAtLeast(0)
        val denom = lifeT.toFloat()
        // 0 at warm-up → 1 at the thaw.
        val urgency = 1f - remT.toFloat() / denom

        // Shimmer count and shard cadence climb with urgency.
        val mist = 1 + (urgency * 4f).toInt() // 1 → 5 per tick
        val shardEvery = (18f - urgency * 12f).toInt().coerceAtLeast(4) // every 18 → 6 ticks

        for (i in 0 until mist) {
            val s = frostSpawn(rng, shard = false)
            client.f_91073_!!.m_7106_(
                HexloveParticles.FROST_SHIMMER.value,
                s[0], s[1], s[2], s[3], s[4], s[5],
            )
        }

        // A shard appears only on ticks whose count divides evenly by shardEvery.
        if (f_19797_ % shardEvery == 0) {
            val s = frostSpawn(rng, shard = true)
            client.f_91073_!!.m_7106_(
                HexloveParticles.FROST_SHARD.value,
                s[0], s[1], s[2], s[3], s[4], s[5],
            )
        }
    }

    /**
     * [x, y, z, vx, vy, vz] for one frost particle, by form: TOUCH a ring
     * drifting outward and up, RAIN a cloud below the centre drifting down,
     * the other forms a small sphere drifting outward. Shards move a little
     * faster than shimmer.
     */
    private fun frostSpawn(rng: RandomSource, shard: Boolean = false): DoubleArray {
        val cx = m_20185_()
        val cy = m_20186_() + 0.25
        val cz = m_20189_()
        return when (form) {
            SpellForm.TOUCH -> {
                // Ring radius runs from 0.35 to 0.57 blocks.
                val r = 0.35 + rng.m_188500_() * 0.22
                val theta = rng.m_188500_() * Math.PI * 2
                val px = cx + cos(theta) * r
                val pz = cz + sin(theta) * r
                val py = cy + (rng.m_188500_() - 0.5) * 0.06
                val s = 0.01 + (if (shard) 0.006 else 0.0)
                val vx = cos(theta) * s
                val vz = sin(theta) * s
                val vy = 0.004 + rng.m_188500_() * 0.006
                doubleArrayOf(px, py, pz, vx, vy, vz)
            }
            SpellForm.RAIN -> {
                // Cloud radius runs from 0.33 to 0.55 blocks.
                val r = 0.55 * (0.6 + rng.m_188500_() * 0.4)
                val theta = rng.m_188500_() * Math.PI * 2
                val px = cx + cos(theta) * r
                val pz = cz + sin(theta) * r
                val py = cy - 0.15 - rng.m_188500_() * 0.2
                val vx = (rng.m_188500_() - 0.5) * 0.008
                val vy = -0.006 - rng.m_188500_() * 0.01
                val vz = (rng.m_188500_() - 0.5) * 0.008
                doubleArrayOf(px, py, pz, vx, vy, vz)
            }
            else -> {
                // Uniform direction on the sphere, pushed outward along it.
                val lat = rng.m_188500_() * Math.PI * 2
                // Taking acos of a uniform value in [-1, 1] spreads points evenly over the
                // sphere's surface. A uniform angle would bunch them at the poles.
                val lon = acos(1 - 2 * rng.m_188500_())
                // Radius runs from 0.2 to 0.38 blocks.
                val r = 0.2 + rng.m_188500_() * 0.18
                val ux = sin(lon) * cos(lat)
                val uy = cos(lon)
                val uz = sin(lon) * sin(lat)
                val px = cx + ux * r
                val py = cy + uy * r
                val pz = cz + uz * r
                val s = 0.008 + (if (shard) 0.004 else 0.0)
                doubleArrayOf(px, py, pz, ux * s, uy * s, uz * s)
            }
        }
    }

    // The first living non-player other than the caster inside a cube of the
    // given half-size around the entity.
    private fun findActivator(caster: Player, radius: Double = 0.9): LivingEntity? {
        // Players (the caster included) and entities that fail the alive check are excluded. With
        // several candidates, the one chosen follows the order the level returns them in.
        val candidates = m_9236_().m_6443_(
            LivingEntity::class.java,
            AABB.m_165882_(m_20182_(), radius * 2, radius * 2, radius * 2),
        ) { it !== caster && it.m_6084_() && it !is Player }
        return candidates.firstOrNull()
    }

    // ── accessors ────────────────────────────────────────────────────────

    fun spell(): Spell? {
        // The cached object wins. The tag is read only while the cache is empty, and a tag that
        // fails to read yields null without being cached.
        cachedSpell?.let { return it }
        val tag = spellTag ?: return null
        val loaded = Spell.readTag(tag) ?: return null
        cachedSpell = loaded
        return loaded
    }

    val muzzle: Vec3 get() = muzzleField
    val aim: Vec3 get() = aimField
    val merchantStacks: Int get() = stacksField
    val chargedAtFreeze: Boolean get() = chargedField
    /** Rider speed captured at freeze; NaN when none was given. */
    val frozenRiderSpeed: Double get() = frozenRiderSpeedField

    /**
     * Nothing is saved, so a reloaded entity has no spell tag, no caster and a fresh 120-tick
     * hold. spell() then returns null and only the countdown can thaw it.
     */
    override fun m_7378_(tag: CompoundTag) {
        // Freeze state is not persisted.
    }

    override fun m_7380_(tag: CompoundTag) {
        // See m_7378_.
    }
}
