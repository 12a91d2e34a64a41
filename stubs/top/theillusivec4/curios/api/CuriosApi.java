// Stand-in for Curios' CuriosApi (not served here): only what hexlove calls.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {}

    /** The entity's curio slots; empty unless Curios is loaded. */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!ModList.get().isLoaded("curios")) return LazyOptional.empty();
        // Slots sit in a static weak map here, not Curios' entity capability.
        return LazyOptional.of(() -> INVENTORIES.computeIfAbsent(entity, e -> new ICuriosItemHandler()));
    }
}
