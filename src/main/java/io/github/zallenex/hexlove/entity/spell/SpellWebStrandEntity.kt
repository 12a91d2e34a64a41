package io.github.zallenex.hexlove.entity.spell

import at.petrak.hexcasting.common.particles.ConjureParticleOptions

import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.spell.cast.SpellCocoon

import java.util.UUID

import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * A short-lived strand stretched between an anchor point and an end point.
 * The strand itself is the trap: the first living non-player mob (other than
 * the caster) whose body comes close enough to the segment gets pulled toward
 * the anchor with a slight upward lift, damaged, slowed, and cocooned via
 * SpellCocoon. After a catch, or once its lifetime runs out, the strand plays
 * a short snap-back and then discards itself.
 */
class SpellWebStrandEntity(
  type: EntityType<out SpellWebStrandEntity>, level: Level,
) : Entity(type, level) {

  /**
   * Turns off collision movement for the strand.
   */
  init {
    this.noPhysics = true
  }

  private var casterUuid: UUID? = null

  /** Lifetime remaining in ticks. Counts down every server tick and is
   *  mirrored into REMAINING so clients can follow it. */
  private var remaining: Int = DEFAULT_LIFE_TICKS

  /** Sets up the strand from [anchor] to the absolute [end] position.
   *
   *  [kind] selects between [KIND_REGULAR] and [KIND_BRAIDED]; braided
   *  strands live longer and hit harder and slow longer on a catch.
   *  Targeting is identical regardless of kind: a strand catches a mob
   *  whose body comes within [TRIGGER_RADIUS] of any point along the
   *  segment. */
  fun initStrand(caster: Player?, anchor: Vec3, end: Vec3, kind: Byte = KIND_REGULAR) {
    this.casterUuid = caster?.uuid
    this.setPos(anchor.x, anchor.y, anchor.z)
    // The end is stored relative to the anchor as three synced floats. For example, anchor (100.5,
    // 64, -20) and end (104.5, 65, -20) are stored as (4, 1, 0).
    val offset = end.subtract(anchor)
    this.entityData.set(END_X, offset.x.toFloat())
    this.entityData.set(END_Y, offset.y.toFloat())
    this.entityData.set(END_Z, offset.z.toFloat())
    // Braided strands live longer than regular ones.
    val life = if (kind == KIND_BRAIDED) BRAIDED_LIFE_TICKS else DEFAULT_LIFE_TICKS
    this.entityData.set(LIFE_TICKS, life)
    this.entityData.set(REMAINING, life)
    // Not snapping yet.
    this.entityData.set(SNAP_AT, -1)
    this.entityData.set(SNAP_KIND, SNAP_KIND_NONE)
    this.entityData.set(KIND, kind)
    this.remaining = life
  }

  /**
   * A client-side copy holds these defaults until the server's values arrive.
   */
  override fun defineSynchedData() {
    this.entityData.define(END_X, 0f)
    this.entityData.define(END_Y, 0f)
    this.entityData.define(END_Z, 0f)
    this.entityData.define(LIFE_TICKS, DEFAULT_LIFE_TICKS)
    this.entityData.define(REMAINING, DEFAULT_LIFE_TICKS)
    this.entityData.define(SNAP_AT, -1)
    this.entityData.define(SNAP_KIND, SNAP_KIND_NONE)
    this.entityData.define(KIND, KIND_REGULAR)
  }

  /** Offset from the anchor to the strand's end (end - anchor). */
  val endOffset: Vec3
    get() = Vec3(
      this.entityData.get(END_X).toDouble(),
      this.entityData.get(END_Y).toDouble(),
      this.entityData.get(END_Z).toDouble(),
    )

  /** Total strand lifetime, in ticks. */
  val lifeTicks: Int get() = this.entityData.get(LIFE_TICKS)

  /** Remaining ticks, synced from the server. Authoritative value lives in
   *  [remaining]; this read matches it whenever the server tick loop has
   *  written. */
  val remainingTicks: Int get() = this.entityData.get(REMAINING)

  /** Tick at which the strand started its snap-back, or -1 while it is
   *  still live. */
  val snapAt: Int get() = this.entityData.get(SNAP_AT)

  /** What kind of snap this strand is currently doing
   *  ([SNAP_KIND_NONE] / [SNAP_KIND_TRIGGER] / [SNAP_KIND_NATURAL]).
   *  NONE means still live; otherwise the strand is snapping back and
   *  won't catch any new mobs. */
  val snapKind: Byte get() = this.entityData.get(SNAP_KIND)

  /** True once the strand has started its snap-back. */
  val isSnapping: Boolean get() = this.snapAt >= 0

  /** Strand variant — see [initStrand]. */
  val kind: Byte get() = this.entityData.get(KIND)
  val isBraided: Boolean get() = this.kind == KIND_BRAIDED

  override fun tick() {
    super.tick()
    // All state changes run on the server only. Clients read the synced fields and render from
    // them.
    if (this.level().isClientSide) return
    val serverLevel = this.level() as? ServerLevel ?: return

    // Already snapping back? Just count down to discard. No re-detection
    // of triggers.
    if (this.isSnapping) {
      // During a snap, remaining counts the snap window set by startSnap, not the original
      // lifetime.
      this.remaining--
      this.entityData.set(REMAINING, this.remaining)
      if (this.remaining <= 0) this.discard()
      return
    }

    // When the timer expires, play a natural snap-back instead of
    // vanishing outright.
    this.remaining--
    this.entityData.set(REMAINING, this.remaining)
    // remaining is decremented before this check, so a 120-tick strand can catch on at most 119
    // ticks before it snaps.
    if (this.remaining <= 0) {
      this.startSnap(serverLevel, SNAP_KIND_NATURAL, this.position())
      return
    }

    val anchor = this.position()
    // The end is recomputed every tick from the current position and the synced offset.
    val end = anchor.add(this.endOffset)

    // Ambient sprinkle every fourth tick.
    if ((this.tickCount and 0x3) == 0) sprinkle(serverLevel, anchor, end)

    // Catch the first living non-player mob (not the caster) close enough
    // to the segment.
    val victim = findVictim(anchor, end) ?: return
    // Only one mob is caught per strand. trigger ends with startSnap, and from then on tick
    // returns before detection.
    trigger(serverLevel, victim, anchor)
  }

  private fun findVictim(anchor: Vec3, end: Vec3): LivingEntity? {
    // Inflated line AABB — wide enough to catch a mob on a tangent path.
    val box = AABB(anchor, end).inflate(1.25)
    val lineVec = end.subtract(anchor)
    // This floor avoids dividing by zero for a zero-length strand. In that case t collapses to 0
    // and the test becomes distance from the anchor.
    val lineLenSq = lineVec.lengthSqr().coerceAtLeast(1.0e-6)
    return level().getEntitiesOfClass(LivingEntity::class.java, box) { e ->
      if (!e.isAlive) return@getEntitiesOfClass false
      if (e is Player) return@getEntitiesOfClass false
      if (e.uuid == this.casterUuid) return@getEntitiesOfClass false
      // Distance from entity body center to the line segment. Triggers
      // only when the mob's body comes within [TRIGGER_RADIUS] of the line.
      val body = e.position().add(0.0, e.bbHeight * 0.5, 0.0)
      // t is the projection of the body centre onto the strand, where 0 is the anchor and 1 is the
      // end. Clamping to [0, 1] measures past either end to that endpoint instead of the infinite
      // line.
      val t = body.subtract(anchor).dot(lineVec) / lineLenSq
      val tClamped = t.coerceIn(0.0, 1.0)
      val closest = anchor.add(lineVec.scale(tClamped))
      val distSq = body.distanceToSqr(closest)
      // Adds half the mob's width. For a 0.6-wide mob the threshold is 0.25 + 0.3 = 0.55, so
      // distSq must be below 0.3025.
      val greedy = (TRIGGER_RADIUS + e.bbWidth * 0.5)
      distSq < greedy * greedy
    }.firstOrNull()
  }

  private fun trigger(serverLevel: ServerLevel, victim: LivingEntity, anchor: Vec3) {
    // Pull the victim toward the anchor. The pull strength grows from
    // SNAPBACK_MIN toward SNAPBACK_MAX with the mob's distance from the
    // anchor, capped at SNAPBACK_DIST_REF.
    val mobPos = victim.position().add(0.0, victim.bbHeight * 0.5, 0.0)
    val toAnchor = anchor.subtract(mobPos)
    // The floor of 0.1 keeps the division below finite when the body centre sits on the anchor.
    val dist = toAnchor.length().coerceAtLeast(0.1)
    // Pull runs from 1.0 (equal to SNAPBACK_MIN) up to SNAPBACK_MAX. For example, a mob 1.25
    // blocks from the anchor gets 1.0 + 0.5 × 0.5 = 1.25, and any mob 2.5 or more blocks away gets
    // 1.5.
    val pull = 1.0 + (dist / SNAPBACK_DIST_REF).coerceAtMost(1.0) * (SNAPBACK_MAX - SNAPBACK_MIN)
    // Dividing by dist normalises toAnchor, so the impulse length equals pull and does not grow
    // with raw distance.
    val impulse = toAnchor.scale(pull / dist)
    // Floor at 0.05 vy so the victim is always lifted slightly.
    val upward = impulse.y.coerceAtLeast(0.05)
    victim.setDeltaMovement(impulse.x, upward, impulse.z)
    // Marks the velocity change for sending to the client. Without it the pull would not show up
    // client-side.
    victim.hurtMarked = true
    // Clears fall distance already built up, so landing after the lift does not deal fall damage.
    victim.fallDistance = 0f

    // Damage. Credit the caster when they can be found.
    val caster = casterUuid?.let { serverLevel.getEntity(it) as? Player }
    // Uses the strand as the direct source and the player as the cause. Without a loaded caster,
    // plain magic damage is used.
    val src = if (caster != null) {
      (victim.damageSources().indirectMagic(this, caster)
        ?: victim.damageSources().magic())
    } else victim.damageSources().magic()
    // Braided strands hit harder and slow stronger and longer.
    val dmg = if (isBraided) BRAIDED_DAMAGE else STRAND_DAMAGE
    // Effect amplifiers are zero-based, so this gives Slowness II for regular strands and Slowness
    // III for braided ones.
    val amp = if (isBraided) 2 else 1
    val slow = if (isBraided) BRAIDED_SLOWNESS_TICKS else SLOWNESS_TICKS
    victim.hurt(src, dmg)
    victim.addEffect(MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slow, amp, false, true))
    SpellCocoon.apply(victim, COCOON_TICKS)

    startSnap(serverLevel, SNAP_KIND_TRIGGER, anchor)
  }

  /**
   * Begins a snap-back on this strand. Used by both the trigger path
   * ([trigger]) and the natural-death path (countdown expired with no
   * catch). The remaining-tick counter is rebased onto the snap window so
   * the snap-back lasts a fixed time regardless of how long the strand had
   * lived before.
   *
   * Re-calling on an already-snapping strand is a no-op.
   */
  private fun startSnap(
    serverLevel: ServerLevel,
    kind: Byte,
    anchor: Vec3,
  ) {
    if (this.isSnapping) return
    // Records this entity's own tickCount, which is never negative, so isSnapping turns true
    // immediately and the tick loop stops detecting victims.
    this.entityData.set(SNAP_AT, this.tickCount)
    this.entityData.set(SNAP_KIND, kind)
    val ticks = if (kind == SNAP_KIND_TRIGGER) SNAP_TRIGGER_TICKS else SNAP_NATURAL_TICKS
    // The countdown restarts on the snap window. A regular strand that never catches lasts 120 +
    // 25 ticks in total.
    this.remaining = ticks
    this.entityData.set(REMAINING, ticks)

    // One-shot sound plus particles at fixed sample positions along the
    // strand.
    val rawEnd = this.endOffset
    val end = anchor.add(rawEnd)
    val isTrigger = kind == SNAP_KIND_TRIGGER
    val sampleCount = if (isTrigger) 16 else 8
    if (isTrigger) {
      serverLevel.playSound(
        null, anchor.x, anchor.y, anchor.z, SoundEvents.TRIPWIRE_CLICK_ON,
        SoundSource.PLAYERS, 0.7f, 1.6f,
      )
      serverLevel.playSound(
        null, anchor.x, anchor.y, anchor.z, SoundEvents.SPIDER_DEATH,
        SoundSource.PLAYERS, 0.45f, 1.9f,
      )
      // Tight burst along the strand axis — three flecks per sample
      // position.
      for (s in 0..sampleCount) {
        val t = s.toDouble() / sampleCount.toDouble()
        val p = anchor.add(rawEnd.scale(t))
        serverLevel.sendParticles(
          ConjureParticleOptions(0xFFFFFF), p.x, p.y, p.z,
          3, 0.06, 0.06, 0.06, 0.04,
        )
      }
    } else {
      // Softer natural-death click plus a light puff along the strand.
      serverLevel.playSound(
        null, anchor.x, anchor.y, anchor.z, SoundEvents.TRIPWIRE_CLICK_OFF,
        SoundSource.PLAYERS, 0.32f, 1.6f,
      )
      for (s in 0..sampleCount) {
        val t = s.toDouble() / sampleCount.toDouble()
        val p = anchor.add(rawEnd.scale(t))
        serverLevel.sendParticles(
          ConjureParticleOptions(0xFFFFFF), p.x, p.y, p.z,
          1, 0.02, 0.03, 0.02, 0.01,
        )
      }
    }
  }

  /** Ambient fleck at a random point along the strand. Over the last
   *  [FADE_TICKS] ticks of life the flecks get rarer as the strand fades. */
  private fun sprinkle(serverLevel: ServerLevel, anchor: Vec3, end: Vec3) {
    val t = serverLevel.random.nextDouble()
    val p = anchor.add(end.subtract(anchor).scale(t))
    // The chance drops linearly across the last FADE_TICKS ticks. For example, at 20 remaining it
    // is 20 / 40 = 0.5, on top of the every-fourth-tick gate.
    val fadeIn = if (this.remaining > FADE_TICKS) 1.0 else this.remaining.toDouble() / FADE_TICKS.toDouble()
    if (serverLevel.random.nextDouble() >= fadeIn) return
    serverLevel.sendParticles(
      ConjureParticleOptions(0xFFFFFF), p.x, p.y, p.z,
      1, 0.005, 0.005, 0.005, 0.0,
    )
  }

  override fun readAdditionalSaveData(tag: CompoundTag) {
    // No persistent state beyond the synced data fields.
  }

  override fun addAdditionalSaveData(tag: CompoundTag) {
    // No persistent state beyond the synced data fields.
  }

  // Strands are transient and are never written to disk.
  override fun shouldBeSaved(): Boolean = false

  override fun shouldRenderAtSqrDistance(distanceSquared: Double): Boolean {
    // Visible up to 96 blocks away.
    val cap = 96.0 * 96.0
    return distanceSquared < cap
  }

  /**
   * The culling box spans the whole segment, so the strand still renders while only its far end is
   * on screen.
   */
  override fun getBoundingBoxForCulling(): AABB {
    // Visual extent: anchor ⟶ anchor + endOffset, padded by CULLING_PAD.
    val anchor = this.position()
    val end = anchor.add(this.endOffset)
    val pad = CULLING_PAD
    return AABB(
      minOf(anchor.x, end.x) - pad, minOf(anchor.y, end.y) - pad, minOf(anchor.z, end.z) - pad,
      maxOf(anchor.x, end.x) + pad, maxOf(anchor.y, end.y) + pad, maxOf(anchor.z, end.z) + pad,
    )
  }

  companion object {
    /** Lifetime of a regular strand, in ticks. */
    const val DEFAULT_LIFE_TICKS = 120

    /** Lifetime of a braided strand, in ticks. */
    const val BRAIDED_LIFE_TICKS = 340

    /** Over the last N ticks of life the ambient flecks thin out. */
    const val FADE_TICKS = 40

    /** How close the line must pass to a mob's body (plus half its width)
     *  to trigger. */
    const val TRIGGER_RADIUS = 0.25

    /** Strand length bounds. */
    const val MIN_STRAND_LENGTH = 1.5
    const val MAX_STRAND_LENGTH = 12.0

    /** Damage per strand catch; braided strands deal [BRAIDED_DAMAGE]. */
    const val STRAND_DAMAGE = 1.0f
    const val BRAIDED_DAMAGE = 3.0f

    /** Slowness duration on a regular strand catch. */
    const val SLOWNESS_TICKS = 120
    /** Cocoon duration applied to a caught mob. */
    const val COCOON_TICKS = 100

    /** Slowness duration on a braided strand catch. */
    const val BRAIDED_SLOWNESS_TICKS = 340

    /** Strand variant codes — see [initStrand]. Targeting is identical
     *  for both kinds; braided strands last longer and hit harder. */
    const val KIND_REGULAR: Byte = 0
    const val KIND_BRAIDED: Byte = 1

    /** Snap-back codes — see [startSnap]: none, after a catch, or after
     *  the lifetime ran out. */
    const val SNAP_KIND_NONE: Byte = 0
    const val SNAP_KIND_TRIGGER: Byte = 1
    const val SNAP_KIND_NATURAL: Byte = 2

    /** Snap-back duration after the strand caught a mob. */
    const val SNAP_TRIGGER_TICKS = 12
    /** Snap-back duration after the strand's countdown elapsed with no
     *  catch. */
    const val SNAP_NATURAL_TICKS = 25

    /** Pull strength range for the snapback. The strength grows from
     *  [SNAPBACK_MIN] toward [SNAPBACK_MAX] as the mob's distance from the
     *  anchor approaches [SNAPBACK_DIST_REF]; beyond that it stays at
     *  [SNAPBACK_MAX]. */
    private const val SNAPBACK_MIN = 1.0
    private const val SNAPBACK_MAX = 1.5
    private const val SNAPBACK_DIST_REF = 2.5
    private const val CULLING_PAD = 0.6

    val END_X: EntityDataAccessor<Float> =
      SynchedEntityData.defineId(SpellWebStrandEntity::class.java, EntityDataSerializers.FLOAT)
    val END_Y: EntityDataAccessor<Float> =
      SynchedEntityData.defineId(SpellWebStrandEntity::class.java, EntityDataSerializers.FLOAT)
    val END_Z: EntityDataAccessor<Float> =
      SynchedEntityData.defineId(SpellWebStrandEntity::class.java, EntityDataSerializers.FLOAT)
    val LIFE_TICKS: EntityDataAccessor<Int> =
      SynchedEntityData.defineId(SpellWebStrandEntity::class.java, EntityDataSerializers.INT)
    /** Remaining ticks; drops to 0 before the strand is discarded. */
    val REMAINING: EntityDataAccessor<Int> =
      SynchedEntityData.defineId(SpellWebStrandEntity::class.java, EntityDataSerializers.INT)
    /** Server tick at which the strand started its snap-back. -1 means
     *  the strand is in its normal counting-down life. Otherwise
     *  REMAINING counts down to 0 and then the entity is discarded. See
     *  [startSnap]. */
    val SNAP_AT: EntityDataAccessor<Int> =
      SynchedEntityData.defineId(SpellWebStrandEntity::class.java, EntityDataSerializers.INT)
    /** Snap-back code (one of SNAP_KIND_NONE/TRIGGER/NATURAL); default
     *  [SNAP_KIND_NONE] means the strand is still live. */
    val SNAP_KIND: EntityDataAccessor<Byte> =
      SynchedEntityData.defineId(SpellWebStrandEntity::class.java, EntityDataSerializers.BYTE)
    /** Strand variant — see [KIND_REGULAR] / [KIND_BRAIDED]. */
    val KIND: EntityDataAccessor<Byte> =
      SynchedEntityData.defineId(SpellWebStrandEntity::class.java, EntityDataSerializers.BYTE)

    /** Mint a strand from [anchor] to [end] (end is interpreted as an
     *  ABSOLUTE world position; we convert to local offset for the
     *  synced pose). [caster] is held only so the tackle damage source
     *  credits the right player. Pass [kind] = [KIND_BRAIDED] to make
     *  it a longer-burning, harder-hitting braided strand. */
    fun spawn(
      server: ServerLevel,
      caster: Player?,
      anchor: Vec3,
      end: Vec3,
      kind: Byte = KIND_REGULAR,
    ): SpellWebStrandEntity? {
      val t = HexloveEntities.SPELL_WEB_STRAND.value as EntityType<SpellWebStrandEntity>
      // When the entity type cannot create an instance, nothing is spawned and null is returned.
      val entity = t.create(server) ?: return null
      // The pose and kind must be set before addFreshEntity, so the first data sync already
      // carries them.
      entity.initStrand(caster, anchor, end, kind)
      server.addFreshEntity(entity)
      return entity
    }
  }
}
