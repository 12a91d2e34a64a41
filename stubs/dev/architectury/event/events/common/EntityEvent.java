// Stand-in for Architectury's EntityEvent (not served here): only what hexlove calls.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Fired by the host when a living entity is hurt (an interrupt cancels the hit), when it dies, and when an entity joins a level. */
public interface EntityEvent {
    Event<LivingHurt> LIVING_HURT = EventFactory.createEventResult(LivingHurt.class);
    Event<LivingDeath> LIVING_DEATH = EventFactory.createEventResult(LivingDeath.class);
    Event<Add> ADD = EventFactory.createEventResult(Add.class);

    interface LivingHurt { EventResult hurt(LivingEntity entity, DamageSource source, float amount); }
    interface LivingDeath { EventResult die(LivingEntity entity, DamageSource source); }
    interface Add { EventResult add(Entity entity, Level level); }
}
