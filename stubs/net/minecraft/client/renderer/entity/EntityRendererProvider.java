// Stand-in for Minecraft's EntityRendererProvider (not served here): builds a renderer from a context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher dispatcher;
        public Context(EntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }
        public EntityRenderDispatcher getEntityRenderDispatcher() { return dispatcher; }
        /**
         * Each context makes its own empty model manager, whereas Minecraft's contexts share the
         * client's one.
         */
        private final net.minecraft.client.resources.model.ModelManager models = new net.minecraft.client.resources.model.ModelManager();
        /** bakeLayer: a fresh root part for the layer (the stand-in bakes no layer definitions). */
        public net.minecraft.client.model.geom.ModelPart m_174023_(net.minecraft.client.model.geom.ModelLayerLocation layer) { return new net.minecraft.client.model.geom.ModelPart(); }
        /** getModelManager */
        public net.minecraft.client.resources.model.ModelManager m_266367_() { return models; }
    }
}
