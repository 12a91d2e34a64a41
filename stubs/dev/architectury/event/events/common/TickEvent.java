// Stand-in for Architectury's TickEvent (not served here): only what hexlove calls.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Fired by the host after each server tick, each server level's tick and each player's tick. */
public interface TickEvent<T> {
    Event<Server> SERVER_POST = EventFactory.createLoop(Server.class);
    Event<ServerLevelTick> SERVER_LEVEL_POST = EventFactory.createLoop(ServerLevelTick.class);
    Event<Player> PLAYER_POST = EventFactory.createLoop(Player.class);

    void tick(T instance);

    interface Server extends TickEvent<MinecraftServer> {}
    interface ServerLevelTick extends TickEvent<ServerLevel> {}
    interface Player extends TickEvent<net.minecraft.world.entity.player.Player> {}
}
