// Stand-in for Minecraft's DefaultAttributes (not served here): each living entity type's attribute supplier, as registered.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static final AttributeSupplier LIVING = new AttributeSupplier.Builder()
        .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR)
        .add(Attributes.ARMOR_TOUGHNESS).add(Attributes.FOLLOW_RANGE).add(Attributes.ATTACK_DAMAGE).build();

    private DefaultAttributes() {}

    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
    /** The registered supplier, else the plain living-entity attributes. */
    public static AttributeSupplier getSupplier(EntityType<?> type) { return SUPPLIERS.getOrDefault(type, LIVING); }
    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }
}
