package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.systems.RenderSystem

import dev.architectury.event.events.client.ClientPlayerEvent
import dev.architectury.event.events.client.ClientTickEvent

import io.github.zallenex.hexlove.client.spell.MerchantDiscountHud
import io.github.zallenex.hexlove.client.spell.SpellAudio
import io.github.zallenex.hexlove.config.HexloveClientConfig
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.nature.ChimeraNatures
import io.github.zallenex.hexlove.registry.HexloveEffects
import io.github.zallenex.hexlove.spell.cast.CamelHump

import kotlin.jvm.JvmStatic
import kotlin.math.min
import kotlin.math.roundToInt

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.GameRenderer
import net.minecraft.resources.ResourceLocation
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn

/**
 * The Hexlove HUD layer: bond, temper and effect overlays plus the spell HUD pieces.
 *
 * Also owns the client-side per-tick drivers: the love/siren camera turn, the spell
 * audio tick and the trail and Hollow state upkeep.
 */
@OnlyIn(Dist.CLIENT)
object HexloveHud {
    // RGB without the alpha byte — alpha is injected per-frame.
    private const val LOVE_RGB = 0xFF5FA8
    private const val JEALOUSY_RGB = 0xE00A1C
    private const val HEARTBREAK_RGB = 0x40384A
    private const val PHEROMONE_RGB = 0xFFE6F6
    /**
     * Divisor for the pulse fade, so a pulse counted down from 40 ticks fades from full to zero.
     */
    private const val PHEROMONE_PULSE_TICKS = 40
    // Temper colours: one soft wash + vignette each.
    private const val SERENE_RGB = 0x6AB84A
    private const val FEROCIOUS_RGB = 0x9A0F14
    private val CATARACT_TEXTURE = ResourceLocation("hexlove", "textures/gui/humiliation_cataract.png")
    private val SNOT_TEXTURE = ResourceLocation("hexlove", "textures/gui/snot_overlay.png")
    // Washed/vignetted while snotted.
    private const val SNOT_RGB = 0x6FB53E
    /**
     * Band count for vignette(): each band's offset is a whole multiple of maxBorder / STEPS.
     */
    private const val STEPS = 20 // more steps = smoother gradient
    // How often, in player ticks, stale Hollow state is swept.
    private const val HOLLOW_SWEEP_INTERVAL = 200

    fun init() {
        ClientTickEvent.CLIENT_POST.register { client ->
            // Fade the pheromone pulse back down.
            if (ClientBondState.pheromonePulseTicks > 0) ClientBondState.pheromonePulseTicks--
            LoveHeartbeat.tick(client)
            SpellAudio.advance()
            // CamelHump only ticks while a player exists; the other drivers run even with none.
            client.player?.let { CamelHump.tick(it) }
            turnHead(client)
            ClientPlagueTrails.tick()
            ClientMoltenTrail.tick()

            // Periodically drop Hollow state whose entities are gone.
            if (client.level != null && client.player != null
                && client.player!!.tickCount % HOLLOW_SWEEP_INTERVAL == 0
            ) {
                ClientHollowState.sweepStale()
            }
        }
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register {
            // Leaving the world: stop the heartbeat and reset all client-side state.
            LoveHeartbeat.stop()
            ClientBondState.reset()
            ClientHollowState.clearAll()
            ClientSpellMarks.clearAll()
            ClientMoltenTrail.clear()
        }
    }

    /**
     * While a siren locks the view, turns the player's yaw and pitch halfway toward it.
     * Otherwise, with the smooth camera nudge enabled, slowly turns the yaw toward the love
     * target once the player is beyond the pull distance. Skipped during Heartbreak.
     */
    private fun turnHead(client: Minecraft) {
        val player = client.player ?: return
        if (ClientBondState.heartbroken) return
        val sirenCfg = HexloveServerConfig.config.siren
        val sirenPos = ClientBondState.sirenPosition
        if (ClientBondState.hasSiren && sirenPos != null && sirenCfg.lockPlayerView) {
            val eye = player.eyePosition
            val wantYaw = OverlayMath.yawTowards(eye, sirenPos)
            // Factor 0.5 is the siren's strong pull; the love nudge below uses 0.03.
            player.yRot += OverlayMath.cameraNudge(player.yRot, wantYaw, 0.5f)
            // Closes half the remaining pitch gap each tick: pitch 0 toward 20 gives 10, then 15,
            // then 17.5.
            player.xRot += (OverlayMath.pitchTowards(eye, sirenPos) - player.xRot) * 0.5f
            // Keep the head yaw in step with the turned view.
            player.yHeadRot = player.yRot
            // Returns so the love nudge never runs on the same tick as the siren lock.
            return
        }
        if (!HexloveClientConfig.config.smoothCameraNudge) return
        val target = ClientBondState.targetPosition ?: return
        if (!ClientBondState.hasLove) return

        val pullDistance = HexloveServerConfig.config.love.pullDistance
        // At or inside the pull distance the camera is left alone.
        if (player.position().distanceTo(target) <= pullDistance) return

        val wantYaw = OverlayMath.yawTowards(player.eyePosition, target)
        player.yRot += OverlayMath.cameraNudge(player.yRot, wantYaw, 0.03f)
    }

    @JvmStatic
    fun render(graphics: GuiGraphics) {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        // Hiding the GUI hides every layer below, the snot border included.
        if (mc.options.hideGui) return

        val cfg = HexloveClientConfig.config

        // Pheromone pulse: a brief vignette that fades quadratically with the remaining ticks.
        if (ClientBondState.pheromonePulseTicks > 0) {
            // Example: 20 ticks left gives a = 0.5, so alpha is 0.22 * 0.25 = 0.055.
            val a = ClientBondState.pheromonePulseTicks.toFloat() / PHEROMONE_PULSE_TICKS
            vignette(graphics, PHEROMONE_RGB, 0.22f * a * a)
        }

        if (ClientBondState.heartbroken) {
            // Heartbreak replaces the love and jealousy overlays with a dim vignette.
            if (cfg.loveOverlay) vignette(graphics, HEARTBREAK_RGB, 0.12f)
        } else {
            if (cfg.jealousyOverlay && ClientBondState.hasJealousy) {
                val jAlpha = OverlayMath.jealousyOverlayAlpha(
                    ClientBondState.jealousyDistance,
                    HexloveServerConfig.config.jealousy.guardRadius,
                )
                vignette(graphics, JEALOUSY_RGB, jAlpha)
            }

            if (cfg.loveOverlay && ClientBondState.hasLove) {
                val target = ClientBondState.targetPosition
                // distance is null when there is no target; loveOverlayAlpha receives it as is.
                val distance = target?.distanceTo(player.position())
                val alpha = OverlayMath.loveOverlayAlpha(distance, HexloveServerConfig.config.love.pullDistance)
                vignette(graphics, LOVE_RGB, alpha)
            }
        }

        // Temper auras: Serene takes precedence over Ferocious; always on.
        when {
            ChimeraNatures.isSerene(player) -> {
                softWash(graphics, SERENE_RGB, 0.06f)
                vignette(graphics, SERENE_RGB, 0.32f)
            }
            ChimeraNatures.isFerocious(player) -> {
                softWash(graphics, FEROCIOUS_RGB, 0.06f)
                vignette(graphics, FEROCIOUS_RGB, 0.32f)
            }
        }

        // Merchant discount: a screen tint while the discount HUD asks for one.
        val merchantTint = MerchantDiscountHud.screenTintAlpha()
        if (merchantTint > 0f) {
            softWash(graphics, 0x2AE080, merchantTint)
        }

        // Humiliation cataract, drawn above the vignettes and below the spell HUD pieces.
        if (player.hasEffect(HexloveEffects.HUMILIATION.value)) {
            drawFullScreen(graphics, CATARACT_TEXTURE)
        }
        // Drawn after the tints and the cataract, so these pieces sit above them.
        SpellCrosshair.tryRender(mc, graphics)
        SpellChargeBar.tryRender(mc, graphics)
        ClientHarpoonHud.tryRender(mc, graphics)
        MerchantDiscountHud.tryRender(mc, graphics)
        InfuserHud.tryRender(mc, graphics)
        CamelHumpBar.tryRender(mc, graphics)
        SpellStasisHud.tryRender(mc, graphics)
        SpellSpiderAnchorHud.tryRender(mc, graphics)

        // Snotted: a green wash + vignette and the slime border. Painted last so it covers
        // everything beneath it.
        if (player.hasEffect(HexloveEffects.SNOTTED.value)) {
            softWash(graphics, SNOT_RGB, 0.13f)
            vignette(graphics, SNOT_RGB, 0.30f)
            drawFullScreen(graphics, SNOT_TEXTURE)
        }
    }

    // Stretches the whole texture over the screen: (texture, x, y, u, v, w, h, textureW, textureH).
    private fun drawFullScreen(graphics: GuiGraphics, texture: ResourceLocation) {
        val w = graphics.guiWidth()
        val h = graphics.guiHeight()
        // The overlays are translucent PNGs, so blending, shader and colour are set up here.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShader(GameRenderer::getPositionTexShader)
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        // The texture size is passed as the screen size, so the whole image is stretched across
        // it.
        graphics.blit(texture, 0, 0, 0f, 0f, w, h, w, h)
        RenderSystem.disableBlend()
    }

    // Solid see-through colour over the whole screen. No gradient, no border: just a flat wash.
    private fun softWash(graphics: GuiGraphics, rgb: Int, alpha: Float) {
        // The alpha is clamped so out-of-range input cannot spill into the colour bytes. Example:
        // 0.06 * 255 = 15.3, which rounds to 15.
        val a = (alpha * 255).roundToInt().coerceIn(0, 255)
        // Skips the fill when the wash would be invisible.
        if (a == 0) return
        // Puts the alpha in the top byte. rgb must carry no alpha byte of its own, or the OR
        // corrupts it.
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), (a shl 24) or rgb)
    }

    // A soft gradient border: STEPS semi-transparent offset bands, fading as they go inward.
    private fun vignette(graphics: GuiGraphics, rgb: Int, alpha: Float) {
        if (alpha <= 0f) return
        val w = graphics.guiWidth()
        val h = graphics.guiHeight()
        // Bands reach 40% of the short side, at least 20. Example: a 480x270 GUI gives 108, step
        // 5, and bands up to 100 px deep.
        val maxBorder = (min(w, h) * 0.4).roundToInt().coerceAtLeast(20)
        val step = (maxBorder / STEPS).coerceAtLeast(1) // offset per step
        graphics.drawManaged {
            for (i in 0 until STEPS) {
                // Quadratic falloff. Example: with alpha 0.32, band 0 has a = 82 and band 10 has a
                // = 20.
                val t = 1f - i.toFloat() / STEPS // 1 at the outer edge, fading toward 0 inward
                val a = (alpha * t * t * 255).roundToInt().coerceIn(0, 255)
                if (a == 0) continue
                val color = (a shl 24) or rgb
                val off = i * step
                val thickness = step
                graphics.fill(0, off, w, off + thickness, color) // top
                graphics.fill(0, h - off - thickness, w, h - off, color) // bottom
                // The side bands run only between the top and bottom bands, so no corner is
                // painted twice.
                graphics.fill(off, off + thickness, off + thickness, h - off - thickness, color) // left
                graphics.fill(w - off - thickness, off + thickness, w - off, h - off - thickness, color) // right
            }
        }
    }
}
