// Stand-in for Forge's ForgeHooks (not served here): the attributes mods gave their entity types through EntityAttributeCreationEvent.
package net.minecraftforge.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.Event;

public final class ForgeHooks {
    /**
     * Only the creation event fills it; Forge then posts EntityAttributeModificationEvent, which
     * is never posted here.
     */
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE_ATTRIBUTES = new HashMap<>();

    private ForgeHooks() {}

    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() { return Collections.unmodifiableMap(FORGE_ATTRIBUTES); }

    /** Asks the mods for their types' attributes once the registries are filled; the stand-in host passes its mod-bus post. */
    public static void modifyAttributes(Consumer<Event> postToMods) { postToMods.accept(new EntityAttributeCreationEvent(FORGE_ATTRIBUTES)); }
}
