// Stand-in for Minecraft's MobEffectInstance (not served here): an effect with duration and amplifier that ticks down.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration, amplifier;
    private final boolean ambient, visible;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible;
    }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }

    public MobEffect getEffect() { return effect; }
    public MobEffect m_19544_() { return getEffect(); }
    public int getDuration() { return duration; }
    public int m_19557_() { return getDuration(); }
    public int getAmplifier() { return amplifier; }
    public int m_19564_() { return getAmplifier(); }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }

    /** Merges a re-applied instance: a stronger amplifier or a longer duration wins. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > amplifier) { amplifier = other.amplifier; duration = other.duration; changed = true; }
        else if (other.amplifier == amplifier && other.duration > duration) { duration = other.duration; changed = true; }
        return changed;
    }
    /** One tick: applies the effect when due and counts down; false once it has run out. */
    public boolean tick(LivingEntity entity) {
        // A negative duration, which the game reads as endless, ends at once here, and this
        // removes attribute modifiers itself, where the game leaves that to the entity.
        if (duration > 0) {
            if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
            duration--;
        }
        if (duration <= 0) effect.removeAttributeModifiers(entity, entity.getAttributes(), amplifier);
        return duration > 0;
    }

    @Override public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
    private boolean showIcon = true;
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) { this(effect, duration, amplifier, ambient, visible); this.showIcon = showIcon; }
    public boolean showIcon() { return showIcon; }
    public String getDescriptionId() { return effect.getDescriptionId(); }
    public String m_19576_() { return getDescriptionId(); }
}
