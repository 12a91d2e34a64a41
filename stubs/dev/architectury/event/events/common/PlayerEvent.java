// Stand-in for Architectury's PlayerEvent (not served here): only what hexlove calls.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;

/** Fired by the host when a player joins the server. */
public interface PlayerEvent {
    Event<PlayerJoin> PLAYER_JOIN = EventFactory.createLoop(PlayerJoin.class);

    interface PlayerJoin { void join(ServerPlayer player); }
    /** Fired by the host when a player attacks an entity; an interrupt cancels the attack. */
    Event<AttackEntity> ATTACK_ENTITY = EventFactory.createEventResult(AttackEntity.class);
    interface AttackEntity { dev.architectury.event.EventResult attack(net.minecraft.world.entity.player.Player player, net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity target, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.EntityHitResult result); }
}
