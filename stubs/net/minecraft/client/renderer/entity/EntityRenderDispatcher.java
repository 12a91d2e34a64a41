// Stand-in for Minecraft's EntityRenderDispatcher (not served here): only what hexlove calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;

public class EntityRenderDispatcher {
    /** camera */
    public final Camera f_114358_;

    public EntityRenderDispatcher(Camera camera) { this.f_114358_ = camera; }
}
