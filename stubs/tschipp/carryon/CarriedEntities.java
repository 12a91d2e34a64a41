// Stand-in for Carry On's record of carried entities (not served here): only what hexlove calls.
package tschipp.carryon;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class CarriedEntities {
    private static final Map<Player, UUID> CARRIED = new WeakHashMap<>();

    private CarriedEntities() {}

    /** The player's part: picking an entity up takes it out of its level until it is set down. */
    public static void pickUp(Player player, Entity entity) {
        entity.discard();
        CARRIED.put(player, entity.getUUID());
    }

    /** The UUID of the entity the player carries, or null when their hands are free. */
    public static UUID getCarried(Player player) { return CARRIED.get(player); }
}
