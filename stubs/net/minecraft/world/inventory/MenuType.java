// Stand-in for Minecraft's MenuType (not served here): a registered menu kind with its client-side factory.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    /**
     * Stored but never read, while Minecraft's MenuType returns it from requiredFeatures().
     */
    private final FeatureFlagSet requiredFeatures;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) { this.constructor = constructor; this.requiredFeatures = requiredFeatures; }

    /** The client-side menu for an opened container id. */
    public T create(int containerId, Inventory inventory) { return constructor.create(containerId, inventory); }
    public T m_39985_(int containerId, Inventory inventory) { return create(containerId, inventory); }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
