// Stand-in for Forge's RenderLevelStageEvent (not served here): one stage of drawing the level, with its pose and camera.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera) { this.stage = stage; this.poseStack = poseStack; this.camera = camera; }
    public Stage getStage() { return stage; }
    public PoseStack getPoseStack() { return poseStack; }
    public Camera getCamera() { return camera; }

    /**
     * Four stages only; Forge has more, such as AFTER_SOLID_BLOCKS and AFTER_LEVEL.
     */
    public enum Stage { AFTER_SKY, AFTER_ENTITIES, AFTER_PARTICLES, AFTER_WEATHER }
}
