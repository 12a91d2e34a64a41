// Stand-in for Minecraft's MobEffect (not served here): a category and colour; subclasses tick through applyEffectTick.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
    public boolean isBeneficial() { return category == MobEffectCategory.BENEFICIAL; }

    /** applyEffectTick */
    public void m_6742_(LivingEntity entity, int amplifier) {}
    /** isDurationEffectTick: whether applyEffectTick runs this tick */
    public boolean m_6584_(int duration, int amplifier) { return false; }
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();
    /** addAttributeModifier: while the effect is on an entity, the attribute carries this modifier (amount times amplifier + 1). */
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        // The modifier is named by the class's simple name here, unlike Minecraft, which uses the
        // effect's description id.
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), getClass().getSimpleName(), amount, operation));
        return this;
    }
    public MobEffect addAttributeModifier(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) { return m_19472_(attribute, uuid, amount, operation); }
    public void addAttributeModifiers(LivingEntity entity, AttributeMap attributes, int amplifier) {
        attributeModifiers.forEach((a, m) -> {
            AttributeInstance i = attributes.getInstance(a);
            if (i == null) return;
            i.removeModifier(m.id());
            i.addPermanentModifier(new AttributeModifier(m.id(), m.name(), m.amount() * (amplifier + 1), m.operation()));
        });
    }
    public void removeAttributeModifiers(LivingEntity entity, AttributeMap attributes, int amplifier) {
        attributeModifiers.forEach((a, m) -> { AttributeInstance i = attributes.getInstance(a); if (i != null) i.removeModifier(m.id()); });
    }
    public String getDescriptionId() {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getKey(this);
        // An unregistered effect gives effect.unregistered here, unlike Minecraft, which gives
        // effect.unregistered_sadface.
        return id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
    }
    public String m_19481_() { return getDescriptionId(); }
    public int m_19484_() { return getColor(); }
}
