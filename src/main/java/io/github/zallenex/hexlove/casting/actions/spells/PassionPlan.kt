/*
 * Two-valued choice between seeking a mate and refusing.
 */
package io.github.zallenex.hexlove.casting.actions.spells

enum class PassionPlan {
    SEEK_MATE,
    REFUSE,
}
