// Stand-in for Minecraft's Frustum (not served here): the stand-in camera sees everything.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    /** isVisible */
    public boolean m_113029_(AABB box) { return true; }
}
