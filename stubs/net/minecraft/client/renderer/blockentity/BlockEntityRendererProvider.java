// Stand-in for Minecraft's BlockEntityRendererProvider (not served here): builds a block-entity renderer from a context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /**
     * This context carries only the item renderer, whereas Minecraft's context also carries models
     * and the font.
     */
    class Context {
        private final ItemRenderer itemRenderer;
        public Context(ItemRenderer itemRenderer) { this.itemRenderer = itemRenderer; }
        /** getItemRenderer */
        public ItemRenderer m_234447_() { return itemRenderer; }
    }
}
