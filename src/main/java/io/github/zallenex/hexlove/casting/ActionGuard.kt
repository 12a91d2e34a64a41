/*
 * Wraps the two phases of an action: guard covers the argument checks, where an unexpected
 * exception becomes a failed mishap, and guardCast covers the world change, where a failure is
 * only logged.
 */
package io.github.zallenex.hexlove.casting

import at.petrak.hexcasting.api.casting.mishaps.Mishap

/**
 * Keeps a bug in an action from escaping into the casting.
 */
object ActionGuard {
    private val log = System.getLogger("hexlove")

    /**
     * Runs the checks of action [name]. Mishaps pass through; any other failure is logged and
     * becomes a mishap, so the cast fails before any media is charged.
     */
    fun <T> guard(name: String, block: () -> T): T =
        try {
            block()
        } catch (mishap: Mishap) {
            // Mishaps are rethrown unchanged so the casting shows their own message.
            throw mishap
        } catch (e: Exception) {
            // Only Exception is caught here; an Error still propagates.
            log.log(System.Logger.Level.ERROR, "Hexlove action $name failed", e)
            throw HexloveMishaps.failed(name)
        }

    /**
     * Runs the world change of action [name]. The media is already paid, so a failure is only logged.
     */
    fun guardCast(name: String, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            log.log(System.Logger.Level.ERROR, "Hexlove spell $name failed while casting", e)
        }
    }
}
