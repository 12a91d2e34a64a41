// Stand-in for Minecraft's RenderSystem (not served here): keeps the last shader colour and blend switch; draws nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1, 1, 1, 1};
    private static boolean blend;
    private static Supplier<ShaderInstance> shader;

    private RenderSystem() {}
    public static void setShaderColor(float r, float g, float b, float a) { SHADER_COLOR[0] = r; SHADER_COLOR[1] = g; SHADER_COLOR[2] = b; SHADER_COLOR[3] = a; }
    public static float[] getShaderColor() { return SHADER_COLOR.clone(); }
    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    /**
     * Sets no blend function; setShader below also keeps the supplier uncalled, where Minecraft
     * calls it.
     */
    public static void defaultBlendFunc() {}
    public static void setShader(Supplier<ShaderInstance> s) { shader = s; }
}
