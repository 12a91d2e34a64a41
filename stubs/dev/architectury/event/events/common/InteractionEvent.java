// Stand-in for Architectury's InteractionEvent (not served here): only what hexlove calls.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Fired by the host when a player right-clicks an entity; an interrupt ends the interaction there. */
public interface InteractionEvent {
    Event<InteractEntity> INTERACT_ENTITY = EventFactory.createEventResult(InteractEntity.class);

    interface InteractEntity { EventResult interact(Player player, Entity entity, InteractionHand hand); }
}
