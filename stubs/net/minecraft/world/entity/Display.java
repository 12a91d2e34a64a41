// Stand-in for Minecraft's Display (not served here): only what hexlove calls.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    private Transformation transformation;
    private BillboardConstraints billboard = BillboardConstraints.FIXED;

    public Display(EntityType<?> type, Level level) { super(type, level); }

    /** setTransformation (reached through MixinDisplayAccess) */
    private void m_269214_(Transformation transformation) { this.transformation = transformation; }
    /** setBillboardConstraints (reached through MixinDisplayAccess) */
    private void m_269423_(BillboardConstraints billboard) { this.billboard = billboard; }

    public enum BillboardConstraints { FIXED, VERTICAL, HORIZONTAL, CENTER }

    public static class TextDisplay extends Display {
        private Component text = Component.literal("");
        private int lineWidth = 200;
        /**
         * Defaults to 0 here, while the game's default background is a translucent dark colour.
         */
        private int backgroundColor;
        private byte textOpacity = -1;

        public TextDisplay(EntityType<?> type, Level level) { super(type, level); }

        /** setText (reached through MixinTextDisplayAccess) */
        private void m_269037_(Component text) { this.text = text; }
        /** setLineWidth */
        private void m_269174_(int lineWidth) { this.lineWidth = lineWidth; }
        /** setBackgroundColor */
        private void m_269001_(int backgroundColor) { this.backgroundColor = backgroundColor; }
        /** setTextOpacity */
        private void m_269007_(byte textOpacity) { this.textOpacity = textOpacity; }
    }

    public static class ItemDisplay extends Display {
        private static final EntityDataAccessor<ItemStack> DATA_ITEM_STACK_ID = SynchedEntityData.defineId(ItemDisplay.class, EntityDataSerializers.f_135033_);
        private ItemDisplayContext itemTransform = ItemDisplayContext.NONE;

        public ItemDisplay(EntityType<?> type, Level level) { super(type, level); }

        @Override protected void defineSynchedData() { super.defineSynchedData(); entityData.define(DATA_ITEM_STACK_ID, ItemStack.EMPTY); }

        /** The shown item as slot 0, kept in the synched data the client's copy gets. */
        public SlotAccess getSlot(int slot) {
            return slot != 0 ? SlotAccess.NULL : new SlotAccess() {
                @Override public ItemStack get() { return entityData.get(DATA_ITEM_STACK_ID); }
                @Override public boolean set(ItemStack stack) { entityData.set(DATA_ITEM_STACK_ID, stack); return true; }
            };
        }

        /** setItemTransform (reached through MixinItemDisplayAccess) */
        private void m_269028_(ItemDisplayContext itemTransform) { this.itemTransform = itemTransform; }
        public ItemDisplayContext getItemTransform() { return itemTransform; }
    }
}
