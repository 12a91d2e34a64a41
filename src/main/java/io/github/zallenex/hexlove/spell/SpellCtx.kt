package io.github.zallenex.hexlove.spell

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.Vec3

/**
 * Cast context: the mutable state of one cast — where it is, what it hit, the damage so far — plus
 * a map of numeric [flags] that hooks write and read back with [flag].
 */
class SpellCtx(
    val level: ServerLevel,
    val caster: ServerPlayer,
    val spell: Spell,
    val stats: SpellStats,
    val flags: MutableMap<String, Double> = HashMap(),
) {
    var motile: Motile? = null

    /** The entity the cast is focused on, if any. */
    var target: LivingEntity? = null

    /** Current focus position. */
    var point: Vec3 = Vec3.ZERO

    /** Damage accumulated this cast. */
    var damage: Double = 0.0

    /** The block the cast hit, or null. */
    var hitBlock: BlockPos? = null

    /** Whether the cast has hit anything yet. */
    var everHit: Boolean = false

    /** Muzzle position override; null when not overridden. */
    var overrideMuzzle: Vec3? = null

    /** Aim override; null when not overridden. */
    var overrideAim: Vec3? = null

    /**
     * A missing flag and 0.0 both read as false; any other value, negative included, reads as
     * true.
     */
    fun flag(name: String): Boolean = (flags[name] ?: 0.0) != 0.0
    /**
     * The value defaults to 1.0 so that flag() reports it as set.
     */
    fun setFlag(name: String, value: Double = 1.0) = flags.set(name, value)
    fun setFlag(name: String, value: Int) = setFlag(name, value.toDouble())

    /**
     * Outside fireHooks the flag is absent, so this reads 0.
     */
    val donorRank: Int get() = flags[Spell.DONOR_RANK_FLAG]?.toInt() ?: 0

}
