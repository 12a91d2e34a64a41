// Stand-in for Minecraft's FoodData (not served here): only what hexlove calls (a player's hunger and saturation).
package net.minecraft.world.food;

/**
 * Has no exhaustion, tick or eating, unlike Minecraft's food data.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;

    public int getFoodLevel() { return foodLevel; }
    public int m_38702_() { return getFoodLevel(); }
    public void setFoodLevel(int level) { foodLevel = level; }
    public void m_38705_(int level) { setFoodLevel(level); }
    public void setSaturation(float saturation) { saturationLevel = saturation; }
    public void m_38717_(float saturation) { setSaturation(saturation); }
}
