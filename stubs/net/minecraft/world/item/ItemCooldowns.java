// Stand-in for Minecraft's ItemCooldowns (not served here): per-item cooldowns counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    /** isOnCooldown */
    public boolean m_41519_(Item item) { return getCooldownPercent(item) > 0; }
    /** addCooldown */
    public void m_41524_(Item item, int ticks) { cooldowns.put(item, new int[] {tickCount, tickCount + ticks}); }
    /**
     * Takes no partial-tick argument, unlike Minecraft's getCooldownPercent, and tick ends
     * cooldowns without the cooldown-ended callback.
     */
    public float getCooldownPercent(Item item) {
        int[] c = cooldowns.get(item);
        if (c == null) return 0;
        float total = c[1] - c[0], left = c[1] - tickCount;
        return total <= 0 ? 0 : Math.max(0, Math.min(1, left / total));
    }
    public void tick() { tickCount++; cooldowns.values().removeIf(c -> c[1] <= tickCount); }
}
