/*
 * Defines ThreadMod, the finished per-donor thread, and ModSpec, the mutable builder that mod()
 * runs a spec lambda on and then freezes. Stat methods append StatOps in call order, and
 * SpellStats.apply later runs them in that order at the thread's scale, so a set that follows an
 * add overrides it. Hook setters replace the stored lambda, and hooks that are never set keep the
 * shared empty one.
 */
package io.github.zallenex.hexlove.spell

import kotlin.math.roundToInt

/**
 * The built behaviour of one donor species' thread: the form it gives as a core, the stat [ops] it
 * brings, its look, and its hooks (no-ops unless the spec set them).
 */
class ThreadMod(
    /** The donor id's path, e.g. `villager`. */
    val path: String,
    val nativeForm: SpellForm,
    val ops: List<StatOp>,
    val shape: SpellShape,
    val trail: TrailStyle,
    val chargeable: Boolean,
    val chargeStacksTime: Boolean,
    val onCast: (SpellCtx) -> Unit,
    val onMove: (SpellCtx) -> Unit,
    val onHit: (SpellCtx) -> Unit,
    val onEnd: (SpellCtx) -> Unit,
    val onTick: (SpellCtx) -> Unit,
)

/**
 * The builder a tier fills in `mod("id") { … }`: the native [form], look, charge flags, stat ops
 * and hooks. Damage, range, duration and knockback add; speed, cost, count and spread set; the `*Mul`
 * functions multiply.
 */
class ModSpec {
    var form: SpellForm = SpellForm.BOLT
    var trail: TrailStyle = TrailStyle.NONE
    var shape: SpellShape = SpellShape.ORB
    var chargeable: Boolean = false
    var chargeStacksTime: Boolean = false

    private val ops = ArrayList<StatOp>()
    private val noHook: (SpellCtx) -> Unit = {}
    private var cast = noHook
    private var move = noHook
    private var hit = noHook
    private var end = noHook
    private var tick = noHook

    fun damage(v: Double) { ops += StatOp { s, k -> s.potency += v * k } }
    fun range(v: Double) { ops += StatOp { s, k -> s.range += v * k } }
    fun duration(v: Double) { ops += StatOp { s, k -> s.duration += v * k } }
    fun knockback(v: Double) { ops += StatOp { s, k -> s.knockback += v * k } }
    /**
     * Moves speed toward v by scale k: speed 1.0, v 3.0 and k 0.5 give 1.0 + 2.0 * 0.5 = 2.0.
     */
    fun speed(v: Double) { ops += StatOp { s, k -> s.speed += (v - s.speed) * k } }
    fun spreadSet(v: Double) { ops += StatOp { s, k -> s.spread += (v - s.spread) * k } }
    /**
     * The step is rounded: cost 2, v 5 and k 0.5 add roundToInt(1.5) = 2, so cost becomes 4.
     */
    fun cost(v: Int) { ops += StatOp { s, k -> s.cost += ((v - s.cost) * k).roundToInt() } }
    fun count(v: Int) { ops += StatOp { s, k -> s.count += ((v - s.count) * k).roundToInt() } }
    /**
     * Scales the factor's effect by k: f 2.0 at k 0.5 multiplies potency by 1.5, and k 0 leaves it
     * unchanged.
     */
    fun damageMul(f: Double) { ops += StatOp { s, k -> s.potency *= 1.0 + (f - 1.0) * k } }
    fun speedMul(f: Double) { ops += StatOp { s, k -> s.speed *= 1.0 + (f - 1.0) * k } }
    fun rangeMul(f: Double) { ops += StatOp { s, k -> s.range *= 1.0 + (f - 1.0) * k } }
    fun widthMul(f: Double) { ops += StatOp { s, k -> s.width *= 1.0 + (f - 1.0) * k } }

    fun onCast(hook: (SpellCtx) -> Unit) { cast = hook }
    fun onMove(hook: (SpellCtx) -> Unit) { move = hook }
    fun onHit(hook: (SpellCtx) -> Unit) { hit = hook }
    fun onEnd(hook: (SpellCtx) -> Unit) { end = hook }
    fun onTick(hook: (SpellCtx) -> Unit) { tick = hook }

    /**
     * toList copies the ops, so calls made on this spec after build do not change the built
     * ThreadMod.
     */
    fun build(path: String) = ThreadMod(path, form, ops.toList(), shape, trail, chargeable, chargeStacksTime,
        cast, move, hit, end, tick)
}

/** Builds the thread mod for donor path [id] from [spec]. */
fun mod(id: String, spec: ModSpec.() -> Unit): ThreadMod = ModSpec().apply(spec).build(id)
