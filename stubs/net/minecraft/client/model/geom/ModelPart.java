// Stand-in for Minecraft's ModelPart (not served here): only what hexlove calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;

/** One posable part of a model: its rotation about x, y and z in radians. */
public class ModelPart {
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    private final Map<String, ModelPart> children = new HashMap<>();

    /** getChild: the named child part (made on first ask, as the stand-in bakes no layer definitions). */
    public ModelPart m_171324_(String name) { return children.computeIfAbsent(name, n -> new ModelPart()); }
    /** translateAndRotate: turns the pose by this part's rotation, z then y then x. */
    public void m_104299_(PoseStack pose) { pose.mulPose(new org.joml.Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_)); }
}
