// Stand-in for Minecraft's MobEffectUtil (not served here): only what hexlove calls.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public final class MobEffectUtil {
    private MobEffectUtil() {}

    /** formatDuration: the remaining time, scaled by [factor], as minutes:seconds. */
    public static Component m_267641_(MobEffectInstance instance, float factor) {
        // Unlike the game, there is no hours field and no text for an endless duration.
        int seconds = (int) Math.floor(instance.getDuration() * factor) / 20;
        return Component.m_237113_(String.format("%d:%02d", seconds / 60, seconds % 60));
    }
}
