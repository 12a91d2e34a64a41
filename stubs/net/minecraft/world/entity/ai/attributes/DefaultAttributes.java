// Stand-in for Minecraft's DefaultAttributes as Forge patches it (not served here): the vanilla living types' attribute suppliers, then
// those mods gave through Forge's attribute-creation event; none (null) for any other type, as in the game.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeHooks;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        // The stand-in keeps one plain living set for the vanilla types, the player's with luck, the zombie's with armour and bite.
        for (EntityType<?> type : List.of(EntityType.f_20565_, EntityType.f_20496_, EntityType.f_20563_, EntityType.f_217015_,
                EntityType.ALLAY, EntityType.BAT, EntityType.BLAZE, EntityType.CAT, EntityType.CHICKEN, EntityType.CREEPER, EntityType.ENDERMAN,
                EntityType.IRON_GOLEM, EntityType.SLIME, EntityType.SNIFFER, EntityType.SNOW_GOLEM, EntityType.SQUID, EntityType.VILLAGER))
            SUPPLIERS.put(type, plain().build());
        SUPPLIERS.put(EntityType.PLAYER, plain().add(Attributes.LUCK).build());
        // The game's zombie also has follow range 35, movement speed 0.23 and a reinforcement
        // chance; here only armour 2 and attack 3 are added.
        SUPPLIERS.put(EntityType.ZOMBIE, plain().add(Attributes.ARMOR, 2.0).add(Attributes.ATTACK_DAMAGE, 3.0).build());
    }

    private DefaultAttributes() {}

    private static AttributeSupplier.Builder plain() {
        return LivingEntity.m_21183_().add(Attributes.FOLLOW_RANGE).add(Attributes.ATTACK_DAMAGE);
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        return SUPPLIERS.containsKey(type) ? SUPPLIERS.get(type) : ForgeHooks.getAttributesView().get(type);
    }
    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type) || ForgeHooks.getAttributesView().containsKey(type); }
}
