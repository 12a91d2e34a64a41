// Stand-in for Minecraft's OptionalDispenseItemBehavior (not served here): a behaviour that reports whether it succeeded.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockSource;
import net.minecraft.world.item.ItemStack;

public abstract class OptionalDispenseItemBehavior implements DispenseItemBehavior {
    private boolean success = true;

    /** execute */
    protected abstract ItemStack m_7498_(BlockSource source, ItemStack stack);
    /**
     * Only runs execute here; the game also plays the dispense sound and animation.
     */
    @Override public ItemStack m_6115_(BlockSource source, ItemStack stack) { return m_7498_(source, stack); }
    public boolean isSuccess() { return success; }
    /** setSuccess */
    public void m_123573_(boolean s) { success = s; }
}
