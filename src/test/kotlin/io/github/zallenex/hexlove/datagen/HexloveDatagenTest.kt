/*
 * Runs the mod's Forge data generation into a temporary folder and reads back the per-world
 * pattern action tag it writes. The tag is checked against the three expected actions, against the
 * resource the test class loader sees, and against the Fabric data generation's output. The
 * hexlove.forge-datagen system property is set only while ForgeHexloveDatagen.init runs and is
 * cleared in a finally, so it cannot leak into other tests.
 */
package io.github.zallenex.hexlove.datagen

import at.petrak.hexcasting.common.lib.HexRegistries
import com.google.gson.JsonParser
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.fabric.datagen.FabricHexloveDatagen
import io.github.zallenex.hexlove.forge.datagen.ForgeHexloveDatagen
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator
import net.minecraft.core.HolderLookup
import net.minecraft.data.DataGenerator
import net.minecraft.resources.ResourceLocation
import net.minecraftforge.common.data.ExistingFileHelper
import net.minecraftforge.data.event.GatherDataEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.stream.Stream

class HexloveDatagenTest {
    @Test
    fun `the forge data run writes hexlove's per-world pattern action tag, as the fabric one does, and the built mod holds it`(@TempDir out: Path) {
        HexloveFixture.start()
        val file = "data/hexcasting/tags/action/per_world_pattern.json"
        val efh = ExistingFileHelper()
        val generator = DataGenerator(out)
        // A completed lookup over the hexcasting actions registry, shared by the Forge and Fabric
        // runs.
        val lookup = CompletableFuture.completedFuture(HolderLookup.Provider.create(Stream.of(HexRegistries.actions.asLookup())))
        System.setProperty("hexlove.forge-datagen", "true")
        try {
            ForgeHexloveDatagen.init(GatherDataEvent(generator, efh, lookup, true))
        } finally {
            System.clearProperty("hexlove.forge-datagen")
        }
        // Files are written only when the generator runs, after init has added its providers.
        generator.run()

        val tag = JsonParser.parseString(Files.readString(out.resolve(file))).asJsonObject
        // The values array must list the three actions in exactly this order.
        assertEquals(listOf("hexlove:sirens_song", "hexlove:phantom_ideal", "hexlove:matchmakers_purification"), tag.getAsJsonArray("values").map { it.asString })
        // The tag is also known as an existing file to the helper handed to the event.
        assertTrue(efh.exists(ResourceLocation("hexcasting", "per_world_pattern"), ".json", "tags/action"))
        // The generated resources folder the build adds holds what the run writes.
        assertEquals(Files.readString(out.resolve(file)), javaClass.classLoader.getResource(file)!!.readText())

        // Fabric's output goes into its own subfolder, so the two runs' files can be compared as
        // text.
        val fabric = FabricDataGenerator(out.resolve("fabric"), lookup).also(FabricHexloveDatagen::onInitializeDataGenerator)
        fabric.run()
        assertEquals(Files.readString(out.resolve(file)), Files.readString(out.resolve("fabric").resolve(file)))
    }
}
