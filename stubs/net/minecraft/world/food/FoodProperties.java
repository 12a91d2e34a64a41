// Stand-in for Minecraft's FoodProperties (not served here): nutrition, meat flag and the effects eating gives.
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.effect.MobEffect;

public class FoodProperties {
    private final int nutrition;
    private final float saturation;
    private final boolean meat;
    private final List<PossibleEffect> effects;

    private FoodProperties(int nutrition, float saturation, boolean meat, List<PossibleEffect> effects) {
        this.nutrition = nutrition; this.saturation = saturation; this.meat = meat; this.effects = effects;
    }

    public int getNutrition() { return nutrition; }
    public float getSaturationModifier() { return saturation; }
    public boolean isMeat() { return meat; }
    public boolean m_38746_() { return isMeat(); }
    public List<PossibleEffect> getEffects() { return effects; }

    /**
     * Carries no chance of applying, unlike Minecraft's pairs of an effect instance and a
     * probability.
     */
    public record PossibleEffect(MobEffect effect, int duration, int amplifier) {}

    /**
     * Has no always-edible or fast-eating flags, unlike Minecraft's food builder.
     */
    public static class Builder {
        private int nutrition;
        private float saturation;
        private boolean meat;
        private final List<PossibleEffect> effects = new ArrayList<>();

        public Builder nutrition(int n) { nutrition = n; return this; }
        public Builder m_38760_(int n) { return nutrition(n); }
        public Builder saturationMod(float s) { saturation = s; return this; }
        public Builder m_38758_(float s) { return saturationMod(s); }
        public Builder meat() { meat = true; return this; }
        public Builder m_38757_() { return meat(); }
        public Builder effect(MobEffect effect, int duration, int amplifier) { effects.add(new PossibleEffect(effect, duration, amplifier)); return this; }
        public FoodProperties build() { return new FoodProperties(nutrition, saturation, meat, List.copyOf(effects)); }
        public FoodProperties m_38767_() { return build(); }
    }
}
