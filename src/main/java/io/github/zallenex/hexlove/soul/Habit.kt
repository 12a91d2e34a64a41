/*
 * Lists seven habit kinds as bare enum constants with no data or behavior of their own.
 */
package io.github.zallenex.hexlove.soul

enum class Habit {
    TUFTS,

    REACHING_ARMS,

    RINGS,

    WEB,

    RARE_GIANT,

    DARKNESS,

    LURCH,
}
