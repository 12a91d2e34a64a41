// Stand-in for Minecraft's Minecraft (not served here): the stand-in client with its player, level, screen, options, font
// and sound manager; nothing is drawn.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player, level, font */
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Font f_91062_ = new Font();
    public final Options options = new Options();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    private final Window window = new Window(854, 480, 2.0);
    private final SoundManager soundManager = new SoundManager();
    private Screen screen;
    /** gameMode: set once the client has joined the integrated server */
    public net.minecraft.client.multiplayer.MultiPlayerGameMode f_91072_;
    public net.minecraft.client.multiplayer.MultiPlayerGameMode getGameMode() { return f_91072_; }
    private final MouseHandler mouseHandler = new MouseHandler();
    public MouseHandler getMouseHandler() { return mouseHandler; }
    private final net.minecraft.client.color.item.ItemColors itemColors = new net.minecraft.client.color.item.ItemColors();
    public net.minecraft.client.color.item.ItemColors getItemColors() { return itemColors; }
    private float frameTime;

    public static Minecraft getInstance() { return INSTANCE; }
    public static Minecraft m_91087_() { return getInstance(); }

    public LocalPlayer getPlayer() { return f_91074_; }
    public void setPlayer(LocalPlayer p) { f_91074_ = p; }
    public ClientLevel getLevel() { return f_91073_; }
    public void setLevel(ClientLevel l) { f_91073_ = l; }
    public Font getFont() { return f_91062_; }
    public GameRenderer getGameRenderer() { return f_91063_; }
    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public SoundManager m_91106_() { return getSoundManager(); }
    /**
     * Always 0, since nothing sets frameTime; Minecraft gives the time since the last frame, in
     * ticks.
     */
    public float getFrameTime() { return frameTime; }
    public float m_91296_() { return getFrameTime(); }

    public Screen getScreen() { return screen; }
    /** setScreen: the old screen is told it was removed; the new one is initialised at the window's GUI size. */
    public void setScreen(Screen next) {
        // A null screen simply stays null here, whereas Minecraft opens the title screen when no
        // level is loaded, or the death screen for a dead player.
        if (screen != null) screen.m_7861_();
        screen = next;
        if (next != null) next.m_6575_(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
    public void m_91152_(Screen next) { setScreen(next); }
    private final net.minecraft.client.renderer.RenderBuffers renderBuffers = new net.minecraft.client.renderer.RenderBuffers();
    public net.minecraft.client.renderer.RenderBuffers renderBuffers() { return renderBuffers; }
    private final net.minecraft.client.renderer.entity.ItemRenderer itemRenderer = new net.minecraft.client.renderer.entity.ItemRenderer();
    /** getItemRenderer */
    public net.minecraft.client.renderer.entity.ItemRenderer m_91291_() { return itemRenderer; }
    /** startAttack, run by the attack key: the player swings its main hand; the stand-in has no crosshair target, so it misses. */
    public boolean m_202354_() {
        if (f_91074_ == null) return false;
        f_91074_.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        return false;
    }
}
