package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.fx.LoveFlareFx
import io.github.zallenex.hexlove.item.LoveFlare
import net.minecraft.client.model.geom.ModelPart
import kotlin.math.sin

/**
 * Arm poses per flare, driven by use progress p in 0..1 over the first 40 ticks of use.
 * Each flare spends that progress on its own motion.
 */
object FlarePoses {

    /**
     * Smoothstep over the window from..to: 0 before it, 1 after it, eased in between. Callers
     * always pass from < to. For example, p = 0.15 in 0..0.3 gives t = 0.5 and a result of 0.5,
     * while p = 0.075 gives t = 0.25 and a result of 0.15625.
     */
    private fun stage(p: Float, from: Float, to: Float): Float =
        ((p - from) / (to - from)).coerceIn(0f, 1f).let { it * it * (3f - 2f * it) }

    /**
     * Unclamped, so t = 0 returns a and t = 1 returns b. Every t passed here comes from stage and
     * so stays in 0..1.
     */
    private fun lerp(a: Float, b: Float, t: Float): Float = a + (b - a) * t

    /**
     * side mirrors the pose for the arm layout. The off arm takes -side on its second and third
     * fields, so both arms move as mirror images.
     */
    fun thirdPerson(flare: LoveFlare, ticks: Float, main: ModelPart, off: ModelPart, side: Float) {
        // Forty ticks map to 0..1, so 20 ticks gives 0.5. Past 40 ticks the pose holds its end
        // state, but the sin terms keep running on raw ticks.
        val p = (ticks / 40).coerceIn(0f, 1f)
        when (flare) {
            // Both arms raised to hide, trembling, then opened outward at the end.
            LoveFlare.BLUSH -> {
                val hide = stage(p, 0f, 0.30f)
                val open = stage(p, 0.72f, 1f)
                val tremble = sin(ticks * 0.9f) * 0.05f
                // The tremble is added here and subtracted on the off arm, so the two arms shake
                // in opposite phase. At the end this field sits at -2.5 + 1.4 = -1.1.
                main.f_104203_ = lerp(-0.2f, -2.5f, hide) + open * 1.4f + tremble
                main.f_104204_ = side * lerp(0.1f, 0.45f, hide)
                main.f_104205_ = side * (lerp(0.55f, 0.3f, hide) + open * 0.85f)
                off.f_104203_ = lerp(-0.2f, -2.5f, hide) + open * 1.4f - tremble
                off.f_104204_ = -side * lerp(0.1f, 0.45f, hide)
                off.f_104205_ = -side * (lerp(0.55f, 0.3f, hide) + open * 0.85f)
            }
            // Arms folded in, then raised and opened outward as it blooms.
            LoveFlare.HEARTBLOOM -> {
                val fold = stage(p, 0f, 0.38f)
                val bloom = stage(p, 0.38f, 1f)
                main.f_104203_ = lerp(0f, -1.35f, fold) - bloom * 1.5f
                main.f_104204_ = side * (lerp(0f, -0.9f, fold) + bloom * 0.9f)
                main.f_104205_ = side * (lerp(0.1f, 0.15f, fold) + bloom * 0.8f)
                off.f_104203_ = lerp(0f, -1.35f, fold) - bloom * 1.5f
                off.f_104204_ = -side * (lerp(0f, -0.9f, fold) + bloom * 0.9f)
                off.f_104205_ = -side * (lerp(0.1f, 0.15f, fold) + bloom * 0.8f)
            }
            // Cupped in, then pushed forward with a tremble that grows during the push.
            LoveFlare.HEARTCORE -> {
                val cup = stage(p, 0f, 0.45f)
                val push = stage(p, 0.45f, 1f)
                // The amplitude grows from 0.02 to 0.07 as the push completes.
                val strain = sin(ticks * 0.9f) * (0.02f + push * 0.05f)
                main.f_104203_ = lerp(0f, -1.5f, cup) - push * 0.45f + strain
                // At full push this field shrinks to 28% of its cupped value.
                main.f_104204_ = side * lerp(0f, 0.55f, cup) * (1f - push * 0.72f)
                main.f_104205_ = side * (lerp(0.05f, 0.1f, cup) + push * 0.52f)
                off.f_104203_ = lerp(0f, -1.5f, cup) - push * 0.45f - strain
                off.f_104204_ = -side * lerp(0f, 0.55f, cup) * (1f - push * 0.72f)
                off.f_104205_ = -side * (lerp(0.05f, 0.1f, cup) + push * 0.52f)
            }
            // Winds up, then whips overhead like handling a rocket, and settles there.
            LoveFlare.FIREWORKS -> {
                val wind = stage(p, 0f, 0.45f)
                // The whip spans only p 0.45..0.62, about 18 to 24.8 ticks, so it is the fastest
                // step here. This field ends at 0.85 - 3.8 = -2.95.
                val whip = stage(p, 0.45f, 0.62f)
                val held = stage(p, 0.62f, 1f)
                // The sway is scaled by held, so it only appears once the whip has settled.
                main.f_104203_ = lerp(0f, 0.85f, wind) - whip * 3.8f + sin(ticks * 1.1f) * held * 0.09f
                main.f_104204_ = side * 0.12f
                main.f_104205_ = side * (0.2f - whip * 0.12f)
                // The other arm sweeps across, like a shield.
                val shield = stage(p, 0.42f, 0.66f)
                off.f_104203_ = lerp(0f, -2.05f, shield)
                off.f_104204_ = -side * lerp(0f, 0.85f, shield)
                off.f_104205_ = -side * lerp(0.05f, 0.5f, shield)
            }
            // The main arm traces the heart shape.
            LoveFlare.VOW -> {
                val h = LoveFlareFx.heartPoint(p.toDouble())
                main.f_104203_ = -1.3f - h.f_82480_.toFloat() * 0.62f
                main.f_104204_ = side * h.f_82479_.toFloat() * 0.85f
                main.f_104205_ = side * 0.25f
                // The off hand opens to hold steady, then drops at the end.
                val steady = stage(p, 0f, 0.22f)
                val release = stage(p, 0.75f, 1f)
                off.f_104203_ = lerp(0f, -1.05f, steady) - release * 0.55f + sin(ticks * 0.35f) * 0.05f
                off.f_104204_ = -side * lerp(0f, 0.62f, steady) * (1f - release * 0.7f)
                off.f_104205_ = -side * (lerp(0.12f, 0.95f, steady) - release * 0.5f)
            }
            // Drawn in close, flung wide, then raised, with a gentle sway.
            LoveFlare.ARIA -> {
                val draw = stage(p, 0f, 0.28f)
                val wide = stage(p, 0.28f, 0.66f)
                val lift = stage(p, 0.66f, 1f)
                val sway = sin(ticks * 0.55f) * 0.1f
                val x = lerp(0f, -1.45f, draw) + wide * 0.3f - lift * 1.3f + sway
                // Multiplying by (1 - wide) brings this field back to 0 by p = 0.66.
                val y = lerp(0f, 0.95f, draw) * (1f - wide)
                val z = lerp(0.05f, 0.15f, draw) + wide * 1.2f - lift * 0.5f
                main.f_104203_ = x; main.f_104204_ = side * y; main.f_104205_ = side * z
                off.f_104203_ = x; off.f_104204_ = -side * y; off.f_104205_ = -side * z
            }
            // Clenched tight, then forced out: trembling under the pressure, then flung up and back.
            LoveFlare.EMBER -> {
                val clench = stage(p, 0f, 0.3f)
                val strain = stage(p, 0.3f, 0.8f)
                // Between p 0.8 and 0.84 strain is done and drive has not begun, which gives a
                // brief hold before the drive.
                val drive = stage(p, 0.84f, 1f)
                // The (1 - drive) factor fades the tremble out as the arms are flung.
                val tremble = sin(ticks * 0.45f) * (0.03f + strain * 0.14f) * (1f - drive)
                main.f_104203_ = lerp(0f, -0.95f, clench) + strain * 0.55f + drive * 0.85f + tremble
                main.f_104204_ = side * (lerp(0f, 0.55f, clench) - strain * 0.5f)
                main.f_104205_ = side * (lerp(0.1f, 0.6f, clench) + strain * 0.35f - drive * 0.55f)
                off.f_104203_ = lerp(0f, -0.95f, clench) + strain * 0.55f + drive * 0.85f - tremble
                off.f_104204_ = -side * (lerp(0f, 0.55f, clench) - strain * 0.5f)
                off.f_104205_ = -side * (lerp(0.1f, 0.6f, clench) + strain * 0.35f - drive * 0.55f)
            }
            // Both arms open wide and come in, hugging something to the chest.
            LoveFlare.EMBRACE -> {
                val reach = stage(p, 0f, 0.35f)
                val circle = stage(p, 0.35f, 0.75f)
                val close = stage(p, 0.75f, 1f)
                main.f_104203_ = lerp(0f, -1.55f, reach) - circle * 0.3f + close * 0.05f
                main.f_104204_ = side * (lerp(0.15f, 0.55f, reach) + circle * 0.4f - close * 0.3f)
                main.f_104205_ = side * (lerp(0.1f, 0.6f, reach) + circle * 0.55f + close * 0.2f)
                off.f_104203_ = lerp(0f, -1.55f, reach) - circle * 0.3f + close * 0.05f
                off.f_104204_ = -side * (lerp(0.15f, 0.55f, reach) + circle * 0.4f - close * 0.3f)
                off.f_104205_ = -side * (lerp(0.1f, 0.6f, reach) + circle * 0.55f + close * 0.2f)
            }
            // Main arm held out; the off arm rises, then falls.
            LoveFlare.REQUIEM -> {
                val hold = stage(p, 0f, 0.25f)
                main.f_104203_ = lerp(0f, -1.05f, hold)
                main.f_104204_ = side * lerp(0f, 0.8f, hold)
                main.f_104205_ = side * lerp(0.1f, 0.95f, hold)
                val raise = stage(p, 0f, 0.2f)
                val fall = stage(p, 0.2f, 0.8f)
                // The fall over-cancels the raise, so this field ends at -2.2 + 2.28 = 0.08.
                off.f_104203_ = lerp(0f, -2.2f, raise) + fall * 2.28f
                off.f_104204_ = 0f
                // This field reaches 0 once fall completes at p = 0.8, which is 32 ticks.
                off.f_104205_ = -side * (0.05f + raise * 0.35f) * (1f - fall)
            }
        }
    }

    /** The whole hand (item included) as a 6-DOF delta: translation, then rotation in degrees. */
    data class Hand(val tx: Float, val ty: Float, val tz: Float, val rx: Float, val ry: Float, val rz: Float)

    fun firstPerson(flare: LoveFlare, ticks: Float, poseStack: PoseStack, side: Float, main: Boolean) {
        val hand = firstPersonHand(flare, ticks, side, main)
        /**
         * Translation comes first, then the rx, ry and rz rotations in that order. Rotations don't
         * commute, so reordering these calls changes the final orientation.
         */
        poseStack.m_252880_(hand.tx, hand.ty, hand.tz)
        poseStack.m_252781_(Axis.f_252529_.m_252977_(hand.rx))
        poseStack.m_252781_(Axis.f_252436_.m_252977_(hand.ry))
        poseStack.m_252781_(Axis.f_252403_.m_252977_(hand.rz))
    }

    /** The hand's 6-DOF motion for this flare; [main] selects the main hand's motion over the other's. */
    fun firstPersonHand(flare: LoveFlare, ticks: Float, side: Float, main: Boolean): Hand {
        val p = (ticks / 40).coerceIn(0f, 1f)
        // Resting pose, kept for whatever a flare doesn't set.
        var tx = side * 0.3f; var ty = -0.3f; var tz = -0.24f
        var rx = -10f; var ry = 0f; var rz = side * 14f
        // ry stays 0 unless a branch sets it; only the VOW main hand and EMBRACE do. main only
        // matters for FIREWORKS, VOW and REQUIEM, and every other flare gives both hands the same
        // motion.
        when (flare) {
            // Raised to hide, then opened outward at the end.
            LoveFlare.BLUSH -> {
                val hide = stage(p, 0f, 0.3f)
                val open = stage(p, 0.72f, 1f)
                tx = side * (0.34f - hide * 0.25f + open * 0.22f)
                ty = -0.22f + hide * 0.3f - open * 0.1f
                tz = -0.32f + hide * 0.2f
                rx = -6f - hide * 22f
                rz = side * (10f + hide * 40f - open * 24f)
            }
            // Pulled in tight, then out and up to full extension, petals open.
            LoveFlare.HEARTBLOOM -> {
                val fold = stage(p, 0f, 0.38f)
                val bloom = stage(p, 0.38f, 1f)
                tx = side * (0.06f + bloom * 0.44f)
                ty = -0.44f + fold * 0.16f + bloom * 0.5f
                tz = -0.18f
                rx = -8f - bloom * 46f
                rz = side * (4f + bloom * 30f)
            }
            // Cupped up close, then pushed forward and up like offering something -- with a fine
            // trembling through the push.
            LoveFlare.HEARTCORE -> {
                val cup = stage(p, 0f, 0.45f)
                val push = stage(p, 0.45f, 1f)
                val strain = sin(ticks * 0.9f) * (0.004f + push * 0.01f)
                tx = side * (0.1f + push * 0.28f)
                ty = -0.08f + push * 0.12f + strain
                tz = -0.4f - cup * 0.1f - push * 0.18f
                rx = -18f - push * 12f
                rz = side * (8f + push * 10f)
            }
            // The main hand winds up and whips the rocket through an arc; the other hand sweeps
            // across like a shield.
            LoveFlare.FIREWORKS -> {
                val wind = stage(p, 0f, 0.45f)
                val whip = stage(p, 0.45f, 0.62f)
                if (main) {
                    tx = side * 0.26f
                    ty = -0.34f - wind * 0.12f + whip * 1.05f
                    tz = -0.12f
                    // At the end of the whip rx = 22 + 14 - 110 = -74 and ty = -0.34 - 0.12 + 1.05
                    // = 0.59. wind stays at 1, so its offset remains after the whip.
                    rx = 22f + wind * 14f - whip * 110f
                    rz = side * 8f
                } else {
                    val shield = stage(p, 0.42f, 0.66f)
                    tx = side * (0.30f - shield * 0.34f)
                    ty = -0.28f + shield * 0.22f
                    tz = -0.30f - shield * 0.06f
                    rx = -8f - shield * 26f
                    rz = side * (12f + shield * 42f)
                }
            }
            // The main hand traces the heart; the other is held low with a slight sway.
            LoveFlare.VOW -> {
                if (main) {
                    val h = LoveFlareFx.heartPoint(p.toDouble())
                    tx = side * (0.12f + h.f_82479_.toFloat() * 0.30f)
                    ty = -0.12f + h.f_82480_.toFloat() * 0.24f
                    tz = -0.34f
                    rx = -14f - h.f_82480_.toFloat() * 16f
                    ry = side * h.f_82479_.toFloat() * 18f
                    rz = side * 12f
                } else {
                    tx = side * 0.34f; ty = -0.38f + sin(ticks * 0.35f) * 0.012f; tz = -0.2f
                    rx = 6f; rz = side * 24f
                }
            }
            // Drawn in, flung wide, then lifted, with a swaying roll.
            LoveFlare.ARIA -> {
                val draw = stage(p, 0f, 0.28f)
                val wide = stage(p, 0.28f, 0.66f)
                val lift = stage(p, 0.66f, 1f)
                tx = side * (0.3f - draw * 0.24f + wide * 0.46f)
                ty = -0.26f - draw * 0.06f + lift * 0.44f
                tz = -0.26f - wide * 0.1f
                rx = -10f - lift * 34f
                rz = side * (8f + wide * 22f + sin(ticks * 0.55f) * 6f)
            }
            // Fisted in close, straining, then driven hard forward at the end.
            LoveFlare.EMBER -> {
                val clench = stage(p, 0f, 0.3f)
                val strain = stage(p, 0.3f, 0.8f)
                val drive = stage(p, 0.84f, 1f)
                val tremble = sin(ticks * 0.45f) * (0.006f + strain * 0.018f) * (1f - drive)
                tx = side * (0.30f - clench * 0.14f + strain * 0.26f) + tremble
                ty = -0.30f + clench * 0.18f - strain * 0.14f - drive * 0.30f + tremble
                tz = -0.2f - clench * 0.1f
                rx = 6f - clench * 26f + strain * 18f + drive * 46f
                rz = side * (14f + clench * 26f + strain * 14f - drive * 30f)
            }
            // Held out wide, then drawn in across the front as if to enfold something -- the closing
            // sweep of an embrace.
            LoveFlare.EMBRACE -> {
                val reach = stage(p, 0f, 0.35f)
                val circle = stage(p, 0.35f, 0.75f)
                val close = stage(p, 0.75f, 1f)
                // At the end tx = side * (0.36 + 0.18 + 0.16 - 0.44) = side * 0.26.
                tx = side * (0.36f + reach * 0.18f + circle * 0.16f - close * 0.44f)
                ty = -0.26f + reach * 0.08f - circle * 0.06f - close * 0.10f
                tz = -0.18f - reach * 0.1f - close * 0.14f
                rx = -8f - reach * 22f + circle * 8f + close * 22f
                // These terms cancel at the end, 26 + 10 - 36 = 0, so the hand finishes with no ry
                // turn.
                ry = side * (reach * 26f + circle * 10f - close * 36f)
                rz = side * (16f + reach * 24f + circle * 18f - close * 40f)
            }
            // The main hand is held out still; the other rises briefly, then falls away.
            LoveFlare.REQUIEM -> {
                val hold = stage(p, 0f, 0.25f)
                if (main) {
                    tx = side * (0.3f - hold * 0.06f)
                    ty = -0.24f + hold * 0.08f
                    tz = -0.28f
                    rx = -6f - hold * 10f
                    rz = side * (12f + hold * 22f)
                } else {
                    val raise = stage(p, 0f, 0.2f)
                    val fall = stage(p, 0.2f, 0.8f)
                    tx = side * 0.32f
                    ty = -0.14f - raise * 0.1f - fall * 0.78f
                    tz = -0.26f
                    // The off hand ends at rx = -52 + 74 = 22 and ty = -0.14 - 0.1 - 0.78 = -1.02,
                    // and its rz goes to 0 as fall completes.
                    rx = -52f + fall * 74f
                    rz = side * (14f + raise * 10f) * (1f - fall)
                }
            }
        }
        return Hand(tx, ty, tz, rx, ry, rz)
    }
}
