// Stand-in for Forge's MinecraftForge (not served here): the game event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;


public final class MinecraftForge {
    private MinecraftForge() {}

    public static final EventBus EVENT_BUS = new EventBus();
}
