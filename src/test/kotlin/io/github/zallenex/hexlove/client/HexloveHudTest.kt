package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.config.HexloveClientConfig
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HexloveHudTest {
    @Test
    fun `the love vignette shows past the pull distance from synced bond state, and not with the client option off`() {
        // Renders HexloveHud into a recording GuiGraphics and counts filled bands in the love
        // colour. A random love target and the positions are set directly on ClientBondState after
        // the fixture's client connects.
        val host = HexloveFixture.start().startServer().connectClient()
        val mc = Minecraft.getInstance()
        ClientBondState.loveTarget = UUID.randomUUID()
        // The HUD's love colour, whatever the band's alpha.
        val loveBands = { GuiGraphics(mc).also { HexloveHud.render(it) }.fills.count { it.color and 0xFFFFFF == 0xFF5FA8 } }
        try {
            ClientBondState.targetPosition = Vec3(8.0, 0.0, 0.0)
            // At 8 blocks no band is drawn and at 40 some are. With loveOverlay off, the same
            // 40-block state draws none. The option and the client connection are restored in
            // finally.
            assertEquals(0, loveBands())
            ClientBondState.targetPosition = Vec3(40.0, 0.0, 0.0)
            val shown = loveBands()
            HexloveClientConfig.config.loveOverlay = false
            assertEquals(listOf(true, 0), listOf(shown > 0, loveBands()))
        } finally {
            HexloveClientConfig.config.loveOverlay = true
            host.disconnectClient()
        }
    }
}
