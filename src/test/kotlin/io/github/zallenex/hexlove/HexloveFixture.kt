package io.github.zallenex.hexlove

/** Runs the mod's common init once per test JVM, as the loader does once per game. */
object HexloveFixture {
    private val started by lazy { Hexlove.init(); Hexlove.initPostRegistry() }

    fun start() = started
}
