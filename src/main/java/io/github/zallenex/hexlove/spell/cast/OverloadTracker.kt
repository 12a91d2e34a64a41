package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.entity.spell.SpellWeightEntity
import io.github.zallenex.hexlove.registry.HexloveEffects
import io.github.zallenex.hexlove.registry.HexloveEntities
import java.util.WeakHashMap
import net.minecraft.core.Direction
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.animal.Chicken
import net.minecraft.world.entity.animal.FlyingAnimal
import net.minecraft.world.entity.monster.Ghast
import net.minecraft.world.entity.monster.Phantom
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/**
 * Server-side tracker for overload stacks on living entities.
 *
 * Each application adds stacks to the target (capped at [MAX_STACKS]) and refreshes the
 * expiry to [DEFAULT_TICKS] from now. While stacked, the target:
 *   - is given Slowness + Overload with amplifier = stacks - 1,
 *   - is forced toward the ground: airborne flyers are slammed down, others have upward velocity zeroed,
 *   - carries a spell weight entity above it.
 *
 * State is dropped once it expires or the target dies.
 */
object OverloadTracker {

    private const val MAX_STACKS = 5
    private const val DEFAULT_TICKS = 160 // 8 seconds
    /** Per-tick downward acceleration applied to airborne targets. */
    private const val SLAM_DOWN_ACCEL = 0.20
    /** Downward velocity cap for the slam. */
    private const val MAX_SLAM_SPEED = -1.35
    /** Height above the supporting block beyond which flying targets count as airborne. */
    private const val AIRBORNE_HEIGHT = 0.3

    /**
     * stacks stays between 1 and MAX_STACKS when base is positive. weight is null until the first
     * weight entity is spawned.
     */
    private data class State(var expireAtGameTime: Long, var stacks: Int, var weight: SpellWeightEntity? = null)

    /**
     * Keyed by level so tick can look up each level's game time. WeakHashMap keys are weakly held,
     * so the map alone does not keep a target alive.
     */
    private val perLevel: MutableMap<ResourceKey<Level>, WeakHashMap<LivingEntity, State>> =
        mutableMapOf()

    fun apply(target: LivingEntity, base: Int = 1) {
        val level = (target.m_9236_() as? ServerLevel ?: return)
        val map = perLevel.getOrPut(level.m_46472_()) { WeakHashMap() }
        val existing = map[target]
        val newStacks = if (existing == null) {
            val clamped = base.coerceIn(1, MAX_STACKS)
            map[target] = State(level.m_46467_() + DEFAULT_TICKS, clamped)
            clamped
        } else {
            // Example: 4 existing stacks plus base 3 gives 7, capped to 5. A repeat application
            // always pushes expiry back by DEFAULT_TICKS.
            val combined = (existing.stacks + base).coerceAtMost(MAX_STACKS)
            existing.stacks = combined
            existing.expireAtGameTime = level.m_46467_() + DEFAULT_TICKS
            combined
        }
        /**
         * Both branches above leave an entry for target, so the non-null assertion cannot fail
         * here.
         */
        val state = map[target]!!
        updateWeightEntity(level, target, state)
    }

    /** Stack count currently active on [target]. 0 if no (live) stacks. */
    fun stacksOf(target: LivingEntity): Int {
        val map = perLevel[target.m_9236_().m_46472_()] ?: return 0
        val state = map[target] ?: return 0
        val now = target.m_9236_().m_46467_()
        // Expired entries stay in the map until the next tick pass, so expiry must be checked here
        // too.
        if (now >= state.expireAtGameTime) return 0
        return state.stacks
    }

    fun tick(server: MinecraftServer) {
        for ((key, map) in perLevel) {
            // If the level cannot be found, its entries are skipped but kept.
            val level = server.m_129880_(key) ?: continue
            val now = level.m_46467_()
            val iter = map.entries.iterator()
            while (iter.hasNext()) {
                val (target, state) = iter.next()
                if (!target.m_6084_() || now >= state.expireAtGameTime) {
                    state.weight?.takeIf { it.m_6084_() }?.m_146870_()
                    // Removing through the iterator avoids modifying the map while it is being
                    // iterated.
                    iter.remove()
                    continue
                }
                enforce(target, state.stacks)
                state.weight?.takeIf { it.m_6084_() && it.m_9236_() === level }?.run {
                    // Remaining time is floored at 1 so the weight never gets a zero or negative
                    // duration.
                    refresh((state.expireAtGameTime - now).toInt().coerceAtLeast(1), state.stacks)
                } ?: updateWeightEntity(level, target, state)
            }
        }
    }

    private fun enforce(target: LivingEntity, stacks: Int) {
        // Example: 1 stack gives amplifier 0, and 5 stacks give amplifier 4.
        val amplifier = (stacks - 1).coerceIn(0, 4)

        // Both effects last 40 ticks and are reapplied every tick, so they lapse 40 ticks after
        // the state is dropped.
        target.m_7292_(MobEffectInstance(MobEffects.f_19597_, 40, amplifier, true, false))
        target.m_7292_(MobEffectInstance(HexloveEffects.OVERLOAD.value, 40, amplifier, true, true))

        // Forced-ground: airborne flyers are slammed down. Otherwise just zero upward velocity.
        val v = target.m_20184_()
        if (isAirborneVictim(target)) {
            // Constant downward acceleration: each tick subtract SLAM_DOWN_ACCEL, clamp to terminal speed.
            val newY = (v.f_82480_ - SLAM_DOWN_ACCEL).coerceAtLeast(MAX_SLAM_SPEED)
            // Horizontal velocity loses 10% each tick while slammed.
            target.m_20256_(Vec3(v.f_82479_ * 0.9, newY, v.f_82481_ * 0.9))
            target.f_19864_ = true
            target.m_183634_()
        } else if (v.f_82480_ > 0.02) {
            target.m_20256_(Vec3(v.f_82479_, 0.0, v.f_82481_))
            target.f_19864_ = true
        }
    }

    /** True if [target] is a flying type, not on the ground, and more than [AIRBORNE_HEIGHT] above the block below it. */
    private fun isAirborneVictim(target: LivingEntity): Boolean {
        val flyingType = target is FlyingAnimal || target is Phantom || target is Ghast || target is Chicken
        if (!flyingType) return false
        if (target.m_20096_()) return false
        val level = target.m_9236_()
        val below = target.m_20183_().m_7495_()
        val support = level.m_8055_(below).m_60808_(level, below)
        // An empty shape counts as the bottom of the block below. Example: a full block at y 64
        // gives a top of 65, so a target at 65.5 is 0.5 above it and counts as airborne.
        val supportTop = if (support.m_83281_()) below.m_123342_().toDouble()
                         else below.m_123342_() + support.m_83297_(Direction.Axis.Y)
        return target.m_20186_() - supportTop > AIRBORNE_HEIGHT
    }

    private fun updateWeightEntity(level: ServerLevel, target: LivingEntity, state: State) {
        val ticksLeft = (state.expireAtGameTime - level.m_46467_()).toInt().coerceAtLeast(1)
        val existing = state.weight
        if (existing != null && existing.m_6084_() && existing.m_9236_() === level) {
            existing.refresh(ticksLeft, state.stacks)
            return
        }
        val type = HexloveEntities.SPELL_WEIGHT.value as EntityType<SpellWeightEntity>
        val entity = type.m_20615_(level) ?: return
        entity.m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_(), target.m_20189_())
        entity.attach(target, ticksLeft, state.stacks)
        level.m_7967_(entity)
        state.weight = entity
    }

    fun clear() {
        // Weights are discarded before the maps are dropped, so none are left without a tracker.
        perLevel.values.forEach { m -> m.values.forEach { it.weight?.takeIf { w -> w.m_6084_() }?.m_146870_() } }
        perLevel.clear()
    }
}
