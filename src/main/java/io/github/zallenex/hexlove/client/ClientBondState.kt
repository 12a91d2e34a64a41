/*
 * Keeps the client's copy of its player's bond state as mutable fields on one object: incoming
 * sync messages overwrite them, and readers such as LoveHeartbeat poll them every tick rather than
 * being told of changes.
 */
package io.github.zallenex.hexlove.client

import java.util.UUID
import net.minecraft.world.phys.Vec3

/**
 * The client's mirror of its player's bonds, fed by MsgSyncBondsS2C, MsgSyncBondTargetS2C and
 * MsgPheromoneTouchS2C; the HUD and the camera turn read it.
 */
object ClientBondState {
    var loveTarget: UUID? = null
    var loveExpiresAt: Long = 0L
    var lovePermanent: Boolean = false
    var jealousyTarget: UUID? = null
    /** Null when the server did not say how near the rival is. */
    var jealousyDistance: Double? = null
    var heartbroken: Boolean = false
    var married: Boolean = false
    var sirenCaller: UUID? = null
    var sirenPosition: Vec3? = null
    /** Where the love target is; null when the server cannot place it. */
    var targetPosition: Vec3? = null
    var pheromonePulseTicks: Int = 0

    /**
     * The three has* flags come from the target fields alone, so clearing loveTarget ends love for
     * every reader even while loveExpiresAt or lovePermanent still hold old values.
     */
    val hasLove: Boolean get() = loveTarget != null
    val hasJealousy: Boolean get() = jealousyTarget != null
    val hasSiren: Boolean get() = sirenCaller != null

    /**
     * Puts each field back to its declared starting value; afterwards hasLove, hasJealousy and
     * hasSiren are all false.
     */
    fun reset() {
        loveTarget = null
        loveExpiresAt = 0L
        lovePermanent = false
        jealousyTarget = null
        jealousyDistance = null
        heartbroken = false
        married = false
        sirenCaller = null
        sirenPosition = null
        targetPosition = null
        pheromonePulseTicks = 0
    }
}
