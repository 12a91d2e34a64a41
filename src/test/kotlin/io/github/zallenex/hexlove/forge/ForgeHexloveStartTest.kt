/*
 * Launches the mod's start in fresh JVMs and checks what each one prints or writes, and makes one
 * in-process check of message registration. start builds a child java process from this JVM's own
 * -javaagent argument and classpath, plus a datagen system property. It reads the merged output,
 * fails on a nonzero exit and returns that output, and count then pulls registry sizes out of it.
 * The companion main is a second entry point the child can run in place of the host, so a config
 * file written into the child's working folder is read by a real start.
 */
package io.github.zallenex.hexlove.forge

import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.item.LoveFlare
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.networking.msg.HexloveMessageCompanion
import io.github.zallenex.hexlove.networking.HexloveNetworking
import io.github.zallenex.hexlove.networking.register
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.management.ManagementFactory
import java.nio.file.Files
import java.nio.file.Path

/** The start, as the README runs it: the stand-in host's main in a JVM of its own, with the mixin agent. */
class ForgeHexloveStartTest {
    /**
     * dir becomes the child's working directory, and null keeps this JVM's. redirectErrorStream
     * merges stderr into the returned text, so errors from the child show up in the assertion
     * message.
     */
    private fun start(vararg args: String, datagen: Boolean = false, main: String = "standin.host.Host", dir: Path? = null): String {
        // first throws NoSuchElementException when this JVM was launched without any agent, so
        // these tests need the agent on the test JVM itself.
        val agent = ManagementFactory.getRuntimeMXBean().inputArguments.first { it.startsWith("-javaagent:") }
        val process = ProcessBuilder(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(), agent, "-Dhexlove.forge-datagen=$datagen",
            "-cp", System.getProperty("java.class.path"), main, *args,
        ).directory(dir?.toFile()).redirectErrorStream(true).start()
        // The output is read to the end before waitFor, because waiting first could stall a child
        // that fills its pipe buffer.
        val out = process.inputStream.bufferedReader().readText()
        // Exit code 0 is required, and the whole output becomes the failure message.
        assertEquals(0, process.waitFor(), out)
        return out
    }

    /**
     * Finds the first "name: N" in the output, so "item: 12" gives 12. The !! fails the test when
     * the line is missing.
     */
    private fun count(out: String, name: String) = Regex("$name: (\\d+)").find(out)!!.groupValues[1].toInt()

    @Test fun theClientStartRegistersTheClientAndTheDedicatedStartDoesNot() {
        val client = start()
        assertTrue(count(client, "item") > 0)
        // Each registered menu needs a screen on the client and each particle type needs a
        // provider, so each pair of counts must match.
        assertEquals(count(client, "menu"), Regex("(\\d+) menu screens").find(client)!!.groupValues[1].toInt())
        assertEquals(count(client, "particle_type"), Regex("(\\d+) particle providers").find(client)!!.groupValues[1].toInt())
        val dedicated = start("--dedicated")
        assertEquals(count(client, "item"), count(dedicated, "item"))
        // The dedicated start keeps the same items but registers none of the client-side pieces.
        assertTrue(dedicated.contains("client: 0 menu screens, 0 entity renderers, 0 particle providers, 0 gui overlays"), dedicated)
    }

    @Test fun theDataStartWritesTheActionTagsOnlyWhenAsked(@TempDir dir: Path) {
        val tags = "data/hexcasting/tags/action/per_world_pattern.json"
        // Without datagen = true, the data start must not produce the tag file.
        start("--data", dir.resolve("off").toString())
        assertFalse(Files.exists(dir.resolve("off").resolve(tags)))
        start("--data", dir.resolve("on").toString(), datagen = true)
        assertTrue(Files.exists(dir.resolve("on").resolve(tags)))
    }

    /** A server file written before the start is what the server uses (a flare refuses) and what the joining client is sent. */
    @Test fun theStartReadsTheServerFile(@TempDir dir: Path) {
        // The file goes under config in the temp folder, which start then uses as the child's
        // working directory.
        Files.writeString(Files.createDirectories(dir.resolve("config")).resolve("hexlove-server.json"), """{"toggles": {"allowLoveFlares": false}}""")
        val out = start(main = ForgeHexloveStartTest::class.java.name, dir = dir)
        assertTrue(out.contains("flare FAIL, client copy allows flares: false"), out)
    }

    companion object {
        /** [theStartReadsTheServerFile]'s own JVM: the fixture's start in the file's folder, then the joined player uses a flare. */
        @JvmStatic fun main(args: Array<String>) {
            // The held item is the VOW flare, which the allowLoveFlares toggle in the written file
            // forbids.
            val world = ContentWorld { ItemStack(HexloveItems.LOVE_FLARES.getValue(LoveFlare.VOW).value) }
            // Prints the use result and the client-side config copy in exactly the shape the test
            // searches for.
            println("flare ${world.use().result}, client copy allows flares: ${HexloveServerConfig.config.toggles.allowLoveFlares}")
        }
    }

    /** The fixture's start ran Hexlove.init once: each message is in the channel, so a second run is refused as a duplicate. */
    @Test fun theStartRegisteredEveryMessageOnce() {
        HexloveFixture.start()
        // mapNotNull keeps only subclasses that are objects. Each one is registered a second time
        // and must throw IllegalArgumentException.
        for (message in HexloveMessageCompanion::class.sealedSubclasses.mapNotNull { it.objectInstance })
            assertThrows(IllegalArgumentException::class.java) { message.register(HexloveNetworking.CHANNEL) }
    }
}
