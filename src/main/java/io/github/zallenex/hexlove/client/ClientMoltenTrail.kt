package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.networking.msg.MsgMoltenTrailS2C
import io.github.zallenex.hexlove.spell.cast.MoltenTrail

import net.minecraft.client.Minecraft
import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.Vec3

/**
 * Client-side molten-trail state. Puddles are keyed by id, stamped with the
 * local game tick they were last received at, and expire after
 * [PUDDLE_LIFE_TICKS]. While the local player stands near one of their own
 * puddles their step height is raised to 1.0.
 */
object ClientMoltenTrail {

    const val PUDDLE_LIFE_TICKS = 80L

    /** Per-puddle state; only the birth stamp changes. */
    data class Puddle(
        val id: Int,
        val x: Double,
        val y: Double,
        val z: Double,
        val radius: Float,
        val mine: Boolean,
        /** Local game tick of the last time the server sent this puddle. */
        var bornAtTick: Long,
    )

    /** All currently-visible puddles keyed by id. */
    private val puddles: HashMap<Int, Puddle> = HashMap()

    /** Step height saved before the local player was boosted, or null when
     *  not boosted. */
    private var localOriginalStep: Float? = null

    /** Sticky-step counter (in ticks). While > 0 the local step height stays
     *  at 1.0f even if the player is briefly off every puddle. */
    private var stickyRemaining = 0

    /**
     * Horizontal padding around each puddle when deciding whether the local
     * player is close enough to one of their own puddles to keep the step
     * boost.
     */
    private const val LOCAL_MARGIN = 0.55
    /** Upper Y tolerance for the step boost check. */
    private const val LOCAL_Y_UP = 1.0
    /** Lower Y tolerance for the step boost check. */
    private const val LOCAL_Y_DOWN = 0.5
    /** Ticks the step boost is held after the player leaves their puddles.
     *  6 ticks ≈ 0.3 s of cushion. */
    private const val STICKY_TICKS = 6

    /**
     * Object init runs on first access, so the hook is installed only once something touches
     * ClientMoltenTrail.
     */
    init {
        // Lets MoltenTrail ask whether an entity is the local player standing
        // on one of their own puddles.
        MoltenTrail.clientGelCheck =
            { entity ->
                val mc = Minecraft.getInstance()
                if (entity === mc.player) {
                    val pos = entity.position()
                    isOnOwnPuddle(pos)
                } else false
            }
    }

    fun accept(msg: MsgMoltenTrailS2C) {
        val level = Minecraft.getInstance().level
        val now = level?.gameTime ?: 0L

        // Clear is applied before the adds, so one message can replace the whole set.
        if (msg.clear) puddles.clear()
        for (p in msg.added) {
            val existing = puddles[p.id]
            if (existing != null) {
                // Known puddle: only refresh its lifetime.
                existing.bornAtTick = now
                continue
            }
            puddles[p.id] = Puddle(p.id, p.x, p.y, p.z, p.radius, p.mine, now)
        }
    }

    fun tick() {
        // Without a level, all puddles are dropped and any boost is undone.
        val level = Minecraft.getInstance().level ?: run { puddles.clear(); releaseLocalStep(); return }
        val now = level.gameTime
        if (puddles.isNotEmpty()) {
            // A puddle stamped at 100 lives through tick 180 and is removed at 181.
            puddles.entries.removeAll { now - it.value.bornAtTick > PUDDLE_LIFE_TICKS }
        }
        // Raise our own step height to 1.0f whenever we're near a puddle we
        // own. The original is saved once and restored when the boost is
        // released.
        val player = Minecraft.getInstance().player
        if (player == null) { releaseLocalStep(); return }
        val onPuddle = isCloseToOwnPuddle(player.position())
        if (onPuddle) {
            // Re-arms the grace window. After leaving, the boost holds for 6 more ticks and is
            // released on the 7th.
            stickyRemaining = STICKY_TICKS
            // The original is saved only once, so the boosted 1.0 read on later ticks never
            // overwrites it.
            if (localOriginalStep == null) localOriginalStep = player.maxUpStep()
            // The step is only ever raised, so a step height already at or above 1.0 is left
            // alone.
            if (player.maxUpStep() < 1.0f) {
                player.setMaxUpStep(1.0f)
            }
        } else if (stickyRemaining > 0) {
            // Keep the boost active for the grace window.
            stickyRemaining--
            if (localOriginalStep == null) localOriginalStep = player.maxUpStep()
            if (player.maxUpStep() < 1.0f) player.setMaxUpStep(1.0f)
        } else {
            releaseLocalStep()
        }
    }

    /** Put the original step back (no-op if never boosted) and clear sticky. */
    private fun releaseLocalStep() {
        stickyRemaining = 0
        val player = Minecraft.getInstance().player
        // With no player, the saved value is discarded rather than restored.
        if (player == null) { localOriginalStep = null; return }
        localOriginalStep?.let { saved ->
            if (player.maxUpStep() == 1.0f) {
                player.setMaxUpStep(saved)
            }
            localOriginalStep = null
        }
    }

    /**
     * Whether [pos] is currently considered "on" one of the client's own
     * puddles, using a small horizontal margin and asymmetric Y tolerance.
     */
    fun isOnOwnPuddle(pos: Vec3): Boolean = anyOwnPuddleWithin(pos, 0.30f, yDownAdd = 0.35, yUpAdd = 0.5)

    /** Forgiving variant for the sticky step boost. */
    private fun isCloseToOwnPuddle(pos: Vec3): Boolean = anyOwnPuddleWithin(pos, LOCAL_MARGIN.toFloat(), yDownAdd = LOCAL_Y_DOWN, yUpAdd = LOCAL_Y_UP)

    private fun anyOwnPuddleWithin(pos: Vec3, hMargin: Float, yDownAdd: Double, yUpAdd: Double): Boolean {
        if (puddles.isEmpty()) return false
        val px = pos.x
        val py = pos.y
        val pz = pos.z
        for (p in puddles.values) {
            if (!p.mine) continue
            val ddx = px - p.x
            val ddz = pz - p.z
            val hRad = p.radius + hMargin
            // Compares squared distances, so no square root is needed. A radius of 1.0 with margin
            // 0.55 accepts up to 1.55 blocks horizontally.
            if (ddx * ddx + ddz * ddz > hRad * hRad) continue
            // The vertical window is asymmetric. For isOnOwnPuddle it runs from 0.35 below the
            // puddle's y to 0.5 above.
            if (py < p.y - yDownAdd) continue
            if (py > p.y + yUpAdd) continue
            return true
        }
        return false
    }

    /** True only when [entity] is the local player and is on one of their
     *  own puddles. */
    fun isLocalOnGel(entity: Entity): Boolean {
        val mc = Minecraft.getInstance()
        if (entity !== mc.player) return false
        return isOnOwnPuddle(entity.position())
    }

    /** Live view of the current puddles for the renderer. */
    fun snapshot(): Collection<Puddle> = puddles.values

    fun hasAny(): Boolean = puddles.isNotEmpty()

    fun clear() {
        puddles.clear()
        releaseLocalStep()
    }
}
