// Stand-in for Minecraft's GameRenderer (not served here): holds the main camera; draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }
    public Camera m_109153_() { return getMainCamera(); }
    public static ShaderInstance getPositionTexShader() { return POSITION_TEX; }
    /** getPositionColorShader */
    public static ShaderInstance m_172817_() { return POSITION_COLOR; }
    /** getFov: the options' field of view, or the fixed 70 when the setting is not used (hands, items). */
    public double m_109141_(Camera camera, float partialTick, boolean useFovSetting) {
        // The player's FOV effects, water and death are ignored here. Minecraft's getFov adjusts
        // the setting by them.
        return useFovSetting ? net.minecraft.client.Minecraft.getInstance().options.fov().m_231551_() : 70.0;
    }
}
