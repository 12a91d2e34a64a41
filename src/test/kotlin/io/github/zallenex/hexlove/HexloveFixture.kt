/*
 * Shares one lazily loaded client-mode host across every test in the JVM.
 */
package io.github.zallenex.hexlove

import standin.host.Host

/** Starts the mod once per test JVM as the program does: the stand-in host loads ForgeHexlove in client mode. */
object HexloveFixture {
    val host: Host by lazy { Host().load(Host.Mode.CLIENT, null) }

    fun start() = host
}
