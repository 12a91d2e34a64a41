/*
 * Seven abort reasons, with NONE first so its ordinal is zero.
 */
package io.github.zallenex.hexlove.soul

enum class AbortReason {
    NONE,
    OUT_OF_FUEL,
    TETHER_LOST,
    MOB_HURT,
    MOB_DIED,
    THREAD_EVAPORATED,
    THREAD_SHATTERED,
}
