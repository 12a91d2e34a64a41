// Stand-in for Minecraft's ModelPart (not served here): only what hexlove calls.
package net.minecraft.client.model.geom;

/** One posable part of a model: its rotation about x, y and z in radians. */
public class ModelPart {
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
}
